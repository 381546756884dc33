/*
 * Shows an editable profession field prefilled from the "content" argument and returns the edited
 * value through getProfession, using the intro layout and its et_intro field.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 用户信息-职业
 */
public class UInfoProfessionFragment extends BaseFragment {

    public EditText et_profession;

    /** 当前的介绍 */
    public String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // Must be non-null, because onViewCreated uses text.length() to put the cursor at the end.
        text = argument.getString("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_user_info_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et_profession = (EditText) view.findViewById(R.id.et_intro);

        et_profession.setText(text);
        et_profession.setSelection(text.length()); //光标定位到最后

    }

    @Override
    public void onSelected() {

    }

    public String getProfession() {
        // Needs the view to exist, since et_profession is set in onViewCreated; trimming drops
        // leading and trailing spaces.
        return et_profession.getText().toString().trim();
    }
}
