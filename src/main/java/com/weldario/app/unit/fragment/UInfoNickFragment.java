/*
 * Shows an editable nickname field prefilled from the "content" argument and returns the edited
 * value through getNickname.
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
 * 用户信息-用户昵称
 */
public class UInfoNickFragment extends BaseFragment {

    public EditText et_nickname;

    /** 用户昵称 */
    public String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // Must be non-null, because onViewCreated calls text.length() to place the cursor.
        text = argument.getString("content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.frag_user_info_nickname, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        et_nickname = (EditText) view.findViewById(R.id.et_nickname);

        et_nickname.setText(text);
        et_nickname.setSelection(text.length()); //光标定位在最后
    }

    @Override
    public void onSelected() {

    }

    /**
     * 返回昵称
     */
    public String getNickname() {
        // Works only after onViewCreated has set et_nickname. The result is trimmed, so
        // surrounding spaces are dropped and an entry of only spaces gives an empty string.
        return et_nickname.getText().toString().trim();
    }

}
