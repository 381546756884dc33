package com.weldario.app.unit.controller;

import android.view.View;

import com.weldario.app.unit.fragment.FeedBackAddFragment;
import com.weldario.mark.common.base.BaseController;

/**
 * Common controller of the feedback composer; the fragment binds its own views and clicks, and
 * this one only receives the fragment's lifecycle.
 */
public class FeedBackAddFragmentController extends BaseController {

    public FeedBackAddFragmentController(FeedBackAddFragment fragment) {
        super(fragment);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEventListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
