/*
 * Fills the full-size photo viewer from the activity's DataInfo and reacts to its buttons.
 * initView binds the text views, the content and the tags, then calls initData. initData loads the
 * composed picture from its file path, keeps the loaded Bitmap in dataInfo.composeBitmap and
 * writes the date, lunar date, weekday, time and address header. Clicks become main-handler
 * messages; SHARE is handled here by checking the network and the user before a share popup opens.
 * composeBitmap is state shared by several methods: the height change reads it and onDestroy
 * recycles it.
 */
package com.weldario.mark.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.compoment.ShareContentUtils;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class PhotoViewController extends BaseController {

	/**
	 * Handler code that resizes the picture view to the aspect ratio of the loaded bitmap.
	 */
	private static final int WHAT_CHANGE_HEIGHT = 0x123;

	private PhotoViewActivity activity;
	ImageView iv_main_list_pic_big;
	TextView tv_item_year_nongli, tv_item_week_time,tv_item_address, tv_item_date;
	DiaryTagView tv_tagView;

	public PhotoViewController(BaseActivity act) {
		super(act);
	}

	@Override
	public void onClick(View v) {
		int what = -1;
		switch(v.getId()){
			case R.id.iv_back:
				what = PhotoViewActivity.BACK;
				break;
			case R.id.iv_big_pic_share:
				what = PhotoViewActivity.SHARE;
				// The share button also records an analytics event before its message is sent.
				MobclickAgent.onEvent(activity, "点击相册分享");
				break;
			case R.id.iv_big_pic_edit:
				what = PhotoViewActivity.EDIT;
				break;
		}
		sendMainHandlerMessage(what, null);
	}

	@Override
	protected void initView() {
		// Cast once, so the rest of the controller can reach PhotoViewActivity fields such as
		// dataInfo and tagView.
		activity = (PhotoViewActivity) currAct;
		tv_item_year_nongli = (TextView) activity.findViewById(R.id.tv_item_year_nongli);
		tv_item_week_time = (TextView) activity.findViewById(R.id.tv_item_week_time);
		tv_item_address = (TextView) activity.findViewById(R.id.tv_item_address);
		tv_item_date = (TextView) activity.findViewById(R.id.tv_item_date);
		iv_main_list_pic_big = (ImageView) activity.findViewById(R.id.iv_main_list_pic_big);

		ScreenUtils.getScreenHeight(activity);


		TextView photo_content_tv = (TextView) activity.findViewById(R.id.act_photo_content_tv);

		photo_content_tv.setText(activity.dataInfo.fullContent);

		//设置标签类型为展示
		activity.tagView.setCurrType(DiaryTagView.TYPE_SHOW);
		activity.tagView.setTagNames(activity.dataInfo.dataTags);

		// initData runs last because it writes into the text views looked up above.
		initData();
	}

	@Override
	protected void initData() {

		String picPath = activity.dataInfo.metaDataPictureInfo.comPicturePath;
		// String concatenation turns the location object into display text.
		String address = "" + activity.dataInfo.metaDataPictureInfo.gpsLocationInfo;
		long createTimeL= activity.dataInfo.createTime;


		// The picture is a local file, so its path gets the file scheme the image loader uses for
		// disk images.
		ImageLoader.getInstance().displayImage("file://" + picPath,
				iv_main_list_pic_big,
				AppApplication.getInstance().getOptions(), new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// Kept on the DataInfo so that changImageViewHeight can size the view from it and
				// onDestroy can recycle it.
				activity.dataInfo.composeBitmap = bitmap;
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});



		//写上拍摄时间信息
		adaptPicHeadByCreateTime(createTimeL, address);//地址信息

		// Tags are shown only when the entry has at least one; an empty list hides the tag view.
		if (activity.dataInfo.dataTags.size() > 0) {
			activity.tagView.setVisibility(View.VISIBLE);
			activity.tagView.setTagNames(activity.dataInfo.dataTags);
		} else {
			activity.tagView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the view's height so the picture keeps its aspect ratio at the view's current width.
	 * The view must sit inside a RelativeLayout, because new RelativeLayout params replace its
	 * own.
	 */
	private void changImageViewHeight(View view, Bitmap bitmap) {

		CommLog.e("height", " 原始 bitmap height = " + bitmap.getHeight());

		BitmapDrawable bd = new BitmapDrawable(bitmap);
		//获取比例
		int height = (int) (((float)view.getWidth() / bd.getMinimumWidth() * bd.getMinimumHeight()));

		CommLog.e("height", "更改后 height = " + height);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(params);
	}

	@Override
	protected void initEventListener() {
		activity.iv_back.setOnClickListener(this);
		activity.iv_big_pic_edit.setOnClickListener(this);
		activity.iv_big_pic_share.setOnClickListener(this);
	}

	/**
	 * 根据拍摄时间和地理信息 调整大图顶部日期
	 * */
	private void adaptPicHeadByCreateTime(long createTimeL, String address){
		// The fixed pattern yyyy/MM/dd HH:mm makes the indexes below line up. Splitting on the
		// space gives the date and the time, and splitting the date on / gives year, month and
		// day.
		String year_date_time = CommUtils.paserTimeToYMD(createTimeL, "yyyy/MM/dd HH:mm");
		String year_date = year_date_time.split(" ")[0]; //获取公历时间
		String detail_time = year_date_time.split(" ")[1];

		String[] year_date_array = year_date.split("/");
		String year = year_date_array[0];
		String month = year_date_array[1];
		String day = year_date_array[2];

		// Integer.valueOf turns zero-padded parts such as 03 into 3 for the lunar lookup. The
		// padded strings are kept for display.
		String nongli = ChineseDateUtil.oneDay(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
		//求星期几
		String time_week = CommUtils.getWeekOfDate(createTimeL);


		tv_item_year_nongli.setText(year + " " + nongli);
		tv_item_date.setText(month+"/"+day);
		tv_item_week_time.setText(time_week + " " + detail_time);
		tv_item_address.setText(address);
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);

		switch(msg.what){
			case PhotoViewActivity.SHARE:
				// Sharing needs a network first; without one, only a toast is shown.
				if (CommUtils.isNetAvailable(activity)) {
					// 用户没有登陆无法进行分享
					boolean isDevUser = UserManager.isDidUser(CommUtils
							.getPreference("username"));
					// A true result from UserManager.isDidUser for the stored username blocks
					// sharing with a not-logged-in toast.
					if (isDevUser) {
						activity.toast(R.string.no_login_no_share);
					} else {
						openShareDialog();
					}
				} else {
					activity.toast(R.string.no_net_no_share);
				}
				break;
			case WHAT_CHANGE_HEIGHT:
				//设置图像的高度
				changImageViewHeight(iv_main_list_pic_big, activity.dataInfo.composeBitmap);
				break;
		}
	}

	PopupWindow pop;
	/**
	 * 打开分享的dialog
	 * */
	private void openShareDialog(){
		// The popup is anchored on ll_parent_view. Its listener reads pop, which is the field this
		// call's result is stored in.
		pop = ShareContentUtils.showContentShareWindow(true, activity, activity
				.findViewById(R.id.ll_parent_view), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the popup before either share starts.
				if (pop != null) {
					pop.dismiss();
				}
				switch (v.getId()) {
					case R.id.tv_catt_weix_share:
						// Both share types send the whole entry with the same source tag,
						// from_photo_view.
						ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.WEIX,
								activity.dataInfo, "from_photo_view");
						break;
					case R.id.tv_catt_friend_share:
						ShareContentUtils.ShareContent(activity, ShareContentUtils.ShareType.FRIEND,
								activity.dataInfo, "from_photo_view");
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * activity onDestroy事件
	 * */
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommLog.e("wjk", "大图浏览结束，释放Bitmap");
		// A missing or already recycled bitmap is left alone. After recycling, the field is set to
		// null, so later reads find no bitmap instead of a recycled one.
		if (activity.dataInfo.composeBitmap != null && !activity.dataInfo.composeBitmap.isRecycled()) {
			activity.dataInfo.composeBitmap.recycle();
			activity.dataInfo.composeBitmap = null;
			System.gc();
		}
	}

}
