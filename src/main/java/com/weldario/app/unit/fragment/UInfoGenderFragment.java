/*
 * Lets the user pick one of three gender options (keep the secret, male or female) and exposes the
 * current choice through getGender. The starting value comes from the "content" argument. Each row
 * click replaces gender with the matching localized string, and selectGender redraws the three
 * check marks by comparing gender with those same strings. Because gender holds display text, it
 * must equal one of the current locale's resource strings for any check mark to change.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 用户信息 性别设置
 */
public class UInfoGenderFragment extends BaseFragment implements View.OnClickListener {

    public LinearLayout gender_misty;
    public LinearLayout gender_female;
    public LinearLayout gender_male;

    public ImageView iv_select_misty;
    public ImageView iv_select_female;
    public ImageView iv_select_male;

    /** 当前的性别 */
    public String gender;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "content" must be present, because selectGender calls equals on gender and a null value
        // fails once the view is created.
        gender = getArguments().getString("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against a
        // container.
        return inflater.inflate(R.layout.frag_user_info_gender, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gender_misty = (LinearLayout) view.findViewById(R.id.gender_misty);
        gender_female = (LinearLayout) view.findViewById(R.id.gender_female);
        gender_male = (LinearLayout) view.findViewById(R.id.gender_male);

        gender_misty.setOnClickListener(this);
        gender_female.setOnClickListener(this);
        gender_male.setOnClickListener(this);

        iv_select_misty = (ImageView) view.findViewById(R.id.iv_select_misty);
        iv_select_female = (ImageView) view.findViewById(R.id.iv_select_female);
        iv_select_male = (ImageView) view.findViewById(R.id.iv_select_male);

        selectGender();
    }

    /**
     * Three independent checks; a value that matches none of them leaves every check mark as the
     * layout defines it.
     */
    private void selectGender(){
        if (gender.equals(getActivity().getString(R.string.keep_the_secret))){
            iv_select_misty.setVisibility(View.VISIBLE);
            iv_select_female.setVisibility(View.INVISIBLE);
            iv_select_male.setVisibility(View.INVISIBLE);
        }
        if (gender.equals(getActivity().getString(R.string.gender_male))){
            iv_select_misty.setVisibility(View.INVISIBLE);
            iv_select_female.setVisibility(View.INVISIBLE);
            iv_select_male.setVisibility(View.VISIBLE);
        }
        if (gender.equals(getActivity().getString(R.string.gender_female))){
            iv_select_misty.setVisibility(View.INVISIBLE);
            iv_select_female.setVisibility(View.VISIBLE);
            iv_select_male.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onClick(View view) {

        // A click on any other view leaves gender unchanged and only redraws the marks.
        int id = view.getId();
        if (id == R.id.gender_misty){
            gender = getActivity().getString(R.string.keep_the_secret);
        }
        if (id == R.id.gender_female){
            gender = getActivity().getString(R.string.gender_female);
        }
        if (id == R.id.gender_male){
            gender = getActivity().getString(R.string.gender_male);

        }
        selectGender();
    }
    public String getGender(){
        return gender;
    }
}
