/*
 * Edit-mode version of the notebook screen: it sets the title by ntype, hides the password and
 * open-setting views, and adopts the activity's existing mDataInfo as currentDataInfo. The name
 * field is filled from that notebook. On save, the base class's non-empty-dataId branch calls
 * editNotebook, which stores the changes, returns the notebook to the caller and finishes.
 * addNotebook is left empty here.
 */
package com.weldario.app.note.controller;

import android.content.Intent;
import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;

public class NotebookEditController extends NotebookBaseController {

	public final static String TAG = NotebookEditController.class.getSimpleName();

	public NotebookEditController(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void addNotebook() {
	}

	@Override
	public void setViewVisible() {
		// Only an ntype of "favorite" gets the favorite title, and a null ntype falls through to
		// the notebook title.
		if (mActivity.notebookNType != null && mActivity.notebookNType.equals("favorite"))
			mActivity.tv_page_title.setText(R.string.title_edit_favorite);
		else
			mActivity.tv_page_title.setText(R.string.title_edit_notebook);
		mActivity.ll_change_password.setVisibility(View.GONE);
		mActivity.ll_forgot_password.setVisibility(View.GONE);
		mActivity.tv_set_open.setVisibility(View.GONE);
		mActivity.rl_open_permission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo userInfo = UserManager.getInstance().getUserInfo();
				if(userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())){//未登录
					ToastUtil.makeText(mActivity, R.string.used_it_after_login);
				}else{
					// Reached only for a user whose userid differs from the device id. The
					// permission page receives this notebook's dataId in the query.
					Intent intent = new Intent(mActivity,WebViewActivity.class);
					intent.putExtra("URL_Channel","fromOpenPermission");
					intent.putExtra("dataUrl", "https://m.notebook-service.example/privacyset.php?client=android&bookid="+mActivity.mDataInfo.dataId);
					mActivity.startActivity(intent);
				}
			}
		});
		// The delete row is made visible for every notebook except the one with this fixed dataId.
		if(!((NoteBookInfo)mActivity.mDataInfo).dataId.equals("1010_1470585600000"))
		{
			mActivity.ll_del_notebook.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setCurrentDataInfo() {
		currentDataInfo = (NoteBookInfo) mActivity.mDataInfo;
	}

	@Override
	public void setDataIntoView() {
		mActivity.et_notebook_name.setText(currentDataInfo.bookname);
	}

	@Override
	public void editNotebook() {
		NotebookManager.updateNotebook(currentDataInfo);
		CommLog.d(TAG + " editNotebook success");
		Intent intent = new Intent();
		intent.putExtra("notebookInfo", currentDataInfo);
		// Returns the updated notebook under "notebookInfo" with result code 1001, then closes the
		// screen.
		mActivity.setResult(1001, intent);
		mActivity.finish();
	}
}
