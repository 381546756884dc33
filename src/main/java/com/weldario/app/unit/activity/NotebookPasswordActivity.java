/*
 * Screen for the notebook password switch and per-notebook locks. onResume rereads from
 * NotebookManager whether a password is set and syncs the checkbox and the list section. When a
 * password is set, it also fetches the notebook list, posted as message 201601, which fills mList
 * and binds the adapter. Turning the switch off clears the password at once; turning it on opens
 * SetNotebookPasswordActivity with type 1, and the modify row opens it with type 2. Tapping an
 * item's checkbox flips that notebook's lock through NotebookManager.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.NotebookPasswordAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * @Description: 设置笔记本密码
 */
public class NotebookPasswordActivity extends BaseActivity implements android.view.View.OnClickListener {

	private CheckBox cb_toggle;
	/**
	 * Cached from NotebookManager; refreshed in onResume and again right after the password is
	 * cleared.
	 */
	private boolean isPasswordSet;
	private LinearLayout ll_modify_password;
	private LinearLayout ll_not_toggle;
	private ImageView iv_back;
	private TextView tv_title;
	private NotebookPasswordAdapter mAdapter;
	/**
	 * The same instance is kept for the screen's life, because the adapter and the item listener
	 * both read it by position.
	 */
	private ArrayList<NoteBookInfo> mList; // 笔记本列表
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView notebook_container;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setTheme(NightModeToggle.getCurrentSystemTheme());
		setContentView(R.layout.act_notebook_password);
		mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){

			@Override
			public boolean canScrollVertically() {
				return false;
			}
		};
		mAdapter = new NotebookPasswordAdapter(this);
		mList = new ArrayList<NoteBookInfo>();
		initView();
		initEvent();
	}

	private void initView() {
		cb_toggle = (CheckBox) findViewById(R.id.cb_toggle);
		ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
		ll_not_toggle = (LinearLayout) findViewById(R.id.ll_not_toggle);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.title_notebook_password));
		tv_title.setVisibility(View.VISIBLE);

		notebook_container = (RecyclerView) findViewById(R.id.notebook_container);
		notebook_container.setHasFixedSize(true);
		notebook_container.setLayoutManager(new LinearLayoutManager(this));
		notebook_container.setAdapter(mAdapter);

	}

	private void initEvent() {
		cb_toggle.setOnClickListener(this);
		ll_modify_password.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPasswordSet is assigned synchronously in initData before updateUI reads it, while the
		// list arrives later.
		initData();
		updateUI(isPasswordSet);
	}

	private void initData() {
		isPasswordSet = NotebookManager.isPasswordSet();
		if(isPasswordSet){
			NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
				@Override
				public void onSuccess(Object... obj) {
					// Must match the case in processMainHandleMessage; failures are ignored, so
					// the list keeps its previous contents.
					sendMainHandlerMessage(201601, obj[0]);
				}

				@Override
				public void onFailed(Object... obj) {
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.cb_toggle) {
			// Both reload flags in YinjiApplication are set whichever way the switch goes.
			YinjiApplication.should_load_note_book_again = true;
			YinjiApplication.should_load_collect_book_again = true;
			Intent intent = new Intent(this, SetNotebookPasswordActivity.class);
			if (isPasswordSet) {
				Log.d("NotebookPasswordAct", "close password");
				// 关闭密码设置时，清空密码
				NotebookManager.setPassword("");
				updateUI(false);
				isPasswordSet = NotebookManager.isPasswordSet();

			} else {
				Log.d("NotebookPasswordAct", "create password");
				// type 1 goes with the create path and type 2 with the modify path; onResume picks
				// up the result on return.
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		}
		if (i == R.id.ll_modify_password) {
			Log.d("NotebookPasswordAct", "modify password");
			Intent intent = new Intent(this, SetNotebookPasswordActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);

		}
		if(v.getId() ==R.id.iv_back){
			onBackPressed();
		}
	}

	/**
	 * The parameter shadows the field. The checkbox follows it, and the ll_not_toggle section is
	 * shown only when it is true.
	 */
	private void updateUI(boolean isPasswordSet) {
		cb_toggle.setChecked(isPasswordSet);
		if (isPasswordSet) {
			ll_not_toggle.setVisibility(View.VISIBLE);
		} else {
			ll_not_toggle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case 201601:
				// Clear then addAll replaces the contents in place; msg.obj must be an ArrayList
				// of NoteBookInfo for the cast.
				mList.clear();
				mList.addAll((ArrayList<NoteBookInfo>) msg.obj);
				setData();
				break;
		}
	}

	private void setData() {
		mAdapter.setAdapterData(mList);
		// The listener is registered again on each delivery. position indexes mList, and the lock
		// is set to the opposite of info.isLocked.
		mAdapter.setOnItemListener(new NotebookPasswordAdapter.ItemListener() {
			@Override
			public void OnItemCheckBoxClick(View view, int position, String notebookName) {
				YinjiApplication.should_load_note_book_again = true;
				YinjiApplication.should_load_collect_book_again = true;
				NoteBookInfo info = mList.get(position);
				boolean success = NotebookManager.setNoteBookLocked(info, !info.isLocked);

				if (success) {
					ToastUtil.makeText(NotebookPasswordActivity.this, R.string.modify_success);
				} else {
					ToastUtil.makeText(NotebookPasswordActivity.this, R.string.modify_failed);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
