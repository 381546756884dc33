/*
 * Renders a note page shown in a DiaryViewer into a bitmap, then writes it as a JPEG to external
 * storage or passes that file to a share target. onCreate reads the intent extras, picks one of
 * two layouts, wires the views and controllers, and starts loading either a themed document or a
 * template into the viewer. savePicture and sharePic start a capture in steps: a background task
 * sizes and allocates picBitmap, and a main-handler message draws the viewer into it. A second
 * background task then compresses it to disk and either announces the saved path or shares the
 * file. picBitmap is the state shared by these steps, and recycle releases it after a successful
 * save, after every toast and on destroy.
 */
package com.weldario.app.note.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.note.R;
import com.weldario.app.note.controller.PreviewPictureController;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.compoment.ValueAnimatorHelper;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.util.ShareContentUtils.ShareType;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

public class PreviewPictureActivity extends BaseActivity {

	public TextView tv_share_cancel;
	public TextView go_to_weixin;
	public TextView go_to_pengyouquan;
	public TextView go_to_sina;
	public TextView go_to_qq;
	public TextView go_to_qqzone;

	public TextView diary_save_pic;
	public TextView diary_share_pic;
	private RelativeLayout rl_share;
	private RelativeLayout rl_save;

	public DiaryViewer diary_preview_container;
	// save and bitmap processed by the handler
	private Bitmap picBitmap;

	private String mBaseTheme = "";
	private String mTemplateName = "";
	/**
	 * Set from the "tag" extra: "pic_save" shows only the save panel and "pic_share" only the
	 * share panel; any other value leaves both as the layout defines them.
	 */
	private String tag = "";
	/**
	 * Template names whose pages get the weighted layout; onCreate compares mTemplateName against
	 * each entry.
	 */
	private String[] templateNames = { "ShuiMoMeiHua" };

	public BaseDataInfo mDataInfo;
	/**
	 * Absolute path of the last written JPEG, set in saveBitmap and handed to the share helpers.
	 */
	private String path = "";

	/**
	 * LOAD_THEME_NAME makes the handler load the theme document; LOAD_PIC_SUCCESS makes it draw
	 * the viewer into picBitmap.
	 */
	private static final int LOAD_THEME_NAME = 12322;
	private static final int LOAD_PIC_SUCCESS = 12323;
	/**
	 * Set in onCreate together with mHtml and mFontface from the JsonDataInfo when the note is
	 * themed.
	 */
	public boolean isTheme = false;
	public String mHtml = "";
	public String mFontface = "";
	public ValueAnimatorHelper layoutPicShare;

	private int mDp = 0; // 画布左右边距

	/**
	 * Loads theme or template documents into diary_preview_container, so it is created only after
	 * initView has found that view.
	 */
	private WebViewLoadHelper webViewLoadHelper;

	/**
	 * Order matters: initData must run before layout selection because both read mDataInfo and
	 * mTemplateName. initView must run before setWebview and WebViewLoadHelper, which need the
	 * viewer.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(NightModeToggle.getCurrentSystemTheme());
		initData();
		int layout = R.layout.activity_preview_picture; // 默认的笔记图片预览界面
		// The themed check looks the note up again by id; a non-empty ntype on the stored note
		// selects the weighted layout.
		if (mDataInfo != null && mDataInfo.dataCategory.equals("1001")) {
			NoteDataInfo noteDataInfo = NoteManager.getNoteDataInfoById(mDataInfo.dataId);
			if (noteDataInfo != null && noteDataInfo.ntype != null && !noteDataInfo.ntype.isEmpty()) {// 如果是主题笔记
				layout = R.layout.activity_preview_picture_weight;
			}
		}
		for (String templateName : templateNames) {
			if (!templateName.isEmpty() && templateName.equals(mTemplateName)) { // 根据模板名字判断切换为不同的页面
				layout = R.layout.activity_preview_picture_weight;
			}
		}

		this.setContentView(layout); // 切换控件
		initView(); // 初始化控件
		if (mDp > 0) {
			setWebview(diary_preview_container, mDp);
		}
		webViewLoadHelper = new WebViewLoadHelper(this, diary_preview_container);
		baseController = new PreviewPictureController(this);
		// A second controller is built by reflection from the package name plus
		// ".controller.PreviewPictureController" and kept in otherControllers. For a package name
		// p the class looked up is p.controller.PreviewPictureController, and any failure to find
		// or construct it is only printed.
		String controllerName = PreviewPictureActivity.this.getPackageName();
		if (!controllerName.equals("")) {
			try {
				controllerName = controllerName + ".controller.PreviewPictureController";
				Class<?> cc = Class.forName(controllerName);
				Constructor<?> cons = cc.getConstructor(PreviewPictureActivity.class);
				BaseController bc = (BaseController) cons.newInstance(PreviewPictureActivity.this);
				otherControllers.add(bc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("pic_save".equals(tag)) {
			// 预览图片页面做其他处理
			rl_share.setVisibility(View.GONE);
			rl_save.setVisibility(View.VISIBLE);
		} else if ("pic_share".equals(tag)) {
			// 预览图片页面做其他处理
			rl_share.setVisibility(View.VISIBLE);
			rl_save.setVisibility(View.GONE);
		}

		// Loading starts only with data and a non-empty template name. A note whose ntype is set
		// and not "note" goes through initTheme and the handler; other notes, and categories other
		// than "1006", load the template directly.
		if (mDataInfo != null && !mTemplateName.isEmpty()) {
			if (mDataInfo.dataCategory.equals("1001")) {
				NoteDataInfo noteInfo = (NoteDataInfo) mDataInfo;
				if (noteInfo != null) {
					if (noteInfo.ntype != null && !noteInfo.ntype.isEmpty() && !noteInfo.ntype.equals("note")) {
						JsonDataInfo jsonDataInfo = new JsonDataInfo();
						jsonDataInfo.init(noteInfo);
						initTheme(jsonDataInfo.ntype, jsonDataInfo.templateName);
						mHtml = jsonDataInfo.dataContent;
						mFontface = jsonDataInfo.fontName;
						isTheme = true;
					} else {
						initTemplate();
					}
				}
			} else if (!mDataInfo.dataCategory.equals("1006")) {
				initTemplate();
			}
		}
	}

	/**
	 * 从本地或服务器加载笔记数据并开始处理笔记图片
	 */
	private void initTemplate() {
		webViewLoadHelper.loadLookNoteTemplateDoc((NoteDataInfo) mDataInfo, mTemplateName, true);
	}

	/**
	 * 初始化主题
	 * 
	 * @param ntype
	 * @param templateName
	 */
	private void initTheme(String ntype, String templateName) {
		// Stores the theme and template for the handler, which reads them when it processes
		// LOAD_THEME_NAME, so the load is deferred rather than done here.
		mBaseTheme = ntype;
		mTemplateName = templateName;
		sendMainHandlerMessage(LOAD_THEME_NAME, null);
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case LOAD_THEME_NAME:
			webViewLoadHelper.loadLookThemeDoc((NoteDataInfo) mDataInfo, mBaseTheme, mTemplateName, true);
			break;
		case LOAD_PIC_SUCCESS: // 加载笔记图片完成
			// Drawing into the bitmap happens here in the handler, not in the background task that
			// allocated it.
			Canvas canvas = new Canvas(picBitmap);
			CommLog.e("asd", "高度"+canvas.getMaximumBitmapHeight());
			diary_preview_container.draw(canvas);
			final ShareType type = (ShareType) msg.obj;
			// Holding the activity's lock keeps the synchronized recycle from running while
			// saveBitmap uses the bitmap.
			AsyncTaskUtils.execute(new Runnable() {

				@Override
				public void run() {
					synchronized (PreviewPictureActivity.this) {
						// picBitmap may have been recycled and nulled in between, for example by
						// onDestroy; then the too-big message is shown instead.
						if (picBitmap != null) {
							saveBitmap(picBitmap, type);
						} else {
							showToast(getResources().getString(R.string.too_big_not_save));
						}
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 调整子布局在屏幕的左右边距(这里是webview)
	 */
	private void setWebview(WebView view, int dp) {
		// Copies the current layout params into RelativeLayout params so only the margins change;
		// dp goes to setMargins as given, so 20 gives 20 pixels left and right.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
		lp.setMargins(dp, 0, dp, 0);
		view.setLayoutParams(lp);
	}

	/**
	 * 处理保存图片，异步
	 * 
	 * @param view
	 *            要保存的view控件
	 */
	private void markPicture(DiaryViewer view, final ShareType type) {
		if (view == null) {
			return;
		}
		try {
			// Size comes from getPageWidth and getPageHeight rather than the view's own width and
			// height.
			int width = view.getPageWidth();
			int height = view.getPageHeight();
			// A page with no measured size yields no bitmap and a failure message.
			if (width <= 0 || height <= 0) {
				showToast(getResources().getString(R.string.save_failure));
				return;
			}

			// RGB_565 takes 2 bytes per pixel, so a 1080 by 5000 page needs about 10.8 MB; an
			// OutOfMemoryError here ends in the too-big toast.
			picBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// The share type travels as msg.obj; null means save only, as saveBitmap handles it.
			sendMainHandlerMessage(LOAD_PIC_SUCCESS, type);
		} catch (OutOfMemoryError e) {
			showToast(getResources().getString(R.string.too_big_not_save));
		} catch (Exception e) {
			showToast(getResources().getString(R.string.save_failure));
			MobclickAgent.reportError(CommUtils.getContext(), "PreviewPicture:" + e.toString());
		}

	}

	/**
	 * Callable from any thread. Besides the toast it closes the progress dialog and releases the
	 * bitmap, so each failure path ends the capture.
	 */
	private void showToast(final String toastText) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(PreviewPictureActivity.this, toastText, Toast.LENGTH_SHORT).show();
				dismissLoadPicBitmapDialog();
				recycle();
				System.gc();
			}
		});
	}

	/**
	 * 初始化intent传递过来的数据
	 */
	private void initData() {
		// Missing extras leave mTemplateName and tag null and mDp at 0.
		mTemplateName = getIntent().getStringExtra("shareTemplate");
		mDataInfo = (BaseDataInfo) getIntent().getSerializableExtra("shareDataInfo");
		tag = getIntent().getStringExtra("tag");
		mDp = getIntent().getIntExtra("dp", 0);
	}

	private ProgressDialog mTaskDialog;

	/**
	 * 显示图片加载框
	 */
	private void showLoadPicBitmapDialog() {
		// Back cancels the dialog but does not stop the background capture; touches outside do not
		// cancel it.
		mTaskDialog = new ProgressDialog(this);
		mTaskDialog.setCancelable(true);
		mTaskDialog.setCanceledOnTouchOutside(false);
		mTaskDialog.setMessage(getResources().getString(R.string.pic_creating));
		mTaskDialog.show();
	}

	/**
	 * 关闭图片加载框
	 */
	private void dismissLoadPicBitmapDialog() {
		// Clearing the reference after dismissing makes repeated calls do nothing.
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
			mTaskDialog = null;
		}
	}

	// 初始化控件
	private void initView() {

		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		diary_save_pic = (TextView) findViewById(R.id.diary_save_pic);
		diary_share_pic = (TextView) findViewById(R.id.diary_share_pic);
		diary_preview_container = (DiaryViewer) findViewById(R.id.diary_preview_container);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreviewPictureActivity.this.finish();
			}
		});
		go_to_weixin = (TextView) findViewById(R.id.go_to_weixin);
		go_to_pengyouquan = (TextView) findViewById(R.id.go_to_pengyouquan);
		go_to_sina = (TextView) findViewById(R.id.go_to_sina);
		go_to_qq = (TextView) findViewById(R.id.go_to_qq);
		go_to_qqzone = (TextView) findViewById(R.id.go_to_qqzone);

		tv_share_cancel = (TextView) findViewById(R.id.tv_share_cancel);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_pic_share);
		View view = findViewById(R.id.view_bg);
		layoutPicShare = new ValueAnimatorHelper(layout, view);
	}

	/**
	 * （存图片）开始本地保存图片，异步执行
	 */
	public void savePicture(final ShareType type) {
		// The dialog is shown on the calling thread before the background work starts; a null type
		// only saves, a non-null type shares after saving.
		showLoadPicBitmapDialog();
		AsyncTaskUtils.execute(new Runnable() {
			public void run() {
				markPicture(diary_preview_container, type);
			}
		});
	}

	/**
	 * （分享图片）分享到微信、朋友圈、新浪、qq和qq空间
	 */
	public void sharePic(ShareType shareType) {
		if (!CommUtils.hasInternet()) {
			CommUtils.showToast(getResources().getString(R.string.share_need_net));
			return;
		}
		// A bitmap still held is shared at the current path without capturing again; otherwise a
		// full capture runs and shares once the file is written.
		if (picBitmap != null) {
			sharePicPlatform(shareType);
			return;
		}
		savePicture(shareType); // 分享图片的时候，自动再做一次保存操作后，调用分享本地图片的方法
	}

	/**
	 * 将加载好的图片保存到本地，如果分享为空，否则根据分享跳转
	 */
	private void saveBitmap(Bitmap b, final ShareType type) {
		// Runs on a background thread under the activity lock.
		if (!CommUtils.hasSDCard()) {
			showToast(getResources().getString(R.string.save_failure));
			return;
		}
		File picDir = new File(ResourceManager.YINJINOTE_PATH);
		if (!picDir.exists())
			picDir.mkdirs();
		// One file per data id, so id 42 gives yinji_42.jpeg; an earlier file for the same id is
		// deleted and replaced.
		File file = new File(picDir, "yinji_" + mDataInfo.dataId + ".jpeg");
		path = file.getAbsolutePath();
		FileOutputStream fos = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			// A failed delete or create is only printed; opening the stream below then decides
			// whether the save fails.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			if (fos != null) {
				fos.close();
			}
			dismissLoadPicBitmapDialog();

			// A null type is a plain save: the path is shown and the media scanner is told of the
			// file. Otherwise sharing continues on the UI thread with the path just set.
			if (type == null) {
				CommUtils.showToast(getResources().getString(R.string.saved_path, path));
				fileScan(path);// 通知新建图片路径
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						sharePicPlatform(type);
					}
				});
			}
			// The bitmap is released after each successful save, so a later sharePic captures
			// again.
			recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast(getResources().getString(R.string.save_failure));
		} catch (IOException e) {
			e.printStackTrace();
			showToast(getResources().getString(R.string.save_failure));
		}
	}

	/**
	 * 通过发送广播告诉手机，存入SD卡
	 * 
	 * @param file
	 *            图片文件路径
	 */
	public void fileScan(String file) {
		// Builds a file URI from the absolute path and broadcasts a media scan request for it.
		Uri data = Uri.parse("file://" + file);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}

	/**
	 * 根据传入的标识进行分享图片到指定item item是什么，微信、新浪等由ShareType对应
	 * 
	 * @param shareType
	 */
	private void sharePicPlatform(ShareType shareType) {
		// Each case logs the share with the user's login name and the data id, then calls the
		// matching helper. Most helpers get the saved file path; one case passes mDataInfo
		// instead.
		switch (shareType) {
		case WEIX:
			LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToWeixin");
			ShareContentUtils.sharePictoFriend(PreviewPictureActivity.this, true, path);
			break;
		case FRIEND:
			LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToTimeline");
			ShareContentUtils.sharePictoFriend(PreviewPictureActivity.this, false, path);
			break;
		case SINA:
			LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToWeibo");
			ShareContentUtils.shareContentToSINA(PreviewPictureActivity.this, mDataInfo, "from_pic");
			break;
		case QQ:
			LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToQQ");
			ShareContentUtils.shareImageToQQ(PreviewPictureActivity.this, path);
			break;
		case QZONE:
			LocalLogManager.getInstance().doLogShareMail(UserManager.getInstance().getUserInfo().loginname, mDataInfo.dataId, "PicToQZone");
			ShareContentUtils.shareImageToQZone(PreviewPictureActivity.this, path);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// A capture still running in the background afterwards finds picBitmap null and takes the
		// too-big branch.
		super.onDestroy();
		dismissLoadPicBitmapDialog();
		recycle();
	}

	// 释放内存
	private synchronized void recycle() {
		if (picBitmap != null && !picBitmap.isRecycled()) {
			picBitmap.recycle();
			picBitmap = null;
			System.gc();
		}
	}
}
