/*
 * Builds and drives the account screen of an AccountActivity/AccountFragment pair: four fixed
 * 4-column grids of menu entries, the profile and logout views, and several dialogs. Every grid
 * tap arrives as a string tag, is moved onto the UI thread by changeThread and is dispatched by
 * executeClick, which mostly checks login and network state before starting another activity.
 * Plain view clicks, including buttons inside the share and bind dialogs, all come back to the
 * single onClick because this controller is their listener. initData must run before
 * initEventListener, since the listeners are attached to adapters that initData creates.
 */
package com.weldario.app.unit.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.AboutUsActivity;
import com.weldario.app.unit.activity.AccountActivity;
import com.weldario.app.unit.activity.BindingPhoneActivity;
import com.weldario.app.unit.activity.CollectionAssistantActivity;
import com.weldario.app.unit.activity.DefaultSettingActivity;
import com.weldario.app.unit.activity.DownloadManagementActivity;
import com.weldario.app.unit.activity.FeedBackActivity;
import com.weldario.app.unit.activity.GestureManageActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.MainStyleSetupActivity;
import com.weldario.app.unit.activity.NotebookPasswordActivity;
import com.weldario.app.unit.activity.PluginManagerActivity;
import com.weldario.app.unit.activity.RecycleBinActivity;
import com.weldario.app.unit.activity.RemindWriteActivity;
import com.weldario.app.unit.activity.SetDefaultNotebookActivity;
import com.weldario.app.unit.activity.SetNotebookPasswordActivity;
import com.weldario.app.unit.activity.SettingsActivity;
import com.weldario.app.unit.activity.SpaceSizeActivity;
import com.weldario.app.unit.activity.UserInfoActivity;
import com.weldario.app.unit.activity.WaterMarkActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.adapter.AccountAdapter;
import com.weldario.app.unit.compoment.JudgementLanguages;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.fragment.AccountFragment;
import com.weldario.app.unit.util.ShareContentUtils;
import com.weldario.app.unit.util.ShareContentUtils.ShareType;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Controller tied to one AccountActivity and one AccountFragment; it writes the adapters straight
 * into public fields of the fragment rather than keeping its own copies.
 */
public class AccountFragmentController extends BaseController {
	private AccountActivity activity;
	private AccountFragment mFragment;
	/**
	 * Share dialog currently on screen, or null once dismissSharemyDialog has closed it; onResume
	 * relies on this to close a dialog left open by a share round trip.
	 */
	private Dialog myDialog;
	/**
	 * Holds only the last grid manager built in initData; the four grids each keep their own
	 * instance.
	 */
	private NoScrollLayoutManager mLayoutManager;
	/**
	 * Latest bind-check dialog; replaced on each showCheckBindDialog call, so the bind buttons
	 * dismiss only the most recent one.
	 */
	private AlertDialog mCheckBindDialog;//检查绑定对话框


	public AccountFragmentController(BaseFragmentActivity act,
			BaseFragment fragment, View container) {
		super(act, fragment, container);

	}

	@Override
	protected void initView() {
		// Casts assume the controller is always created for an AccountActivity hosting an
		// AccountFragment; any other host throws ClassCastException here.
		activity = (AccountActivity) currFragAct;
		mFragment = (AccountFragment) currFrag;
		initData();
	}

	@Override
	protected void initData() {
		mLayoutManager = new NoScrollLayoutManager(activity, 4);
		// Inner grids never scroll on their own, so vertical drags reach the enclosing
		// mScrollView, which scrolls the whole page.
		mLayoutManager.setScrollEnabled(false);// 禁止滑动RecyclerView
		mFragment.partOneAdapter = new AccountAdapter(activity);
		mFragment.partOneAdapter.setList(mFragment.partFirstItemList);
		mFragment.rv_part_one_container.setHasFixedSize(true);// 不随着adapter中数据的改变而改变
		mFragment.rv_part_one_container.setLayoutManager(mLayoutManager);
		mFragment.rv_part_one_container
				.setAdapter(mFragment.partOneAdapter);

		mLayoutManager = new NoScrollLayoutManager(activity, 4);
		mLayoutManager.setScrollEnabled(false);// 禁止滑动RecyclerView
		mFragment.partTwoAdapter = new AccountAdapter(activity);
		mFragment.partTwoAdapter.setList(mFragment.partSecondItemList);
		mFragment.rv_part_two_container.setHasFixedSize(true);// 不随着adapter中数据的改变而改变
		mFragment.rv_part_two_container.setLayoutManager(mLayoutManager);
		mFragment.rv_part_two_container
				.setAdapter(mFragment.partTwoAdapter);

		mLayoutManager = new NoScrollLayoutManager(activity, 4);
		mLayoutManager.setScrollEnabled(false);// 禁止滑动RecyclerView
		mFragment.partThirdAdapter = new AccountAdapter(activity);
		mFragment.partThirdAdapter.setList(mFragment.partThirdItemList);
		mFragment.rv_part_third.setHasFixedSize(true);// 不随着adapter中数据的改变而改变
		mFragment.rv_part_third.setLayoutManager(mLayoutManager);
		mFragment.rv_part_third.setAdapter(mFragment.partThirdAdapter);

		mLayoutManager = new NoScrollLayoutManager(activity, 4);
		mLayoutManager.setScrollEnabled(false);// 禁止滑动RecyclerView
		mFragment.partFourthAdapter = new AccountAdapter(activity);
		mFragment.partFourthAdapter.setList(mFragment.partFourthItemList);
		mFragment.rv_part_fourth.setHasFixedSize(true);// 不随着adapter中数据的改变而改变
		mFragment.rv_part_fourth.setLayoutManager(mLayoutManager);
		mFragment.rv_part_fourth.setAdapter(mFragment.partFourthAdapter);
		// After four grids are laid out inside the scroll view it may sit below the top; this
		// returns it to the first row.
		mFragment.mScrollView.smoothScrollTo(0, 0);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from a share target leaves the share dialog open, because picking a platform
		// does not close it; it is dismissed here instead.
		dismissSharemyDialog();
	}

	@Override
	protected void initEventListener() {
		// The controller itself is the click listener, so all of these views end up in onClick and
		// are told apart by view id.
		mFragment.ll_profile.setOnClickListener(this);
		mFragment.iv_back.setOnClickListener(this);
		mFragment.left_menu_part_one.setOnClickListener(this);	
		mFragment.tv_logout.setOnClickListener(this);
		// The four section adapters report taps as string tags that all go to executeClick; the
		// adapters must already exist, which initData guarantees.
		mFragment.partOneAdapter
				.setOnItemListener(new AccountAdapter.ItemListener() {

					@Override
					public void onClick(View view, String tag) {
						changeThread(tag);
					}
				});
		mFragment.partTwoAdapter
				.setOnItemListener(new AccountAdapter.ItemListener() {

					@Override
					public void onClick(View view, String tag) {
						changeThread(tag);
					}
				});
		mFragment.partThirdAdapter
				.setOnItemListener(new AccountAdapter.ItemListener() {

					@Override
					public void onClick(View view, String tag) {
						changeThread(tag);
					}
				});

		mFragment.partFourthAdapter
				.setOnItemListener(new AccountAdapter.ItemListener() {

					@Override
					public void onClick(View view, String tag) {
						changeThread(tag);
					}
				});
		mFragment.iv_integration.setOnClickListener(this);
		mFragment.iv_traffic_statistics.setOnClickListener(this);
		mFragment.ll_ad.setOnClickListener(this);
	}

	/**
	 * runOnUiThread runs the click at once when already on the UI thread and otherwise posts it,
	 * so executeClick can always touch views and start activities.
	 */
	private void changeThread(final String tag) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				executeClick(tag);
			}

		});
	}

	/**
	 * Maps a menu tag to its action; unknown tags, and "message", do nothing. Many branches treat
	 * the user as logged out when there is no UserInfo or when its userid equals the device id,
	 * showing a toast and returning without starting anything.
	 */
	public void executeClick(String tag) {
		switch (tag) {
		case "settings":
			Intent settings = new Intent(activity, SettingsActivity.class);
			activity.startActivity(settings);
			break;
		case "message":
			
			break;
		case "favorite":
			UserInfo userInfo = UserManager.getInstance().getUserInfo();
			// Same login rule as the other branches, but this one uses a toast text of its own.
			if (userInfo == null || userInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, activity.getResources().getString(R.string.assistant_no_login_notices));
				return;
			}
			Intent assistant = new Intent(activity,
					CollectionAssistantActivity.class);
			activity.startActivity(assistant);
			break;
		case "recycleBin":
			Intent recycleBin = new Intent(activity, RecycleBinActivity.class);
			activity.startActivity(recycleBin);
			break;
		case "softwarePassword":
			UserInfo passwordUserInfo = UserManager.getInstance().getUserInfo();
			if (passwordUserInfo == null || passwordUserInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent softwarePassword = new Intent(activity,
					GestureManageActivity.class);
			activity.startActivity(softwarePassword);
			break;
		case "notebookPassword":
			UserInfo Info = UserManager.getInstance().getUserInfo();
			if (Info == null || Info.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent notebookPassword;
			// With a password already set, the password screen opens with type 3 and a channel
			// marking the account page as the caller; without one, the setup screen opens with no
			// extras.
			if (NotebookManager.isPasswordSet()) { // 密码已经设置
				notebookPassword = new Intent(activity,
						SetNotebookPasswordActivity.class);
				notebookPassword.putExtra("type", 3);
				notebookPassword.putExtra("channel", "fromAccount");
			} else { // 密码未设置
				notebookPassword = new Intent(activity,
						NotebookPasswordActivity.class);
			}
			activity.startActivity(notebookPassword);
			break;
		case "palaces":
			// The style screen reads the calling activity from this static field, so it is
			// assigned before the activity starts.
			MainStyleSetupActivity.activity = activity;
			Intent intent = new Intent(activity, MainStyleSetupActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			break;
		case "editorSetup":
			// The analytics event is recorded before the login check, so clicks from logged-out
			// users are counted too.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "我");
			MobclickAgent.onEvent(activity, "点击笔记默认设置", param);
			UserInfo editorSetUserInfo = UserManager.getInstance().getUserInfo();
			if (editorSetUserInfo == null || editorSetUserInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent editorSetup = new Intent(activity,
					DefaultSettingActivity.class);
			editorSetup.putExtra("theme",
					NightModeToggle.getCurrentSystemTheme());
			// editorSetup and diaryEditorSetup open the same DefaultSettingActivity with the
			// current system theme and differ only in this flag: false here, true for the diary
			// branch.
			editorSetup.putExtra("isTheme", false);
			activity.startActivity(editorSetup);
			break;
		case "diaryEditorSetup":
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "我");
			MobclickAgent.onEvent(activity, "点击日记默认设置", params);
			UserInfo diaryEditorSetup = UserManager.getInstance().getUserInfo();
			if (diaryEditorSetup == null || diaryEditorSetup.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent editorSetups = new Intent(activity,
					DefaultSettingActivity.class);
			editorSetups.putExtra("theme",
					NightModeToggle.getCurrentSystemTheme());
			editorSetups.putExtra("isTheme", true);
			activity.startActivity(editorSetups);
			break;
		case "notebookSetup":
			UserInfo notebookSetupInfo = UserManager.getInstance().getUserInfo();
			if (notebookSetupInfo == null || notebookSetupInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent notebookSetup = new Intent(activity,
					SetDefaultNotebookActivity.class);
			activity.startActivity(notebookSetup);
			break;
		case "nightStyle":
			// Flips the night mode state and applies the matching theme to the activity; all four
			// adapters are then refreshed so their items redraw with the new colours, and the
			// application-wide flag records that the mode changed.
			if (NightModeToggle.getState()) {
				NightModeToggle.switchOff();
				activity.setTheme(R.style.SkyDayDefault);
				activity.changeToDay();
			} else {
				NightModeToggle.switchOn();
				activity.setTheme(R.style.SkyNightDefault);
				activity.changeToNight();
			}
			mFragment.partOneAdapter.notifyDataSetChanged();
			mFragment.partTwoAdapter.notifyDataSetChanged();
			mFragment.partThirdAdapter.notifyDataSetChanged();
			mFragment.partFourthAdapter.notifyDataSetChanged();
			YinjiApplication.isModeChanged = true;
			activity.nightSwitchAnim();
			mFragment.updateTheme();
			break;
		case "downloadManager":
			Intent downloadManager = new Intent(activity,
					DownloadManagementActivity.class);
			activity.startActivity(downloadManager);
			break;
		case "pluginManager":
			Intent pluginManager = new Intent(activity,
					PluginManagerActivity.class);
			activity.startActivity(pluginManager);
			break;
		case "batchesExport":
			MobclickAgent.onEvent(activity, "点击批量导出按钮");
			mFragment.exportNoteUtils.showExportDialog();
			break;
		case "spaceSize":
			UserInfo spaceSizeInfo = UserManager.getInstance().getUserInfo();
			if (spaceSizeInfo == null || spaceSizeInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			// spaceSize, remindWrite, scoopBottle, myMessages and taskCenter also need a
			// connection; the login check comes first, so a logged-out user offline sees only the
			// login toast.
			if (!CommUtils.hasInternet()) {
				ToastUtil.makeText(activity,
						R.string.used_it_after_have_net);
				return;
			}
			Intent spaceSize = new Intent(activity, SpaceSizeActivity.class);
			activity.startActivity(spaceSize);
			break;
		case "waterMark":
			UserInfo waterMarkInfo = UserManager.getInstance().getUserInfo();
			if (waterMarkInfo == null || waterMarkInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			Intent waterMark = new Intent(activity, WaterMarkActivity.class);
			activity.startActivity(waterMark);
			break;
		case "remindWrite":
			UserInfo remindWriteInfo = UserManager.getInstance().getUserInfo();
			if (remindWriteInfo == null || remindWriteInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			if (!CommUtils.hasInternet()) {
				ToastUtil.makeText(activity,R.string.used_it_after_have_net);
				return;
			}
			Intent remindWrite = new Intent(activity, RemindWriteActivity.class);
			activity.startActivity(remindWrite);
			break;
		case "scoopBottle":
			UserInfo scoopBottleInfo = UserManager.getInstance().getUserInfo();
			if (scoopBottleInfo == null || scoopBottleInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			if (!CommUtils.hasInternet()) {
				ToastUtil.makeText(activity,
						R.string.used_it_after_have_net);
				return;
			}
			Intent scoopBottle = new Intent(activity, WebViewActivity.class);
			scoopBottle.putExtra("dataUrl", NetManager.pageUrl("bottle_share/index.php"));
			scoopBottle.putExtra(
					"dataTitle",
					activity.getResources().getString(
							R.string.title_scoop_bottle));
			scoopBottle.setPackage(activity.getPackageName());
			activity.startActivity(scoopBottle);
			break;
		case "myMessages":
			UserInfo myInfo = UserManager.getInstance().getUserInfo();
			if (myInfo == null || myInfo.userid.equals(CommUtils.getDeviceId())) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			if (!CommUtils.hasInternet()) {
				ToastUtil.makeText(activity,R.string.used_it_after_have_net);
				return;
			}
			Intent myMessages = new Intent();
			// Started by action name rather than class; setPackage limits matching to activities
			// of this same app.
			myMessages.setAction("com.weldario.app.MESSAGES");
			myMessages.setPackage(activity.getPackageName());
			activity.startActivity(myMessages);
			break;
		case "upgrade":
			Uri uris = null;
			try {
				// Opens the app store page for a fixed package id; with no app able to handle a
				// market: link, the exception is only printed and nothing is shown to the user.
				uris = Uri.parse("market://details?id=" + "com.weldario.mark.app");
				Intent intents = new Intent(Intent.ACTION_VIEW, uris);
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intents);

			} catch (ActivityNotFoundException a) {
				a.printStackTrace();
			}
			break;
		case "feedback":
			Intent feedback = new Intent(activity, FeedBackActivity.class);
			activity.startActivity(feedback);
			break;
		case "helper":
			Intent helpMe = new Intent(activity, WebViewActivity.class);
			helpMe.putExtra(
					"dataUrl",
					JudgementLanguages.getInstance().getH5Base()
							+ "special/native/");
			activity.startActivity(helpMe);
			break;
		case "activities":
			Intent activities = new Intent(activity, WebViewActivity.class);
			activities.putExtra(
					"dataUrl",
					JudgementLanguages.getInstance().getH5Base()
							+ "special/native/event");
			activity.startActivity(activities);
			break;
		case "wechatPublic":
			// 将公众号名称复制到系统剪切板
			ClipboardManager copy = (ClipboardManager) activity
					.getApplicationContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
			// The copied text lets the user paste it elsewhere; it happens before the dialog
			// appears, whatever the user does next.
			ClipData textClip = ClipData.newPlainText("label", "notes_official");
			copy.setPrimaryClip(textClip);
			final AlertDialog dialog = new AlertDialog.Builder(activity)
					.create();
			View view = View.inflate(activity,
					R.layout.dialog_wechat_public_notice, null);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}

			});
			// With cancel disabled, back presses and outside touches do nothing; only tv_cancel
			// closes this dialog.
			dialog.setCancelable(false);
			dialog.show();
			// The custom layout is put in the window after show(), so it replaces the default
			// AlertDialog content instead of being laid out inside it.
			Window window = dialog.getWindow();
			window.setContentView(view);
			break;

		case "share":
			showShareDialog();
			break;

		case "aboutUs":
			Intent aboutUs = new Intent(activity, AboutUsActivity.class);
			activity.startActivity(aboutUs);
			break;
		case "opinions":
			Uri uri = null;
			try {
				// Unlike "upgrade", this store link uses the running app's own package name.
				uri = Uri.parse("market://details?id=" + activity.getPackageName());
			 Intent opinions = new Intent(Intent.ACTION_VIEW, uri);
					opinions.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(opinions);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;
			case "taskCenter":
				UserInfo taskCenterinfo = UserManager.getInstance().getUserInfo();
				if (taskCenterinfo == null || taskCenterinfo.userid.equals(CommUtils.getDeviceId())) {
					ToastUtil.makeText(activity, R.string.used_it_after_login);
					return;
				}
				if (!CommUtils.hasInternet()) {
					ToastUtil.makeText(activity,
							R.string.used_it_after_have_net);
					return;
				}
				int versionCode = CommUtils.getVersionCode(activity);
				String uid = taskCenterinfo.userid;
				String Account = taskCenterinfo.username;
				Intent taskCenter = new Intent(activity, WebViewActivity.class);
				// The account name is URL-encoded because it is free text; the version code, user
				// id and app type go into the query unencoded.
				taskCenter
						.putExtra("dataUrl",
								"https://test.task-host.example/h5/fromyinji/activity/index/index.html"
										+"?versioncode="+versionCode
										+"&uid="+uid
										+"&account=" +Uri.encode(Account)
										+"&type=" +YinjiApplication.getCurrentAppType());
				taskCenter
						.putExtra("dataTitle",
								activity.getResources().getString(R.string.task_center));

				taskCenter.putExtra("URL_Channel", "fromTaskCenter");
				taskCenter.setPackage(activity.getPackageName());
				activity.startActivity(taskCenter);
				break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles both the fragment's own views and the buttons of the share and bind dialogs,
		// since all of them register this controller.
		int id = v.getId();
		if (id == R.id.left_menu_part_one || id == R.id.ll_profile) {
			//判断是否已登录
			Intent intent;
			// Whether the stored "userid" preference passes isDidUser decides the target: the
			// login screen when it does, the profile screen otherwise.
			if (UserManager.isDidUser(CommUtils.getPreference("userid"))) {
				intent = new Intent(activity, LoginRegisterActivity.class);
			} else {
				intent = new Intent(activity, UserInfoActivity.class);
			}
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.anim_tra_f_right_t_left_show, R.anim.anim_not_change);
		} else if (id == R.id.iv_back) {
			activity.onBackPressed();
		} else if (id == R.id.tv_logout) {
			mFragment.logOut();
		} else if (id == R.id.tv_QQ) {
			shareLinkPlatFrom(ShareType.QQ);
		} else if (id == R.id.tv_weixin) {
			shareLinkPlatFrom(ShareType.WEIX);
		} else if (id == R.id.tv_friend) {
			shareLinkPlatFrom(ShareType.FRIEND);
		} else if (id == R.id.iv_integration) {
			// These two buttons use UserManager.isLogin() rather than the device-id comparison
			// used in executeClick.
			if (!UserManager.getInstance().isLogin()) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
			if (!CommUtils.hasInternet()) {
				ToastUtil.makeText(activity,R.string.used_it_after_have_net);
				return;
			}
			// The integration icon opens the same SpaceSizeActivity as the "spaceSize" menu tag.
			Intent spaceSize = new Intent(activity, SpaceSizeActivity.class);
			activity.startActivity(spaceSize);
		} else if (id == R.id.iv_traffic_statistics) {
			//个人积分界面
			if (!UserManager.getInstance().isLogin()) {
				ToastUtil.makeText(activity, R.string.used_it_after_login);
				return;
			}
				if (!CommUtils.hasInternet()) {
					ToastUtil.makeText(activity,
							R.string.used_it_after_have_net);
					return;
				}
				Intent mIntent = new Intent(activity, WebViewActivity.class);
				mIntent.putExtra("URL_Channel", "fromEMailBind");
				mIntent.putExtra("dataUrl",
						"https://m.notes-app.example/userscore.php");
				activity.startActivity(mIntent);
		} else if (id == R.id.ll_ad) {
			//检查绑定（手机或邮箱）对话框
			showCheckBindDialog();
		} else if (id == R.id.tv_bind_phone) {
			//绑定手机
			if (mCheckBindDialog != null && mCheckBindDialog.isShowing())
				mCheckBindDialog.dismiss();
			Intent intent1 = new Intent(activity,BindingPhoneActivity.class);
			// startMode 0 is passed to the phone-binding screen; its meaning lies in that
			// activity.
			intent1.putExtra("startMode",0);
			activity.startActivity(intent1);
		} else if (id == R.id.tv_bind_email) {
			//绑定邮箱
			if (mCheckBindDialog != null && mCheckBindDialog.isShowing())
				mCheckBindDialog.dismiss();
			Intent intent2 = new Intent(activity, WebViewActivity.class);
			intent2.putExtra("URL_Channel", "fromEMailBind");
			intent2.putExtra("dataUrl",
					JudgementLanguages.getInstance().getH5Base()
							+ "sdk_email/email_bind/index.php");
			intent2.putExtra("dataTitle", activity.getResources()
					.getString(R.string.title_bind_email));
			activity.startActivity(intent2);
		} else if (id == R.id.tv_bind_delay) {
			//稍后提醒
			if (mCheckBindDialog != null && mCheckBindDialog.isShowing())
				mCheckBindDialog.dismiss();
		}
	}

	/**
	 * Builds a fixed share payload with title, description and download link, sends it to the
	 * chosen platform, then logs the share under the current login name. dataId is never set on
	 * this new object, so whatever default it has is what gets logged.
	 */
	private void shareLinkPlatFrom(ShareType type) {
		BaseDataInfo mUserinfo = new NoteDataInfo();
		mUserinfo.dataDescribe = activity.getString(R.string.account_share_des);
		mUserinfo.dataTitle = activity.getString(R.string.account_share_title);
		mUserinfo.shareUrl = "https://m.notes-app.example/htmlfile/sdk_downpage/index.html";
		switch (type) {
		case QQ:
			ShareContentUtils.shareContentToQQ(activity, mUserinfo);
			LocalLogManager.getInstance().doLogShareMail(
					UserManager.getInstance().getUserInfo().loginname,
					mUserinfo.dataId, "LinkToTimeline");
			break;
		case FRIEND:
			ShareContentUtils.ShareContent(activity, ShareType.FRIEND,
					mUserinfo, "from_diary");
			LocalLogManager.getInstance().doLogShareMail(
					UserManager.getInstance().getUserInfo().loginname,
					mUserinfo.dataId, "LinkToWeixin");
			break;
		case WEIX:
			ShareContentUtils.ShareContent(activity, ShareType.WEIX, mUserinfo,
					"from_diary");
			LocalLogManager.getInstance().doLogShareMail(
					UserManager.getInstance().getUserInfo().loginname,
					mUserinfo.dataId, "LinkToWeixin");
			break;
		default:
			break;
		}

	}

	/**
	 * Each call builds a new share dialog and stores it in myDialog; the three platform buttons
	 * route to onClick, and only the close icon dismisses it directly.
	 */
	private void showShareDialog() {
		myDialog = new Dialog(activity, R.style.sharedialog);
		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_friend_share, null);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		TextView tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
		TextView tv_friend = (TextView) view.findViewById(R.id.tv_friend);
		TextView tv_QQ = (TextView) view.findViewById(R.id.tv_QQ);

		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismissSharemyDialog();
			}
		});
		tv_weixin.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_QQ.setOnClickListener(this);
		myDialog.setContentView(view);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.show();
		// Cancel is turned off so back presses and outside touches leave the dialog up; it closes
		// through the close icon or onResume.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);

		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = myDialog.getWindow()
				.getAttributes();
		// Sizing the dialog window to the full display width and height makes it cover the whole
		// screen, with the layout centred inside it.
		p.width = d.getWidth();
		p.height = d.getHeight();
		myDialog.getWindow().setAttributes(p);
	}

	private void dismissSharemyDialog() {
		// The reference is cleared only when the dialog was showing, so a dialog that is already
		// hidden keeps its reference until the next showShareDialog call.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
			myDialog = null;
		}
	}

	/**
	 * Shows the bind reminder with phone, email and later options; their clicks reach onClick,
	 * which uses mCheckBindDialog to close this dialog.
	 */
	public void showCheckBindDialog(){
		//检查绑定对话框
				View view = View.inflate(activity,  R.layout.dialog_check_bind, null);
				view.findViewById(R.id.tv_bind_phone).setOnClickListener(this);
				view.findViewById(R.id.tv_bind_email).setOnClickListener(this);
				view.findViewById(R.id.tv_bind_delay).setOnClickListener(this);
				mCheckBindDialog = new AlertDialog.Builder(activity).create();
				mCheckBindDialog.show();
				Window window = mCheckBindDialog.getWindow();
				// As with the public-account dialog, content is set on the window after show() so
				// it replaces the default AlertDialog layout.
				window.setContentView(view);
	}

	/**
	 * Grid layout manager whose vertical scrolling can be switched off, letting grids sit inside a
	 * scroll view at full height.
	 */
	public class NoScrollLayoutManager extends GridLayoutManager {
		// 是否可以垂直滑动
		private boolean isScrollEnabled = true;

		public NoScrollLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		public void setScrollEnabled(boolean flag) {
			this.isScrollEnabled = flag;
		}

		/**
		 * Scrolling is allowed only when both the flag and the grid's own orientation permit it,
		 * so a false flag always wins.
		 */
		@Override
		public boolean canScrollVertically() {
			// 仅在允许滑动时才可垂直滑动
			return isScrollEnabled && super.canScrollVertically();
		}
	}
}
