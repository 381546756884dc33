/*
 * Opens and closes a panel by animating its layout height between zero and its measured height
 * over 300 ms, while a backdrop view fades between alpha 0 and 0.8. The three animators are shared
 * state: showChangeLayout cancels any running ones before starting new ones. Tapping the backdrop
 * closes the panel.
 */
package com.weldario.app.unit.compoment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.weldario.mark.common.utils.CommUtils;

public class ValueAnimatorHelper {
	// 模板编辑界面是否打开
	private boolean isOpenChangeTemplate = false;
	
	public boolean getIsOpenChangeLayout(){
		return isOpenChangeTemplate;
	}

	private View layout_edit_template;
	private View view_edit_bg;
	private ValueAnimator layoutTemplateAnimator;
	private ValueAnimator alpaAnimator;
	private ValueAnimator alpaAnimator2;
	private int layoutThemeHeight;

	public ValueAnimatorHelper(View layout_edit_template,View view_edit_bg) {
		this.layout_edit_template = layout_edit_template;
		this.view_edit_bg = view_edit_bg;
		view_edit_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showChangeLayout(false);
			}
		});
		initAnimation();
	}

	private void initAnimation() {
		alpaAnimator = ValueAnimator.ofFloat(0f, 0.8f);
		alpaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float alpa = (Float) alpaAnimator.getAnimatedValue();
				view_edit_bg.setAlpha(alpa);
				view_edit_bg.requestLayout();
			}
		});
		alpaAnimator.setDuration(300);
		
		// The backdrop becomes visible when a fade-in starts and gone when a fade-out ends, so it
		// only takes taps while shown.
		alpaAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				view_edit_bg.setVisibility(View.VISIBLE);
			}
		});
		
		alpaAnimator2 = ValueAnimator.ofFloat(0.8f, 0f);
		alpaAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float alpa = (Float) alpaAnimator2.getAnimatedValue();
				view_edit_bg.setAlpha(alpa);
				view_edit_bg.requestLayout();
			}
		});
		alpaAnimator2.setDuration(300);
		
		alpaAnimator2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view_edit_bg.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * 开/关闭更换模板界面
	 */
	public void showChangeLayout(boolean isOpen) {
		// The height is measured again on each call. For a measured 600, opening runs from 0 to
		// 600 and closing from 600 to 0, always starting at the full value even if an opening was
		// cut short.
		layoutThemeHeight = CommUtils.getMeasureHeight(layout_edit_template);
		if (layoutTemplateAnimator != null) {
			layoutTemplateAnimator.cancel();
		}
		// Cancelling before starting matters: a running fade-out that is cancelled still fires
		// onAnimationEnd and hides the backdrop, and the onAnimationStart of the fade-in that
		// follows shows it again.
		alpaAnimator.cancel();
		alpaAnimator2.cancel();
		if (isOpen) {
			layoutTemplateAnimator = ValueAnimator.ofInt(0,layoutThemeHeight);
			alpaAnimator.start();
			isOpenChangeTemplate = true;
		} else {
			layoutTemplateAnimator = ValueAnimator.ofInt(layoutThemeHeight,0);
			alpaAnimator2.start();
			isOpenChangeTemplate = false;
		}
		// A fresh animator and listener are built on each call; each update writes the height into
		// the panel's LayoutParams and requests layout.
		layoutTemplateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int height = (Integer) layoutTemplateAnimator.getAnimatedValue();
				layout_edit_template.getLayoutParams().height = height;
				layout_edit_template.requestLayout();
			}
		});
		layoutTemplateAnimator.setDuration(300);
		layoutTemplateAnimator.start();
	} 

}
