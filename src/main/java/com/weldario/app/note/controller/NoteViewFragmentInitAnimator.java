/*
 * Drives the show and hide animations of a note view screen: a fading dim background, several
 * bottom panels that grow from zero to their measured height and shrink back, and scaling of the
 * top buttons with a slide of the bottom bar. The constructor looks up views from the activity,
 * builds the reusable dim and scale animations, measures panel heights, and then queues a hide of
 * the top and bottom controls. Each panel method records an open flag, starts a new height
 * animator and usually starts one of the two shared dim animators. keycodeBack reads those flags
 * to close one open panel.
 */
package com.weldario.app.note.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.webeditor.utils.EditorConst;

public class NoteViewFragmentInitAnimator {
	/**
	 * Height animators are rebuilt on every open or close, and animator is shared by
	 * selectMoreInformation and selectShare. alpaAnimator (dim in) and alpaAnimator2 (dim out) are
	 * built once in initAnimation and restarted for each panel.
	 */
	private ValueAnimator animatorCollect,animator,animator2,alpaAnimator, alpaAnimator2,layoutTemplateAnimator;
	private NoteViewFragmentActivity mActicity;
	public View view_bg;
	ScaleAnimation animationShow,animationHide;
	public RelativeLayout rl_view_top,rl_view_bottom;
	public RelativeLayout rl_add_ad_all_bottom;
	public int bottomLayoutHeight,bottomLayoutShareHeight,bottomCollectLayoutHeight;
	public LinearLayout layout_diary_information,layout_collect_information,layout_diary_share;
	//首行修改时间布局的高度
	public int modifyTimeHeight;
	//编辑模板布局
	public LinearLayout layout_edit_template;
	public boolean isOpenChangeTemplate=false;
	public int topHeight,bottomHeight,layoutTemplateHeight;
	private NoteViewFragmentController controller;
	/**
	 * Order matters: views must be found before the listener and animations use them, and heights
	 * are measured before any panel animates. Only then does hide queue the initial collapse.
	 */
	public NoteViewFragmentInitAnimator(NoteViewFragmentActivity mActicity,NoteViewFragmentController controller){
		this.mActicity=mActicity;
		this.controller=controller;
		initView();
		initListener();
		initHeight();
        hide();
	}
	
	private void initListener() {
		view_bg.setOnClickListener(controller);
		initAnimation();
		scaleShowTop();
		scaleHideTop();
	}
	private void initView() {
		layout_diary_information=(LinearLayout) mActicity.findViewById(R.id.layout_diary_information);
		layout_collect_information=(LinearLayout) mActicity.findViewById(R.id.layout_collect_information);
		layout_diary_share=(LinearLayout) mActicity.findViewById(R.id.layout_diary_share);
		rl_view_top=(RelativeLayout) mActicity.findViewById(R.id.rl_view_top);
		rl_add_ad_all_bottom=(RelativeLayout) mActicity.findViewById(R.id.rl_add_ad_all_bottom);
		rl_view_bottom=(RelativeLayout) mActicity.findViewById(R.id.rl_view_bottom);
		layout_modify_time=(LinearLayout) mActicity.findViewById(R.id.layout_modify_time);
		layout_edit_template=(LinearLayout) mActicity.findViewById(R.id.layout_edit_template);
		view_bg=mActicity.findViewById(R.id.view_bg);
	}
	/**
	 * These heights are measured once here, so these panels keep the size they had at
	 * construction. The collect and share panels are re-measured on every call instead.
	 */
	private void initHeight(){
		topHeight= CommUtils.getMeasureHeight(rl_view_top);
		bottomHeight=CommUtils.getMeasureHeight(rl_view_bottom);
		bottomLayoutHeight=CommUtils.getMeasureHeight(layout_diary_information);
		modifyTimeHeight=CommUtils.getMeasureHeight(layout_modify_time);
		layoutTemplateHeight=CommUtils.getMeasureHeight(layout_edit_template);
	}
	//日记详情中
	public boolean isOpenMore=false;//更多信息
	public boolean isOpenCollectMore=false;
	public boolean isOpenShare=false;//分享
	public boolean isOpenPickerTime=false;
	//选择更多信息
	public void selectMoreInformation(boolean isOpen,boolean isBack){
		this.isOpenMore=isOpen;
		if(isOpen){
			animator=ValueAnimator.ofInt(0, bottomLayoutHeight);
			alpaAnimator.start();
		}else{
			animator=ValueAnimator.ofInt(bottomLayoutHeight, 0);
			if(!isBack)
				alpaAnimator2.start();
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value=(Integer)animator.getAnimatedValue();
				layout_diary_information.getLayoutParams().height = value;
				layout_diary_information.requestLayout();	
			}
		});
		animator.setDuration(300);
		animator.start();
	}
	//收藏的更多信息
	public void selectMoreCollectInformation(boolean isOpen){
		// Measured on each call, so the panel opens to its current content height.
		this.bottomCollectLayoutHeight=CommUtils.getMeasureHeight(layout_collect_information);
		this.isOpenCollectMore=isOpen;
		if(isOpen){
			this.animatorCollect=ValueAnimator.ofInt(0, bottomCollectLayoutHeight);
			alpaAnimator.start();
		}else{
			this.animatorCollect=ValueAnimator.ofInt(bottomCollectLayoutHeight, 0);
			alpaAnimator2.start();
		}
		animatorCollect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value=(Integer)animatorCollect.getAnimatedValue();
				layout_collect_information.getLayoutParams().height = value;
				layout_collect_information.requestLayout();	
			}
		});
		animatorCollect.setDuration(300);
		animatorCollect.start();
	}
	//选择分享
	public void selectShare(boolean isOpen){
		this.bottomLayoutShareHeight=CommUtils.getMeasureHeight(layout_diary_share);
		this.isOpenShare=isOpen;
		if(isOpen){
			this.animator=ValueAnimator.ofInt(0, bottomLayoutShareHeight);
			alpaAnimator.start();
		}else{
			this.animator=ValueAnimator.ofInt(bottomLayoutShareHeight, 0);
			alpaAnimator2.start();
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int value=(Integer)NoteViewFragmentInitAnimator.this.animator.getAnimatedValue();
				layout_diary_share.getLayoutParams().height = value;
				layout_diary_share.requestLayout();	
			}
		});
		this.animator.setDuration(300);
		this.animator.start();
	}
	/**
     * 显示顶部的动画
     */
    public void scaleShowTop() {
        // Scales from 0 to full size around the view's centre, and the overshoot interpolator
        // makes it pass slightly beyond full size before settling.
        animationShow = new ScaleAnimation(0, 1, 0, 1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animationShow.setDuration(300);//设置动画持续时间
        animationShow.setFillAfter(true);
        animationShow.setInterpolator(new OvershootInterpolator());
    }
    /**
     * 隐藏顶部的动画
     */
    public  void scaleHideTop() {
        animationHide = new ScaleAnimation(1, 0, 1, 0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animationHide.setDuration(300);//设置动画持续时间
        // fillAfter keeps the final scale after the 300 ms run, so a hidden button stays at scale
        // 0 instead of snapping back.
        animationHide.setFillAfter(true);
    }
    //背景透明的动画
    public void initAnimation(){
    	// Fades the dim background up to 0.6 alpha and makes it visible as soon as the fade
    	// starts.
    	alpaAnimator = ValueAnimator.ofFloat(0f,0.6f);
		alpaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (float) alpaAnimator.getAnimatedValue();
				 view_bg.setAlpha(currentValue);
				 view_bg.requestLayout();
			}
		});
		alpaAnimator.setDuration(300);
		alpaAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				view_bg.setVisibility(View.VISIBLE);
			}
		});

		alpaAnimator2 = ValueAnimator.ofFloat(0.6f, 0f);
		alpaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (float) alpaAnimator2.getAnimatedValue();
				view_bg.setAlpha(currentValue);
				view_bg.requestLayout();
			}
		});
		alpaAnimator2.setDuration(300);
		// The background becomes GONE only after the fade-out ends, so it stops receiving clicks
		// once it is fully transparent.
		alpaAnimator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view_bg.setVisibility(View.GONE);
			}
		});
    }
    //首行修改时间
  	public LinearLayout layout_modify_time;
  	
  	//显示日期选择组件
  	public void showChangeTime(boolean isOpen){
  		this.isOpenPickerTime=isOpen;
  		// Opening the time row starts no dim animation, while closing still fades the dim out.
  		if(isOpen){
  			this.animator2=ValueAnimator.ofInt(0, modifyTimeHeight);
  		}else{
  			this.animator2=ValueAnimator.ofInt(modifyTimeHeight, 0);
  			alpaAnimator2.start();
  		}
  		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

  			@Override
  			public void onAnimationUpdate(ValueAnimator animator) {
  				int value=(Integer)animator2.getAnimatedValue();
  				layout_modify_time.getLayoutParams().height = value;
  				layout_modify_time.requestLayout();	
  			}
  		});
  		animator2.setDuration(300);
  		animator2.start();
  	}
    /*
     * 切换模板
     */
  	public void showChangeTemplates(boolean isOpen){
  		this.isOpenChangeTemplate=isOpen;
  		if(isOpen){
  			this.layoutTemplateAnimator=ValueAnimator.ofInt(0, layoutTemplateHeight);
  			alpaAnimator.start();
  		}else{
  			this.layoutTemplateAnimator=ValueAnimator.ofInt(layoutTemplateHeight, 0);
  			alpaAnimator2.start();
  		}
  		layoutTemplateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
  			@Override
  			public void onAnimationUpdate(ValueAnimator animator) {
  				int value=(Integer)layoutTemplateAnimator.getAnimatedValue();
  				layout_edit_template.getLayoutParams().height = value;
  				layout_edit_template.requestLayout();	
  			}
  		});
  		layoutTemplateAnimator.setDuration(300);
  		layoutTemplateAnimator.start();
  	}
    /**
     * 显示或隐藏顶部按钮和底部栏
     */
    public  boolean topIsShow=true;
    public  void showTopAndBottom(boolean isShow) {
    	// The flag is kept in a static field on the activity, so other code can read it without
    	// this instance.
    	NoteViewFragmentActivity.isShowTopAndBottom=isShow;
        hideImage(mActicity.iv_back, isShow);
		hideImage(mActicity.diary_edit, isShow);
		//只有笔记数据才有模板的切换
		if(mActicity.mDataInfo instanceof NoteDataInfo){
			//判断下是否是主题日记本
			if(mActicity.isTheme){
				//模板切换
				for (String string : EditorConst.THEME_NAME) {
					// In a theme notebook, the template button animates only when the note's ntype
					// matches an entry of THEME_NAME. Its clickability below still follows isShow
					// either way.
					if(string.equals(((NoteDataInfo)mActicity.mDataInfo).ntype)){
						hideImage(mActicity.iv_change_template,isShow);
					}
				}
			}else{
				hideImage(mActicity.iv_change_template,isShow);
			}
		}
		//保证完全显示时，点击才有用！
		mActicity.iv_back.setClickable(isShow);
		mActicity.diary_edit.setClickable(isShow);
		mActicity.iv_change_template.setClickable(isShow);
		topIsShow=isShow;
		// Any running view animation is cleared before the property animations start. When hidden,
		// the bar moves down by bottomHeight (e.g. 120 px) and rl_view_bottom drops to half alpha.
		rl_add_ad_all_bottom.clearAnimation();
		if(isShow){
			rl_add_ad_all_bottom.animate().translationX(0).translationY(0);
			rl_view_bottom.animate().alpha(1);
		}else{
			rl_add_ad_all_bottom.animate().translationX(0).translationY(bottomHeight);
			rl_view_bottom.animate().alpha(0.5f);
		}
	}       
    private void hideImage(ImageView iv, boolean boo) {
        // Clearing first lets the same shared ScaleAnimation restart from its beginning on this
        // view.
        iv.clearAnimation();
        if (boo) {
        	iv.startAnimation(animationShow);
		} else {
			iv.startAnimation(animationHide);
			
		}
	}
	public void hide() {
        // A background thread hands the work to runOnUiThread, so showTopAndBottom(false) touches
        // the views on the UI thread.
        new Thread(new Runnable() {
			@Override
			public void run() {
				mActicity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTopAndBottom(false);
					}});
			}}).start();
	}

	/**
	 * 返回键处理：有打开的面板时将其关闭
	 * @return 没有需要关闭的面板时返回true
	 */
	public boolean keycodeBack(){
		// Panels are checked in a fixed order and only the first open one is closed. For example,
		// with templates and share both open, one back press closes templates and a second closes
		// share.
		if(isOpenChangeTemplate){
			showChangeTemplates(false);
		}else if(isOpenMore){
			selectMoreInformation(false, false);
		}else if(isOpenCollectMore){
			selectMoreCollectInformation(false);
		}else if(isOpenShare){
			selectShare(false);
		}else if(isOpenPickerTime){
			showChangeTime(false);
		}else
			return true;
		return false;
	}
}
