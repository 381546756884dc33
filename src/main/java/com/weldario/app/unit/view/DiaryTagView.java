/*
 * Shows a list of tag strings as TextViews, followed by an add ImageView, and rebuilds every child
 * from tagNames whenever the list or the add listener changes. setTagNames, addTagName and
 * setOnAddClickListener each call addChildView, which clears the layout and builds one horizontal
 * LinearLayout holding every tag and then the add button. Clicking a tag posts TAG_DELETE to the
 * optional Handler, removes that tag's text from the list and rebuilds. currType picks the item
 * layout only at rebuild time, so it must be set before tags are supplied.
 */
package com.weldario.app.unit.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag自动填充（类似流式布局）
 */
public class DiaryTagView extends LinearLayout {
    public static int TYPE_EDIT = 1;//编辑状态
    public static int TYPE_SHOW = 2;//展示状态

    /**
     * Message code sent to the Handler from setHandler each time a tag is clicked, before the tag
     * is removed.
     */
    public static final int TAG_DELETE = 110;

    private int currType = TYPE_EDIT;//当前是显示还是修改状态,默认修改状态，可修改成查看和展示用的类型
    private Context context;
    private LinearLayout.LayoutParams layoutParams;//父Layout布局参数
    /**
     * A scratch buffer that addChildView fills and then empties into the row, so it is empty
     * between rebuilds.
     */
    private ArrayList<TextView> currentLineChilds;//当前行的子view
    /**
     * One LayoutParams instance is shared by every tag view: a 30 px left margin and 5 px on the
     * other sides.
     */
    private LinearLayout.LayoutParams itemParams;//每一个显示项的布局参数
    private OnAddClickListener onAddClickListener;
    private List<String> tagNames;//TAG名
    private int maxTotalBtns = Integer.MAX_VALUE;//能容纳的总TAG数量
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public DiaryTagView(Context context) {
        this(context, null);
    }

    /**
     * LinearLayout参数设置
     *
     * @param context
     * @param attrs
     */
    public DiaryTagView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 3, 10, 3);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        currentLineChilds = new ArrayList<>();
        itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(30, 5, 5, 5);

        tagNames = new ArrayList<String>();
        // With no tags yet, this builds only the add button, and that button has no listener until
        // setOnAddClickListener triggers a rebuild.
        addChildView();
    }

    /**
     * 当前设置状态展示状态还是编辑状态
     * @return
     */
    public int getCurrType() {
        return currType;
    }

    /**
     * 当前栏状态设置
     * @param currType
     */
    public void setCurrType(int currType) {
        // Does not rebuild on its own; the new type shows only after the next setTagNames,
        // addTagName or click-delete.
        this.currType = currType;
    }

    /**
     * 用来区分点击的是什么(代表删除了一个tag)
     */
    private OnClickListener btnOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * 删除动态 部分TextView 点击传了Handler过来
             */
            if(handler!=null) {
                handler.sendEmptyMessage(TAG_DELETE);
            }
            tagNames.remove(((TextView) v).getText());
            // Passing the same list back forces a full rebuild without the removed tag.
            setTagNames(tagNames);
        }
    };

    /**
     * OnAddClickListener
     * 添加时的事件接口
     */
    public interface OnAddClickListener {
        public abstract void onAddClick();
    }

    /**
     * 设置当前接口
     * @param onAddClickListener
     */
    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
        addChildView();
    }

    /**
     * 添加子的Tag
     */
    private void addChildView() {
        removeAllViews();
        LinearLayout line;
        int size = tagNames.size();
        // With an empty list, the row holds only the add button.
        if (size < 1) {
            line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            line.setLayoutParams(layoutParams);
            ImageView btn = new ImageView(context);
            if (onAddClickListener != null)
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAddClickListener.onAddClick();
                    }
                });
            line.addView(btn);
            addView(line);
            return;
        }
        for (int i = 0; i < size; i++) {
            String tag = tagNames.get(i);
            tag.length();
            TextView btn = null;
            // Any value other than TYPE_EDIT, including TYPE_SHOW, uses the show layout.
            if (currType == TYPE_EDIT) {
                btn = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_edit, null);
            } else {
                btn = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_show, null);
            }

            btn.setText(tag);
            if (btnOnClick != null) {
                btn.setOnClickListener(btnOnClick);
            }
            btn.setTag(tag);
            btn.setLayoutParams(itemParams);
            currentLineChilds.add(btn);
        }

        line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setLayoutParams(layoutParams);

        if (!currentLineChilds.isEmpty()) {
            for (TextView vs : currentLineChilds) {
                line.addView(vs);
            }
            currentLineChilds.clear();
        }
        // The add button is always the last child of the row, after every tag.
        ImageView btn = new ImageView(context);
        if (onAddClickListener != null)
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClickListener.onAddClick();
                }
            });
        line.addView(btn);
        addView(line);
    }

    /**
     * 添加显示一个TAG
     * @param tag
     */
    public void addTagName(String tag) {
        // Duplicates are kept; two equal tags produce two views.
        tagNames.add(tag);
        removeAllViews();
        addChildView();
    }

    /**
     * 设置显示的Tag
     * @param tags
     */
    public void setTagNames(List<String> tags) {
        // The list is stored by reference, so later click-deletes also change the caller's list.
        this.tagNames = tags;
        removeAllViews();
        addChildView();
    }

    /**
     * 获取展示的Tag
     * @return
     */
    public List<String> getTagNames() {
        // Returns the live list, not a copy; adding to it directly shows nothing until the next
        // rebuild.
        return tagNames;
    }
}
