/*
 * Builds the emoji panel that LayoutManager shows above the editor. Three tab buttons swap the
 * single child of ll_emoji_layout between a paged grid of text emoji and one grid of image emoji,
 * and that grid's one adapter is refilled with either of two resource-id lists. Taps on text emoji
 * go to HtmlManager.insertText, and taps on image emoji go to HtmlManager.addEmoj. The field
 * cureetPage records the selected tab and is read by the image grid's click listener. The
 * constructor creates the image adapter before the tab listeners that refill it, and builds the
 * pager pages before the dot indicators that are counted from them.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.webeditor.R;
import com.weldario.webeditor.adapter.EmojGridViewAdapter;
import com.weldario.webeditor.adapter.EmojGridViewPlusAdapter;
import com.weldario.webeditor.adapter.ViewPagerAdapter;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.util.ArrayList;
import java.util.List;

public class LayoutEmojiManager {
	
	/**
	 * Index of the page whose dot is disabled; disabled marks the page currently shown.
	 */
	private int currentIndex;
	private List<View> views;
	/**
	 * Selected tab: 0 for text emoji, 1 for emojiListOne, 2 for emojiListTwo. The image grid's
	 * taps read from listOne only when this is 1.
	 */
	private int cureetPage = 0;
	/**
	 * 定义 显示在屏幕上的行数
	 */
	private int lineCount = 4;
	/**
	 * 定义 显示在屏幕上的列数
	 */
	private int columnCount = 6;
	/**
	 * 每页显示的最大表情数
	 */
	private int pageSize = lineCount * columnCount;
	
	private LayoutManager layoutManager;
	private LinearLayout ll_emoji_layout;
	private HtmlManager htmlManager;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ImageButton rb_board;
	private DiaryWriteViewer diaryWriteViewer;
	private View layout_emoj;
	private View layout_emoji_normal;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	/**
	 * 总共多少页
	 */
	private int pageCount;
	private ArrayList<String> emojLists;
	private ImageView[] dots;
	private EmojGridViewPlusAdapter emojAdapter;
	/**
	 * Drawable resource ids for the two image tabs; addEmoj opens them as raw resources.
	 */
	ArrayList<Integer> emojiListOne;
	ArrayList<Integer> emojiListTwo;
	private View layout_emoji_specific;
	private ImageButton rb_emoj;

	/**
	 * Package-private and reads htmlManager, mActivity, mInflater, the two buttons and the viewer
	 * directly from LayoutManager, so those fields must already be set. The panel starts on the
	 * text tab, and cureetPage keeps its initial 0.
	 */
	LayoutEmojiManager(LayoutManager layoutManager){
		this.layoutManager = layoutManager;
		htmlManager = layoutManager.htmlManager;
		mActivity = layoutManager.mActivity;
		mInflater = layoutManager.mInflater;
		rb_board = layoutManager.rb_board;
		rb_emoj = layoutManager.rb_emoj;
		diaryWriteViewer = layoutManager.diaryWriteViewer;
		
		layout_emoj = mInflater.inflate(R.layout.layout_emoj, null);
		layout_emoji_normal = mInflater.inflate(R.layout.layout_emoji_normal, null);
		layout_emoji_specific = mInflater.inflate(R.layout.layout_emoji_specific, null);
		
		ll_emoji_layout = (LinearLayout) layout_emoj.findViewById(R.id.ll_emoji_layout);
		
		TextView emoj_one = (TextView) layout_emoj.findViewById(R.id.emoj_one);
		// The tab label is built from a code point by EditorUtils.newString instead of an image.
		emoj_one.setText(EditorUtils.newString(0x1f603));
		ImageView emoj_two = (ImageView) layout_emoj.findViewById(R.id.emoj_two);
		ImageView emoj_three = (ImageView) layout_emoj.findViewById(R.id.emoj_three);
		
		addEmojiLayout(layout_emoji_normal);
		
		initEmojDataOne();
		initEmojDataTwo();
		
		initEmojImg();
		
		setEmojListener(emoj_one, emoj_two, emoj_three);
		initEmoj();
	}

	/**
	 * A null tag on rb_emoj is treated as the panel being closed, so the panel is shown. Otherwise
	 * the panel gives way to the keyboard when the web view has focus, or the bottom area is
	 * hidden.
	 */
	public void setOnEmojiClick() {
		if (rb_emoj.getTag() == null) {
			layoutManager.hideOthers(rb_emoj);
			layoutManager.showLayout(rb_emoj, layout_emoj, R.mipmap.btn_emoji_activated);
		} else {
			layoutManager.hideOthersSaveKeyboard(rb_board);
			if(LayoutManager.webIsFocus){
				EditorUtils.showKeyBoard(diaryWriteViewer);
			}else{
				layoutManager.hideBottom();
			}
		}

	}

	private void initEmojDataOne() {
		emojiListOne = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_ONE);
	}
	
	private void initEmojDataTwo() {
		emojiListTwo = EditorUtils.getEmojItemListPlus(EditorConst.MYEMOJ_VALUES_two);
		
	}

	private void initEmojImg() {
		GridView gv_specific_one = (GridView) layout_emoji_specific
				.findViewById(R.id.gv_emoj);
		emojAdapter = new EmojGridViewPlusAdapter(mActivity, emojiListOne);
		gv_specific_one.setAdapter(emojAdapter);
		gv_specific_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// One grid serves both image tabs, so the tab value decides which list the tapped
				// position indexes.
				if(cureetPage == 1){
					htmlManager.addEmoj(mActivity,emojiListOne.get(position));
				}else{
					htmlManager.addEmoj(mActivity,emojiListTwo.get(position));
				}
			}
			
		});
	}

	private void setEmojListener(TextView emoj_one, ImageView emoj_two,
			ImageView emoj_three) {
		emoj_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cureetPage = 0;
				addEmojiLayout(layout_emoji_normal);
			}
		});
		
		emoj_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cureetPage = 1;
				addEmojiLayout(layout_emoji_specific);
				// Refills the shared adapter, so the same GridView now shows this tab's icons.
				emojAdapter.setEmoji(emojiListOne);
			}
		});
		emoj_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cureetPage = 2;
				addEmojiLayout(layout_emoji_specific);
				emojAdapter.setEmoji(emojiListTwo);
			}
		});
	}
	
	/**
	 * Keeps exactly one child in the container, so switching tabs replaces the content instead of
	 * stacking it.
	 */
	private void addEmojiLayout(View layout) {
		ll_emoji_layout.removeAllViews();
		ll_emoji_layout.addView(layout);
	}

	private void initEmoj() {
		initViewPagerViews();
		initPageCount();
		initGridDots();
	}
	
	private void initViewPagerViews() {
		views = new ArrayList<View>();
		vp = (ViewPager) layout_emoji_normal.findViewById(R.id.viewpager);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setCurrentDot(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * pageSize is 4 rows × 6 columns = 24, and the page count is rounded up. For example, 50 emoji
	 * give 50/24 = 2 pages, and the remainder 2 adds a third page.
	 */
	private void initPageCount() {
		emojLists = EditorUtils.getEmojItemList(EditorConst.MYEMOJ_VALUES);
		// 获取页数
		pageCount = emojLists.size() / pageSize;
		if (emojLists.size() % pageSize > 0) {
			pageCount = pageCount + 1;
		}
		// The pages must be built before the adapter is created, because the adapter receives the
		// views list.
		initPageData();
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
	}

	/**
	 * 生成每页表情
	 *
	 */
	private void initPageData() {
		for (int i = 0; i < pageCount; i++) {
			// Each page's click listener captures its own list, so a tap position indexes within
			// that page and not the whole emoji list.
			final List<String> emojlist = getData(i);
			
			GridView gv = new GridView(mActivity);
			gv.setAdapter(new EmojGridViewAdapter(mActivity,emojlist));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					htmlManager.insertText(emojlist.get(position));
				}
			});
			
			
			gv.setNumColumns(columnCount);
			gv.setHorizontalSpacing(1);
			gv.setVerticalSpacing(20);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// The literal is octal zero, which is the int value 0.
			gv.setCacheColorHint(0000000000);
			gv.setPadding(5, 30, 5, 30);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			views.add(gv);
		}
	}

	/**
	 * 获取相应位置的表情列表
	 */
	private List<String> getData(int pageIndex) {
		// The end index is clamped to the list size. With 50 emoji, page 2 covers indices 48 to
		// 72, clamped to 50, giving 2 items. The slice is copied into a new list, so pages do not
		// share the subList view.
		int startIndex = pageIndex * pageSize;
		int endIndex = startIndex + pageSize;

		if (endIndex > emojLists.size()) {
			endIndex = emojLists.size();
		}
		List<String> eList = new ArrayList<String>();
		eList.clear();
		eList.addAll(emojLists.subList(startIndex, endIndex));
		return eList;
	}

	/**
	 * Adds one dot per page view, all enabled, then disables the first one to mark page 0.
	 */
	private void initGridDots() {
		// 获取到小圆点的布局容器
		LinearLayout ll_point = (LinearLayout) layout_emoji_normal.findViewById(R.id.ll_point);
		dots = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			View dotView = mInflater.inflate(R.layout.point_imageview, null);
			ImageView iv_dot = (ImageView) dotView;
			ll_point.addView(iv_dot);
			dots[i] = (ImageView) ll_point.getChildAt(i);
			dots[i].setEnabled(true);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}
	
	private void setCurrentDot(int position) {
		// Ignores positions outside the page range and repeats of the current page; otherwise it
		// disables the new dot and re-enables the old one.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		
		currentIndex = position;
	}

}
