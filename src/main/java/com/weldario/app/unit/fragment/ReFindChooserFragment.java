/*
 * Password-recovery chooser inside ReFindPasswordActivity. Tapping the phone or email entry calls
 * the activity's changeFragmengPage with "phone" or "email", and the activity switches the page.
 */
package com.weldario.app.unit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldario.app.unit.R;
import com.weldario.app.unit.activity.ReFindPasswordActivity;
import com.weldario.mark.common.base.BaseFragment;

public class ReFindChooserFragment extends BaseFragment implements View.OnClickListener {
	private ReFindPasswordActivity activity;
	private RelativeLayout rl_the_way_phone;
	private RelativeLayout rl_the_way_email;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast here, so the host must be a ReFindPasswordActivity or onCreate throws.
		activity = (ReFindPasswordActivity) getActivity();
	}
	@Override
	public void refresh() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_re_find_chooser, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		init(view);
		initListener(view);
	}
	private void init(View view) {
		rl_the_way_phone = (RelativeLayout)view.findViewById(R.id.rl_the_way_phone);
		rl_the_way_phone.setOnClickListener(this);
		rl_the_way_email = (RelativeLayout)view.findViewById(R.id.rl_the_way_email);
		rl_the_way_email.setOnClickListener(this);
		initData();
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Only the two entry layouts register this listener,
		// and any other id is ignored.
		int resId = v.getId();
		if (resId == R.id.rl_the_way_phone) {
			activity.changeFragmengPage("phone");
		} else if (resId == R.id.rl_the_way_email) {
			activity.changeFragmengPage("email");
		}
	}
	private void initData() {

	}
	private void initListener(View view) {

	}
	@Override
	public void onSelected() {

	}
}
