/*
 * Runs a three-page swipeable screen with a tab header, a sliding cursor image under the tabs, and
 * red-dot hints: the pages are activities, help, and the user's own feedback list. onCreate first
 * wires the header tabs and sizes the cursor, then inflates the three pages into the ViewPager,
 * and only then loads the hints and lists, because those steps need the views found earlier. The
 * activities and help pages are filled from an async system-push request; its reply goes through
 * the main handler and is split by tag into the two lists. Each group of hints is expired once,
 * the first time its page is shown. The praise button matches installed packages against a fixed
 * list of store packages and opens a dialog; each row there opens this app's market page in the
 * chosen store.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.FeedBackListAdapter2;
import com.weldario.mark.app.adapter.FeedBackSystemListAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.HintInfo;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.HintManager;
import com.weldario.mark.model.manager.SystemPushManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class OperatingCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Message codes for processMainHandleMessage: GET_FEED_LIST_OK rebuilds the feedback page from
	 * mFeedBackList, and GET_FEED_SYSTEM_LIST_OK_POINT carries the system push list in msg.obj.
	 */
	private static final int GET_FEED_LIST_OK = 89;
	private static final int GET_FEED_LIST_OK_POINT = 92;
	private static final int GET_FEED_SYSTEM_LIST_OK_POINT = 93;

	/**
	 * Static flag checked in onResume: when true, the screen jumps to the feedback page, reloads
	 * that page, and clears the flag.
	 */
	public static boolean should_load_data_again = false;

	private ViewPager viewPager;
	private List<View> viewList;
	private View feedback_activity;
	private View feedback_help;
	private View feedback_center;

	private RelativeLayout rl_text1;
	private RelativeLayout rl_text2;
	private RelativeLayout rl_text3;

	/**
	 * 意见反馈中心的线型动画
	 */
	private ImageView imageView;
	/**
	 * offset is the cursor's left margin inside one third of the screen, currIndex is the page the
	 * cursor currently sits under, and bmpW is the cursor bitmap's width in pixels.
	 */
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;

	/**
	 * listview控件
	 */
	private ListView lv_feed_back_list;
	private ListView lv_feed_back_system_list;
	private ListView lv_feed_back_system_help_list;

	/**
	 * 意见反馈红点
	 */
	private ImageView iv_feedback_red_point1;
	private ImageView iv_feedback_red_point2;
	private ImageView iv_feedback_red_point3;

	/**
	 * 意见反馈界面的红点信息
	 */
	private ArrayList<HintInfo> hintInfoFeedBackList;
	private ArrayList<HintInfo> hintInfoBusinessList;
	private ArrayList<HintInfo> hintInfoInformationList;

	private int activityCount = 0; // 官方活动的条数
	private int helpCount = 0; // 帮助的条数
	private int feedbackConut = 0; // 反馈条数

	/**
	 * 活动信息和帮助信息
	 */
	private List<DataInfo> activityFeedBackSystemList;
	private List<DataInfo> instructionFeedBackSystemList;

	private List<DataInfo> mFeedBackList;
	private List<DataInfo> mFeedBackSystemList;

	/**
	 * One guard per hint group, so each group is expired at most once per activity instance,
	 * however often its page is revisited.
	 */
	private boolean isSaved1 = false;
	private boolean isSaved2 = false;
	private boolean isSaved3 = false;

	/**
	 * 应用市场信息
	 */
	private PackageManager packageManager;

	/**
	 * Filled in onClick with the installed stores and then read by showAppSelectDialog and
	 * MyAdapter; each entry's versionName is overwritten with the store's display name.
	 */
	private ArrayList<PackageInfo> appList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operating_center);

		// These lists must exist before initFeedBackRedPoint and the page listener add to them or
		// read them; the calls below also run in a required order, because the page listener reads
		// offset and bmpW when it is constructed.
		hintInfoFeedBackList = new ArrayList<HintInfo>();
		hintInfoBusinessList = new ArrayList<HintInfo>();
		hintInfoInformationList = new ArrayList<HintInfo>();

		// 初始化头部点击效果，实现头部点击效果
		InitTextView();

		// 初始化头动画
		InitImageView();

		// 初始化ViewPager
		InitViewPager();

		// 初始化显示意见反馈界面的红点
		initFeedBackRedPoint();

	}

	/**
	 * Sorts the current hints into three groups by hintType and shows the dots for the help and
	 * feedback pages. It then starts the system-push request and fills the feedback page
	 * synchronously.
	 */
	private void initFeedBackRedPoint() {

		/**
		 * 读取意见反馈界面的小红点信息
		 */
		ArrayList<HintInfo> hintInfos = HintManager.getInstance().getNewHint(
				UserManager.getInstance().getUserInfo());

		// Hints whose type matches none of the three strings are dropped.
		for (HintInfo hintInfo : hintInfos) {

			if ("NewSystemFeedback".equals(hintInfo.hintType)) {

				hintInfoFeedBackList.add(hintInfo);

			} else if ("NewSystemBusiness".equals(hintInfo.hintType)) {

				hintInfoBusinessList.add(hintInfo);

			} else if ("NewSystemInformation".equals(hintInfo.hintType)) {

				hintInfoInformationList.add(hintInfo);
			}

		}

		// Page 0 is visible from the start, and the page listener is attached only after
		// setCurrentItem(0), so onPageSelected never runs for it; its business hints are expired
		// here instead.
		if (hintInfoBusinessList.size() > 0 && !isSaved1) {
			isSaved1 = true;
			HintManager.getInstance().expireHint(
					UserManager.getInstance().getUserInfo(),
					hintInfoBusinessList);
		}

		/**
		 * 系统信息
		 */
		iv_feedback_red_point2
				.setVisibility(hintInfoInformationList.size() > 0 ? View.VISIBLE
						: View.GONE);

		/**
		 * 意见反馈
		 */
		iv_feedback_red_point3
				.setVisibility(hintInfoFeedBackList.size() > 0 ? View.VISIBLE
						: View.GONE);

		// 获取活动信息
		SystemPushManager
				.asyncGetAllSystemPush(new SystemPushManager.ICallBackManager() {
					@Override
					public void onSuccess(Object... msg) {
						// The first result argument is forwarded to the main handler, so the two
						// system lists get their adapters in processMainHandleMessage.
						sendMainHandlerMessage(GET_FEED_SYSTEM_LIST_OK_POINT,
								msg[0]);
					}
				});

		/**
		 * 读取意见反馈列表
		 */
		mFeedBackList = FeedbackManager.getAllFeedback();
		// The feedback list is read directly, not through a callback, so the page is filled before
		// onCreate returns.
		FeedBackListAdapter2 adapter = new FeedBackListAdapter2(mFeedBackList,
				this);
		lv_feed_back_list.setAdapter(adapter);

	}

	/**
	 * 三大标签页的相关处理
	 */
	private void InitViewPager() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_feedback).setOnClickListener(this);
		findViewById(R.id.iv_praise).setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		// A negative top padding of 2 pixels pulls the pages up slightly under the header.
		viewPager.setPadding(0, -2, 0, 0);

		iv_feedback_red_point1 = (ImageView) findViewById(R.id.iv_feedback_red_point1);
		iv_feedback_red_point2 = (ImageView) findViewById(R.id.iv_feedback_red_point2);
		iv_feedback_red_point3 = (ImageView) findViewById(R.id.iv_feedback_red_point3);

		viewList = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();

		// 初始化意见反馈中心
		feedback_center = inflater.inflate(R.layout.feedback_center, null);
		lv_feed_back_list = (ListView) feedback_center
				.findViewById(R.id.lv_feed_back_list);

		// 初始化官方活动
		feedback_activity = inflater.inflate(R.layout.feedback_activity, null);
		lv_feed_back_system_list = (ListView) feedback_activity
				.findViewById(R.id.lv_feed_back_system_list);

		// 初始化产品帮助
		feedback_help = inflater.inflate(R.layout.feedback_help, null);
		lv_feed_back_system_help_list = (ListView) feedback_help
				.findViewById(R.id.lv_feed_back_system_help_list);

		// The order in which views are added fixes the page indexes (0 activities, 1 help, 2
		// feedback). These indexes must match the tab indexes in InitTextView, the cases in
		// onPageSelected, and setCurrentItem(2) in onResume.
		viewList.add(feedback_activity);
		viewList.add(feedback_help);
		viewList.add(feedback_center);

		MyViewPagerAdapter adapter = new MyViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * 动画线型初始化
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		// The whole bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.mipmap.feedback_center_cursor).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the cursor in the first third of the screen; for example, a 1080 px screen and a
		// 60 px bitmap give (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * 初始化头部
	 */
	private void InitTextView() {
		rl_text1 = (RelativeLayout) findViewById(R.id.rl_text1);
		rl_text2 = (RelativeLayout) findViewById(R.id.rl_text2);
		rl_text3 = (RelativeLayout) findViewById(R.id.rl_text3);

		rl_text1.setOnClickListener(new MyOnClickListener(0));
		rl_text2.setOnClickListener(new MyOnClickListener(1));
		rl_text3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 监听viewpager变化的listener
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance the cursor moves per page, roughly one third of the screen; with the numbers
		 * above it is 150 * 2 + 60 = 360. It is computed once at construction, so InitImageView
		 * must already have run.
		 */
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the old page's position to the new one; going from page 0 to page 2 with
			// one = 360 moves 0 to 720. setFillAfter keeps the cursor at the end point, because
			// the image matrix itself still holds only the initial offset.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);

			// Each page clears its own dot and expires its hint group the first time it is
			// selected.
			switch (arg0) {
			case 0:

				// 官方进入的情况
				if (hintInfoBusinessList.size() > 0 && !isSaved1) {
					isSaved1 = true;
					HintManager.getInstance().expireHint(
							UserManager.getInstance().getUserInfo(),
							hintInfoBusinessList);
				}

				break;

			case 1:
				iv_feedback_red_point2.setVisibility(View.GONE);
				// 系统进入的情况
				if (hintInfoInformationList.size() > 0 && !isSaved2) {
					isSaved2 = true;
					HintManager.getInstance().expireHint(
							UserManager.getInstance().getUserInfo(),
							hintInfoInformationList);
				}

				break;

			case 2:
				iv_feedback_red_point3.setVisibility(View.GONE);
				// 点击意见反馈
				if (hintInfoFeedBackList.size() > 0 && !isSaved3) {
					isSaved3 = true;
					HintManager.getInstance().expireHint(
							UserManager.getInstance().getUserInfo(),
							hintInfoFeedBackList);
				}

				break;

			default:
				break;

			}

		}
	}

	/**
	 * ViewPager的适配器
	 * 
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		/**
		 * Holds the three pre-inflated pages; instantiateItem returns the view itself as the page
		 * key, so isViewFromObject can compare by identity.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(mListViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

	}

	/**
	 * 头标点击监听 3
	 * 
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index that this tab selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {

		// mFeedBackList has already been reloaded in onResume; this case only rebuilds the adapter
		// from it.
		case GET_FEED_LIST_OK:

			FeedBackListAdapter2 adapter1 = new FeedBackListAdapter2(
					mFeedBackList, this);
			lv_feed_back_list.setAdapter(adapter1);

			break;

		case GET_FEED_SYSTEM_LIST_OK_POINT:

			// Unchecked cast of the push result; a null result leaves both system pages unchanged.
			mFeedBackSystemList = (ArrayList<DataInfo>) msg.obj;

			if (mFeedBackSystemList != null) {

				activityFeedBackSystemList = new ArrayList<DataInfo>();
				instructionFeedBackSystemList = new ArrayList<DataInfo>();

				// An item carrying both tags is added to both lists, and a repeated tag adds the
				// item twice to the same list.
				for (DataInfo dataInfo : mFeedBackSystemList) {

					for (String tag : dataInfo.dataTags) {
						if ("官方活动".equals(tag)) {

							activityFeedBackSystemList.add(dataInfo);

						} else if ("产品说明".equals(tag)) {
							instructionFeedBackSystemList.add(dataInfo);
						}
					}

				}

				if (activityFeedBackSystemList != null) {

					FeedBackSystemListAdapter adapter = new FeedBackSystemListAdapter(
							activityFeedBackSystemList, this);
					lv_feed_back_system_list.setAdapter(adapter);
				}

				if (instructionFeedBackSystemList != null) {
					
					FeedBackSystemListAdapter adapter = new FeedBackSystemListAdapter(
							instructionFeedBackSystemList, this);
					lv_feed_back_system_help_list.setAdapter(adapter);
				}

			}

			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_praise:
			// Parallel arrays: appNames[i] is the display name for appPackageNames[i], so both
			// must keep the same length and order.
			String[] appPackageNames = { "com.xiaomi.mitunes",
					"com.qihoo.appstore", "com.sogou.androidtool",
					"com.wandoujia.phoenix2", "com.hiapk.marketpho",
					"cn.goapk.market", "com.yingyonghui.market",
					"com.tencent.android.qqdownloader", "com.baidu.appsearch",
					"com.bbk.appstore", "com.lenovo.magicplus",
					"com.sec.android.app.samsungapps", "com.meizu.mstore",
					"com.mumayi.market.ui", "com.mappn.gfan",
					"com.android.vending", "com.lenovo.leos.appstore",
					"com.huawei.appmarket" };

			String[] appNames = { "小米应用商店", "360手机助手", "搜狗手机助手",
					"豌豆荚", "安卓市场", "安智市场", "应用汇", "腾讯应用宝", "百度手机助手",
					"vivo应用商店", "乐助手", "三星应用商店", "魅族应用商店", "木蚂蚁市场", "机锋应用市场",
					"Google Play商店", "应用中心", "华为应用市场" };

			appList = new ArrayList<PackageInfo>();
			packageManager = getPackageManager();

			// Flag 0 asks only for basic package data; the icon is later loaded from
			// applicationInfo.
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

			// The outer loop runs over the known stores, so the dialog lists stores in this
			// array's order, not in install order.
			for (int i = 0; i < appPackageNames.length; i++) {
				if (pinfo != null) {
					for (int j = 0; j < pinfo.size(); j++) {
						String pn = pinfo.get(j).packageName;

						if ((appPackageNames[i]).equals(pn)) {

							PackageInfo packageInfo = pinfo.get(j);
							// versionName is reused to hold the display name; MyAdapter shows it
							// and its click handler branches on it.
							packageInfo.versionName = appNames[i];
							appList.add(packageInfo);

						}
					}
				}
			}

			// With no matching store installed, only a toast is shown.
			if (appList != null && appList.size() > 0) {
				showAppSelectDialog();
			} else {
				// 没有检测到应用
				CommUtils.showToast("没有检测到应用市场");
			}
			break;
		case R.id.iv_feedback:
			startDataActivity(FeedBackAddActivity.class);
			break;

		}

	}

	/**
	 * Builds the store-picker dialog from appList, so onClick must fill that list first.
	 */
	private void showAppSelectDialog() {
		View view = View.inflate(this, R.layout.operating_app_select_dialog,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择应用市场");

		ListView lv_app_select_list = (ListView) view
				.findViewById(R.id.lv_app_select_list);
		lv_app_select_list.measure(0, 0);

		lv_app_select_list.setPadding(0, -1, 0, 0);

		MyAdapter myAdapter = new MyAdapter(this, appList);

		lv_app_select_list.setAdapter(myAdapter);

		builder.setView(view);

		builder.create().show();
	}

	/**
	 * 获取应用市场对话框的Adapter
	 * 
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * The constructor casts its context to this activity, so any other context type throws
		 * ClassCastException.
		 */
		private ArrayList<PackageInfo> mList;
		private OperatingCenterActivity mContext;

		public MyAdapter(Context context, ArrayList<PackageInfo> list) {
			this.mList = list;
			this.mContext = (OperatingCenterActivity) context;
		}

		@Override
		public int getCount() {

			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {

			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reads mList directly, even though getCount and getItem guard against a null list.
			final PackageInfo packageInfo = mList.get(position);

			ViewHolder viewHolder;

			// A recycled row keeps its ViewHolder in the tag, which saves the findViewById
			// lookups.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {

				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_app_select_dialog_list, null, false);

				viewHolder.tv_app_name = (TextView) convertView
						.findViewById(R.id.tv_app_name);
				viewHolder.iv_app_icon = (ImageView) convertView
						.findViewById(R.id.iv_app_icon);
				viewHolder.v_item_head = (View) convertView
						.findViewById(R.id.v_item_head);

				convertView.setTag(viewHolder);
			}

			// The first row hides its head view; every other row shows it, because rows are
			// recycled.
			if (position == 0) {
				viewHolder.v_item_head.setVisibility(View.GONE);
			} else {
				viewHolder.v_item_head.setVisibility(View.VISIBLE);
			}

			// Uses the activity's packageManager field, which onClick sets before the dialog is
			// shown.
			viewHolder.iv_app_icon.setImageDrawable(packageInfo.applicationInfo
					.loadIcon(packageManager));

			viewHolder.tv_app_name.setText(packageInfo.versionName);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// For two display names, the intent gets no target package, so the system
					// chooses which app handles the market link. All other stores get setPackage,
					// so the link opens in that store.
					if ("小米应用商店".equals(packageInfo.versionName)) {
						Uri uri = Uri
								.parse("market://details?id=com.weldario.mark.app");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if ("三星应用商店".equals(packageInfo.versionName)) {
						final Uri marketUri = Uri
								.parse("market://details?id=com.weldario.mark.app");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(marketIntent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri
								.parse("market://details?id=com.weldario.mark.app");
						intent.setData(uri);
						intent.setPackage(packageInfo.packageName);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the row's child views for reuse through the row tag.
	 */
	private class ViewHolder {
		ImageView iv_app_icon;
		TextView tv_app_name;
		TextView tv_item_from;
		View v_item_head;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (should_load_data_again) {
			viewPager.setCurrentItem(2);
			// Negating a true flag sets it to false, so the reload runs once for each time the
			// flag is set.
			should_load_data_again = !should_load_data_again;
			mFeedBackList = FeedbackManager.getAllFeedback();
			sendMainHandlerMessage(GET_FEED_LIST_OK, null);
		}

	}

}
