/*
 * Wires the picture preview screen: save, share, cancel and five share-target buttons, plus a
 * callback that fills the preview once its page has loaded. initView only caches the typed
 * activity and initData does nothing, so initEventListener depends on mActivity already being set.
 */
package com.weldario.app.note.controller;

import android.view.View;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.PreviewPictureActivity;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;

public class PreviewPictureController extends BaseController {

	private PreviewPictureActivity mActivity;

	public PreviewPictureController(BaseActivity activity) {
		super(activity);
	}

	@Override
	protected void initView() {
		mActivity = (PreviewPictureActivity) currAct;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEventListener() {
		mActivity.diary_save_pic.setOnClickListener(this);
		mActivity.go_to_weixin.setOnClickListener(this);
		mActivity.go_to_pengyouquan.setOnClickListener(this);
		mActivity.go_to_sina.setOnClickListener(this);
		mActivity.go_to_qq.setOnClickListener(this);
		mActivity.go_to_qqzone.setOnClickListener(this);
		mActivity.tv_share_cancel.setOnClickListener(this);
		mActivity.diary_share_pic.setOnClickListener(this);
		mActivity.diary_preview_container.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {

			@Override
			public void loadFinish() {
				if (mActivity.isTheme) {
					// The HTML is inserted between single quotes in a JavaScript call, so it first
					// goes through formatThemeHtml and replaceN.
					String str = CommUtils.replaceN(CommUtils.formatThemeHtml(mActivity.mHtml));
					mActivity.diary_preview_container.loadUrl("javascript:cj_editor.init('" + str + "','android')");
					mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setFontFaMily('"
							+ mActivity.mFontface + "')");
				} else {
					String noteText = CommUtils.formatHtml(mActivity.mDataInfo.dataContent);
					mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setHTML('" + noteText + "')");
					// A font is applied only when the data is a NoteDataInfo, using its fontName.
					if (mActivity.mDataInfo instanceof NoteDataInfo)
						mActivity.diary_preview_container.loadUrl("javascript:zss_editor.setFontFaMily('"
								+ ((NoteDataInfo) mActivity.mDataInfo).fontName + "')");
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each share target first hides the share layout, then shares the picture with the
		// matching ShareType.
		if (id == R.id.go_to_weixin) {
			mActivity.layoutPicShare.showChangeLayout(false);
			mActivity.sharePic(ShareContentUtils.ShareType.WEIX);
		} else if (id == R.id.go_to_pengyouquan) {
			mActivity.layoutPicShare.showChangeLayout(false);
			mActivity.sharePic(ShareContentUtils.ShareType.FRIEND);
		} else if (id == R.id.go_to_sina) {
			mActivity.layoutPicShare.showChangeLayout(false);
			mActivity.sharePic(ShareContentUtils.ShareType.SINA);
		} else if (id == R.id.go_to_qq) {
			mActivity.layoutPicShare.showChangeLayout(false);
			mActivity.sharePic(ShareContentUtils.ShareType.QQ);
		} else if (id == R.id.go_to_qqzone) {
			mActivity.layoutPicShare.showChangeLayout(false);
			mActivity.sharePic(ShareContentUtils.ShareType.QZONE);
		} else if (id == R.id.diary_save_pic) {
			// Saves the preview image, passing null to savePicture.
			mActivity.savePicture(null);
		} else if (id == R.id.diary_share_pic) {
			// Only this button opens the share layout; the share targets and cancel all close it.
			mActivity.layoutPicShare.showChangeLayout(true);
		} else if (id == R.id.tv_share_cancel) {
			mActivity.layoutPicShare.showChangeLayout(false);
		}
	}
}
