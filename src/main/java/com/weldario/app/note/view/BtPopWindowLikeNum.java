/*
 * Wrap-content popup menu with three text options: mark, light and cancel light. Each tap is
 * forwarded to an optional OnClickItemListener. setLightText shows exactly one of the light and
 * cancel-light options, and getLightTextIsExit reports which one is showing. getWidth and
 * getHeight measure the content under caller-given limits, so the caller can compute a position
 * before showing the popup.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldario.app.note.R;

public class BtPopWindowLikeNum extends PopupWindow implements View.OnClickListener {

    private Context context;
    private final View mRootView;
    private TextView tv_marktext;
    private TextView tv_lighttext;
    private TextView tv_no_lighttext;
    private OnClickItemListener onClickItemListener;

    public BtPopWindowLikeNum(Context context) {
        this.context = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view becomes the popup content a few lines below.
        mRootView =  mInflater.inflate(R.layout.popup_collect_menu,null);

        tv_marktext = (TextView)mRootView.findViewById(R.id.tv_marktext);
        tv_lighttext = (TextView)mRootView.findViewById(R.id.tv_lighttext);
        tv_no_lighttext = (TextView)mRootView.findViewById(R.id.tv_no_lighttext);

        tv_marktext.setOnClickListener(this);
        tv_lighttext.setOnClickListener(this);
        tv_no_lighttext.setOnClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setTouchable(true);

        // The background drawable wraps a null bitmap, so the popup gets a background object that
        // draws nothing.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        this.setOutsideTouchable(false);
        // The root has no id handled in onClick, so taps on the padding between options are caught
        // and do nothing.
        mRootView.setOnClickListener(this);

    }

    /**
     * 获取View的宽度
     */
    public int getWidth(int maxWidth, int maxHeight) {
        // Both specs are AT_MOST, so the content measures no larger than the limits. Each call
        // re-measures, so getWidth and getHeight with the same limits give a matching pair.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        mRootView.measure(widthSpec, heightSpec);
        return mRootView.getMeasuredWidth();
    }

    /**
     * 获取View的高度
     */
    public int getHeight(int maxWidth, int maxHeight) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        mRootView.measure(widthSpec, heightSpec);
        return mRootView.getMeasuredHeight();
    }

    /**
     * 获取View的left坐标
     */
    public int getLeft(){
        // This is the root's layout position within its parent; it stays 0 until the root has been
        // laid out.
        int left = mRootView.getLeft();
        return left;
    }

    @Override
    public void onClick(View v) {
        // The handler dispatches by view id, and each branch checks for a listener, so taps before
        // setOnClickItemListener is called are ignored.
        int id = v.getId();
        if (id == R.id.tv_marktext) {
            if(onClickItemListener != null){
                onClickItemListener.markText();
            }
        } else if (id == R.id.tv_lighttext) {
            if(onClickItemListener != null){
                onClickItemListener.lightText();
            }
        } else if (id == R.id.tv_no_lighttext) {
            if(onClickItemListener != null){
                onClickItemListener.noLightText();
            }
        }
    }

    /**
     * The two light options are shown one at a time: true shows light and false shows cancel
     * light.
     */
    public void setLightText(boolean isLight){
        if(isLight){
            tv_lighttext.setVisibility(View.VISIBLE);
            tv_no_lighttext.setVisibility(View.GONE);
        }else{
            tv_lighttext.setVisibility(View.GONE);
            tv_no_lighttext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the light option is visible, that is, after setLightText(true);
     * before any call, it depends on the layout's initial visibility.
     */
    public boolean getLightTextIsExit(){
        boolean isExit = false;
        if(tv_lighttext.getVisibility() == View.VISIBLE){
            isExit = true;
        }
        return isExit;
    }

    /**
     * 点击事件回调接口
     */
    public interface OnClickItemListener{
        void markText();//标刊
        void lightText();//点亮
        void noLightText();//取消点亮
    }

    /**
     * Replaces any earlier listener; passing null turns off all three callbacks.
     */
    public void setOnClickItemListener(OnClickItemListener listener){
        onClickItemListener = listener;
    }

}
