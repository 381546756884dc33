/*
 * Shows one of four profile-field editors inside the hosting activity and returns the edited value
 * to the caller. initView caches the activity and calls initData. initData maps the activity's
 * profileProperty string to a tag from 0 to 3, creates the matching fragment, sets the title,
 * passes profileContent as arguments and adds the fragment to frag_container. When save is tapped,
 * onClick repeats the same mapping, reads the value back from mCurrentFragment, and finishes the
 * activity with a result code for that field and an Intent holding the value under "content".
 */
package com.weldario.app.unit.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.UserInfoEditorActivity;
import com.weldario.app.unit.fragment.UInfoGenderFragment;
import com.weldario.app.unit.fragment.UInfoIntroFragment;
import com.weldario.app.unit.fragment.UInfoNickFragment;
import com.weldario.app.unit.fragment.UInfoProfessionFragment;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.ToastUtil;

public class UserInfoEditorController extends BaseController {
    /**
     * Set in initView by casting the base class's currFragAct. Every other method reads
     * profileProperty, profileContent and the views through it, so initView must run before them.
     */
    private UserInfoEditorActivity activity;

    //姓名 性别 介绍 职业 四个界面
    public UInfoNickFragment mNicknameFragment;
    public UInfoGenderFragment mGenderFragment;
    public UInfoIntroFragment mIntroFragment;
    public UInfoProfessionFragment mProfessionFragment;

    /**
     * The single fragment created in initData. onClick casts it back to a type chosen by the same
     * property string, so the two string-to-tag mappings must stay identical.
     */
    public Fragment mCurrentFragment;

    public UserInfoEditorController(BaseFragmentActivity fragAct) {
        super(fragAct);
    }

    @Override
    protected void initView() {
        // The cast throws ClassCastException if this controller is given any other activity type.
        this.activity = (UserInfoEditorActivity) currFragAct;
        initData();
    }

    @Override
    protected void initData() {
        // Stays -1 when profileProperty matches none of the four strings. A null profileProperty
        // makes the string switch throw NullPointerException.
        int tag = -1;
        Bundle bundle = new Bundle();

        switch (activity.profileProperty) {
            case "nickname":
                tag = 0;
                break;
            case "gender":
                tag = 1;
                break;
            case "intro":
                tag = 2;
                break;
            case "profession":
                tag = 3;
                break;
        }
        // With tag -1 no case runs, so mCurrentFragment stays null and the setArguments call below
        // throws.
        switch (tag) {
            case 0:
                mCurrentFragment = mNicknameFragment = new UInfoNickFragment();
                setMyTitle(R.string.title_nickname);
                // The current value is passed under "content", the same key onClick uses to send
                // the edited value back.
                bundle.putString("content", activity.profileContent);
                break;
            case 1:
                mCurrentFragment = mGenderFragment = new UInfoGenderFragment();
                setMyTitle(R.string.title_gender);
                bundle.putString("content", activity.profileContent);
                break;
            case 2:
                mCurrentFragment = mIntroFragment = new UInfoIntroFragment();
                setMyTitle(R.string.title_intro);
                bundle.putString("content", activity.profileContent);
                break;
            case 3:
                mCurrentFragment = mProfessionFragment = new UInfoProfessionFragment();
                setMyTitle(R.string.title_profession);
                bundle.putString("content", activity.profileContent);
                break;
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Arguments have to be attached before the fragment is added and committed, because a
        // Fragment rejects setArguments once its state is saved.
        mCurrentFragment.setArguments(bundle);
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.frag_container, mCurrentFragment);
        transaction.commit();
    }

    /**
     * Takes a string resource id, not text. initData calls it once for the chosen field.
     */
    public void setMyTitle(int strid) {
        activity.tv_title.setText(strid);
    }

    @Override
    protected void initEventListener() {
        // Both views route to this controller's onClick, which tells them apart by view id.
        activity.tv_save.setOnClickListener(this);
        activity.iv_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Back only delegates to the activity's back handling, so no result is set and the caller
        // gets its default cancelled result.
        if (v.getId() == R.id.iv_back) {
            activity.onBackPressed();
        }
        if (v.getId() == R.id.tv_save) {
            String editresult;
            Intent intent;
            int tag = -1;
            // Same mapping as in initData. An unknown string leaves tag at -1, and tapping save
            // then does nothing.
            switch (activity.profileProperty) {
                case "nickname":
                    tag = 0;
                    break;
                case "gender":
                    tag = 1;
                    break;
                case "intro":
                    tag = 2;
                    break;
                case "profession":
                    tag = 3;
                    break;
            }
            switch (tag) {
                case 0:
                    editresult = ((UInfoNickFragment) mCurrentFragment).getNickname();
                    // Only the nickname is checked: an empty string shows a toast and keeps the
                    // screen open. Empty intro or profession values are accepted.
                    if (editresult.length() > 0) {
                        intent = new Intent();
                        intent.putExtra("content", editresult);
                        // The result code tells the caller which field changed: 111 nickname, 114
                        // gender, 112 intro, 113 profession. The caller must handle these same
                        // numbers.
                        activity.setResult(111, intent);
                        activity.finish();
                    } else {
                        ToastUtil.makeText(activity, R.string.nickname_not_null);
                    }
                    break;
                case 1:
                    editresult = ((UInfoGenderFragment) mCurrentFragment).getGender();
                    intent = new Intent();
                    intent.putExtra("content", editresult);
                    // Gender uses 114 even though it is tag 1, so the codes do not follow the tag
                    // order.
                    activity.setResult(114, intent);
                    activity.finish();
                    break;
                case 2:
                    editresult = ((UInfoIntroFragment) mCurrentFragment).getIntro();
                    intent = new Intent();
                    intent.putExtra("content", editresult);
                    activity.setResult(112, intent);
                    activity.finish();
                    break;
                case 3:
                    editresult = ((UInfoProfessionFragment) mCurrentFragment).getProfession();
                    intent = new Intent();
                    intent.putExtra("content", editresult);
                    activity.setResult(113, intent);
                    activity.finish();
                    break;
            }
        }
    }
}
