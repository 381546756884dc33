/*
 * Lets the user edit an intro text passed in under the "content" argument. onCreate reads it;
 * onViewCreated puts it in the edit box with the cursor at its end and shows its length; a text
 * watcher then keeps that count in step with each edit; getIntro returns the edited text trimmed.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseFragment;

/**
 * 简介修改Fragment
 */
public class UInfoIntroFragment extends BaseFragment {

	public EditText et_intro;
	public TextView tv_intro_count;
	public String text;
	@Override
	public void onSelected() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments must carry a "content" string, because onViewCreated calls text.length()
		// on it.
		text = bundle.getString("content");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_user_info_intro,null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		et_intro = (EditText) view.findViewById(R.id.et_intro);
		et_intro.setText(text);
		et_intro.setSelection(text.length());

		tv_intro_count = (TextView) view.findViewById(R.id.tv_intro_count);
		// The count is the untrimmed length: for "hi " it shows 3, while getIntro returns "hi".
		tv_intro_count.setText("" + text.length());
		et_intro.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tv_intro_count.setText("" + s.length());
			}
		});

	}

	/**
	 * 获取修改的简介
	 */
	public String getIntro() {
		// This works only after onViewCreated has assigned et_intro.
		return et_intro.getText().toString().trim();
	}
}
