/*
 * Shows tag strings as one horizontal row of text views followed by an add button, rebuilding
 * every child from tagNames whenever the list or the add listener changes. Clicking a tag removes
 * it and can notify a Handler with TAG_DELETE, while the add button forwards to
 * OnAddClickListener. currType picks the edit or show item layout at rebuild time.
 */
package com.weldario.mark.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;

import java.util.ArrayList;
import java.util.List;

public class DiaryTagView extends LinearLayout {
	private Context context;
	/**
	 * Message code sent to the handler when a tag is clicked.
	 */
	public static final int TAG_DELETE = 110;
	private LinearLayout.LayoutParams layoutParams, itemParams;
	private Handler handler;
	/**
	 * Holds the built tag views until they go into the row, then is cleared.
	 */
	private ArrayList<TextView> currentLineChilds;
	private List<String> tagNames;
	private OnAddClickListener onAddClickListener;
	private int currType = TYPE_EDIT;

	public static int TYPE_EDIT = 1;
	public static int TYPE_SHOW = 2;

	private int maxTotalBtns = Integer.MAX_VALUE;

	public int getCurrType() {
		return currType;
	}

	/**
	 * Read only in addChildView, so the change shows at the next rebuild.
	 */
	public void setCurrType(int currType) {
		this.currType = currType;
	}

	public DiaryTagView(Context context) {
		this(context, null);
	}

	public DiaryTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 3, 10, 3);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		currentLineChilds = new ArrayList<TextView>();
		itemParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams.setMargins(30, 5, 5, 5);
		tagNames = new ArrayList<String>();
		// With the list still empty this shows only the add button.
		addChildView();
	}

	public void setHandler(Handler mainHandler) {
		handler = mainHandler;
	}

	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
		// Rebuilds so the add button carries the new listener.
		addChildView();
	}

	@SuppressLint("InflateParams")
	private void addChildView() {
		this.removeAllViews();

		int size = tagNames.size();

		// An empty list gives a row with just the add button; otherwise every tag goes on the same
		// single row in list order, add button last.
		if (size < 1) {
			LinearLayout aLine = new LinearLayout(context);
			aLine.setOrientation(LinearLayout.HORIZONTAL);
			aLine.setLayoutParams(layoutParams);
			ImageView add = new ImageView(context);
			add.setImageResource(R.drawable.btn_add_tag_selector);
			if (onAddClickListener != null) {
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAddClickListener.onAddClick();
					}
				});
			}
			aLine.addView(add);
			this.addView(aLine);
		} else {
			for (int i = 0; i < size; i++) {
				String item = tagNames.get(i);
				item.length();
				TextView childText;
				if (currType == TYPE_EDIT) {
					childText = (TextView) LayoutInflater.from(context)
							.inflate(R.layout.item_tag_edit, null);
				} else {
					childText = (TextView) LayoutInflater.from(context)
							.inflate(R.layout.item_tag_show, null);
				}

				childText.setText(item);
				if (btnOnClick != null) {
					childText.setOnClickListener(btnOnClick);
				}
				childText.setTag(item);
				// Every item shares one LayoutParams with a 30-pixel left margin.
				childText.setLayoutParams(itemParams);
				currentLineChilds.add(childText);
			}
			LinearLayout aLine = new LinearLayout(context);
			aLine.setOrientation(LinearLayout.HORIZONTAL);
			aLine.setLayoutParams(layoutParams);
			if (!currentLineChilds.isEmpty()) {
				for (TextView addBtn : currentLineChilds) {
					aLine.addView(addBtn);
				}
				currentLineChilds.clear();
			}
			ImageView add = new ImageView(context);
			add.setImageResource(R.drawable.btn_add_tag_selector);
			if (onAddClickListener != null) {
				add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAddClickListener.onAddClick();
					}
				});
			}
			aLine.addView(add);
			this.addView(aLine);

		}

	}

	private OnClickListener btnOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The handler, if set, is told before the list changes; the view's text is then passed
			// to tagNames.remove and the row rebuilt.
			if (handler != null) {
				handler.sendEmptyMessage(TAG_DELETE);
			}
			TextView btn = (TextView) v;
			tagNames.remove(btn.getText());
			setTagNames(tagNames);
		}
	};

	public interface OnAddClickListener {
		public void onAddClick();
	}
	
	public void addTagName(String name){
		// Duplicates are allowed; the name goes at the end and the whole row is rebuilt.
		tagNames.add(name);
		this.removeAllViews();
		addChildView();
	}

	public void setTagNames(List<String> testName) {
		// Keeps the caller's list itself, not a copy, so later adds and click removals change that
		// list too.
		this.tagNames = testName;
		this.removeAllViews();
		addChildView();
	}

	public List<String> getTagNames() {
		return tagNames;
	}

}
