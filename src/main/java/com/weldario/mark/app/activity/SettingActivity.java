/*
 * Drives the settings screen: it toggles automatic sync, routes the gesture checkbox to login,
 * gesture setup or gesture verification, checks for a new version, and exports all notes. Work
 * done off the main thread reports back through sendMainHandlerMessage, and
 * processMainHandleMessage then saves the sync flag, dismisses the loading dialog and shows a
 * toast or the update dialog. The export flow counts the user's notes, asks for confirmation and
 * lets ExportDataReceiver run the export. Once that finishes, initExport rewrites index.html in
 * the user's folder with a month index and a per-month entry list taken from the links of the
 * previous index.html.
 */
package com.weldario.mark.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.app.unit.activity.GestureEditActivity;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.app.unit.activity.LookExportActivity;
import com.weldario.app.unit.activity.PluginManagerActivity;
import com.weldario.app.unit.compoment.ApkDownloadManager;
import com.weldario.app.unit.compoment.ExportDataReceiver;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.VersionInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.manager.DBManager;
import com.weldario.mark.yinjieditor.view.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of msg.what that processMainHandleMessage switches on.
	 */
	private static final int AUTO_SYNC_SWITCHED = 82;
	private static final int NO_NEW_VERSION = 83;
	private static final int HAVE_NEW_VERSION = 84;
	private CheckBox cb_sync;
	private SharedPreferences sp;
	private TextView tv_version_name;
	private TextView tv_near_sync_time;
	private RelativeLayout rl_gesture_password;
	private CheckBox cb_gesture;
	private MaterialDialog mDialog;
	private MyDialog myDialog;
	private String username;
	private boolean isGesture;
    /**
     * hm maps "yyyy/MM" keys to that month's entries; being a TreeMap, its fixed-width keys sort
     * chronologically, e.g. "2022/12" before "2023/01". list is the entry list currently being
     * filled while initExport groups links.
     */
    ArrayList<String> list;
	TreeMap<String, ArrayList<String>> hm = new TreeMap<String, ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Must be read before initView, which sets cb_gesture from it.
		isGesture = getGestureState();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 显示版本名称
		tv_version_name.setText(CommUtils.getInnVersion());
		// 显示最近同步时间
		String time = UserManager.getSyncTime();
		// The label is only filled and shown when a sync time exists; otherwise it keeps its
		// layout visibility.
		if (time != null && !time.isEmpty()) {
			tv_near_sync_time.setText("最新同步时间：" + time);
			tv_near_sync_time.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every return, because GestureEditActivity or GestureVerifyActivity may have
		// changed the stored gesture; this also undoes the visual toggle caused by clicking the
		// box.
		isGesture = getGestureState();
		cb_gesture.setChecked(isGesture);
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_version_check).setOnClickListener(this);
		tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		tv_near_sync_time = (TextView) findViewById(R.id.tv_near_sync_time);
		rl_gesture_password = (RelativeLayout) findViewById(R.id.rl_gesture_password);
		findViewById(R.id.rl_plugin_manager).setOnClickListener(this);
		findViewById(R.id.rl_export_manager).setOnClickListener(this);
		// 设置自动同步
		boolean isOpen = sp.getBoolean("sync", true);
		cb_sync = (CheckBox) findViewById(R.id.cb_sync);
		cb_sync.setChecked(isOpen);
		cb_sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new state is not saved here; processMainHandleMessage persists it on the
				// main thread.
				sendMainHandlerMessage(AUTO_SYNC_SWITCHED, isChecked);
			}
		});
		// 配置手势密码
		cb_gesture = (CheckBox) findViewById(R.id.cb_gesture);
		cb_gesture.setChecked(isGesture);
		// A click listener is used instead of a checked-change listener, so setChecked in onResume
		// does not start another screen.
		cb_gesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in;
				String user = CommUtils.getPreference("userid");
				// Guest users cannot set a gesture and are sent to log in instead.
				if (UserManager.isDidUser(user)) {
					// isDidUser == true 表示该用户是游客身份
					Toast.makeText(getApplication(), "设置手势密码需要登录", Toast.LENGTH_SHORT)
							.show();
					in = new Intent(getApplication(), LoginRegisterActivity.class);
				} else {
					if (!isGesture) {
						// 无手势密码，跳转至手势设置页面
						in = new Intent(getApplication(),
								GestureEditActivity.class);
					} else {
						// 已有手势密码，跳转至手势验证页面,取消设置
						in = new Intent(getApplication(),
								GestureVerifyActivity.class);
						in.putExtra("cancle", true);
					}
				}
				startActivity(in);
			}
		});
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		// 自动同步开关切换
		case AUTO_SYNC_SWITCHED:
			// msg.obj is the Boolean boxed from isChecked in the sync listener.
			CommUtils.savePreference("sync",
					((Boolean) msg.obj).booleanValue());
			break;
		// 没有新版本
		case NO_NEW_VERSION:
			dismissLoadingDialog();
			toast(msg.obj + "");
			break;
		// 有新版本
		case HAVE_NEW_VERSION:
			dismissLoadingDialog();
			// This message is only sent when the version's url is non-empty.
			final VersionInfo version = (VersionInfo) msg.obj;
			showUpdateDialog(version);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示更新提示框
	 * 
	 * @param version
	 */
	private void showUpdateDialog(final VersionInfo version) {
		// The positive button downloads the APK from version.url; the negative button only closes
		// the dialog.
		mDialog = new MaterialDialog.Builder(this).title("发现新版本")
				.content(version.info).positiveText("更新").negativeText("算了")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						new ApkDownloadManager(SettingActivity.this)
								.downLoadApk(version.url);
						toast("请在通知栏查看更新进度");
					}

				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_back:
			finish();
			break;
		// 插件管理
		case R.id.rl_plugin_manager:
			Intent intent = new Intent(this, PluginManagerActivity.class);
			startDataActivity(intent);
			break;
		case R.id.rl_export_manager:
			showExportDialog();
			break;
		// 版本检测
		case R.id.rl_version_check:
			// Without a network no loading dialog is shown and no check starts.
			if (CommUtils.isNetAvailable(this)) {
				showLoadingDialog();
				checkNewVersion();
			} else {
				toast(R.string.net_unavailable);
			}
			break;
		default:
			break;
		}
	}

	private void showExportDialog() {
		// username is kept in a field because initExport and the success text use it after the
		// export completes.
		username = UserManager.getInstance().getUserInfo().userid;
		myDialog = new MyDialog(this);
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.showDialog(R.layout.dialog_export, 0, 0);
		TextView no = (TextView) myDialog.findViewById(R.id.on);
		TextView yes = (TextView) myDialog.findViewById(R.id.yes);
		TextView tip = (TextView) myDialog.findViewById(R.id.tip);
		// The count is read from the user's database on the main thread before the dialog text is
		// set.
		int num = getAllNoteNum(username);
		tip.setText("是否将你的" + num + "篇笔记全部导出?");
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming swaps the content of the same MyDialog to the progress layout, so the
				// cancel button below and the success view all live in one dialog.
				final View view = LayoutInflater.from(SettingActivity.this)
						.inflate(R.layout.dialog_exporting, null);
				myDialog.setContentView(view);
				final ProgressBar export_data_progress = (ProgressBar) view
						.findViewById(R.id.export_data_progress);
				final TextView textView = (TextView) view
						.findViewById(R.id.tv_path);
				final ExportDataReceiver exportDataReceiver = new ExportDataReceiver(
						AppApplication.getInstance(), export_data_progress,
						textView);
				view.findViewById(R.id.on).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Cancelling unregisters the receiver and, through
								// dismissLoadingmyDialog, nulls myDialog, so the completion
								// callback skips the success view.
								exportDataReceiver.unRegisterReceiver();
								dismissLoadingmyDialog();
							}
						});
				exportDataReceiver
						.exportData(new ExportDataReceiver.OnExportCompleteListener() {

							@Override
							public void onExportComplete() {
								// The "yyyy/MM/dd HH:mm" format is what initExport splits on the
								// space into date and time.
								String time = CommUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm");
								// initExport sets mPath, so it must run before the .nomedia file
								// is created in that folder; a .nomedia file keeps Android's media
								// scanner from indexing the folder.
								initExport(time);
								File file = new File(mPath, ".nomedia");

								if (!file.exists()) {
									try {
										file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}

								// Skipped if the dialog was cancelled or closed in onDestroy
								// meanwhile.
								if (myDialog != null && myDialog.isShowing()) {
									View view = LayoutInflater.from(
											SettingActivity.this).inflate(
											R.layout.dialog_export_success,
											null);
									myDialog.setContentView(view);
									TextView textView = (TextView) view
											.findViewById(R.id.path);
									String p = "导出位置:手机存储=>YinJiNote文件夹=>"
											+ username + "文件夹";
									textView.setText(p);

									view.findViewById(R.id.close)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															dismissLoadingmyDialog();
														}
													});

									view.findViewById(R.id.look)
											.setOnClickListener(
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															myDialog.dismiss();
															Intent intent = new Intent(
																	SettingActivity.this,
																	LookExportActivity.class);
													// exportTemplatePath was set by initExport inside
													// the same completion callback.
													intent.putExtra("path",exportTemplatePath);
															startActivity(intent);

														}
													});
								}
							}
						});
			}
		});

	}

    /**
     * Resolves the stored user record for the id and counts the rows that findDataByAll("1001")
     * returns from that user's data DAO.
     */
    private int getAllNoteNum(String username){
        UserInfo userInfo = new UserInfo();
        userInfo.userid = username;
        userInfo = initUser(this, userInfo);
        DBManager dbManager = new DBManager(this, userInfo);
        ArrayList<DbDataInfo> dbDataInfos = dbManager.getDataDAO(userInfo.userid).findDataByAll("1001");
        return dbDataInfos.size();
    }

	/**
	 * Returns null when the id is null or empty; otherwise it returns the user record read through
	 * the user's own DBManager.
	 */
	public UserInfo initUser(Context ctx, UserInfo uf) {
		UserInfo uInfo;
		uInfo = null;

		if (null != uf.userid && !uf.userid.isEmpty()) {
			DBManager dm = new DBManager(ctx, uf);
			uInfo = dm.getNewUserDAO(uf.userid).getUserInfo();
		}
		return uInfo;
	}
	
	/**
	 * Empty until initExport runs.
	 */
	private String exportTemplatePath = "";
	private String jsPath = "";
	private String mPath = "";

	/**
	 * Only acts when index.html already exists in the user's folder. It keeps that page's HTML,
	 * copies the ExportOne template over the folder and the scripts into js, re-parses the new
	 * index.html, fills the elements with ids user_name, tab, diary, date and time, and writes the
	 * page back to the same file.
	 */
	private void initExport(String exportTime) {
		 exportTemplatePath = ResourceManager.YINJINOTE_PATH
				+ File.separator + username + File.separator + "index.html";
		 jsPath = ResourceManager.YINJINOTE_PATH
				+ File.separator + username + File.separator + "js";
		 mPath = ResourceManager.YINJINOTE_PATH
					+ File.separator + username ;
    File file = new File(exportTemplatePath);
		if (file.exists()) {
			// Captured before the template copy overwrites the file; its links are the only source
			// of the entries.
			String oldHtml = CommUtils.getHtmlString(exportTemplatePath);
			try {
				CommUtils.copyFolder(new File(ResourceManager.EXPORT_TEMPLATE_PATH+ File.separator + "ExportOne") , new File(ResourceManager.YINJINOTE_PATH
								+ File.separator + username));
				SystemClock.sleep(100);
				CommUtils.copyFolder(new File(ResourceManager.SCRIPT_PATH) , new File(jsPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			CommUtils.getHtmlString(exportTemplatePath);
			Document oldDoc,newDoc = null;
			oldDoc = Jsoup.parse(oldHtml);
			try {
				newDoc = Jsoup.parse(new File(exportTemplatePath), "UTF-8","");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Element user_name =newDoc.getElementById("user_name");
			Element tab =newDoc.getElementById("tab");
			Element diary =newDoc.getElementById("diary");
			Element div_date = newDoc.getElementById("date");
			Element div_time = newDoc.getElementById("time");
			hm.clear();
			ArrayList<String> aList = getAllAhref(oldDoc);
			if (null != aList && aList.size() > 0) {
			if (null != aList && aList.size() > 0) {
				// Each entry is "text->href" from getAllAhref, and the text must start as
				// "yyyy/MM/dd "; shorter strings throw StringIndexOutOfBoundsException. E.g.
				// "2023/05/12 09:30 hello->a.html" gives year "2023", month "05" and content "12
				// 09:30 hello->a.html".
				for (String time : aList) {
					String year = time.substring(0, 4);
					String month = time.substring(5, 7);
					String content = time.substring(8, time.length());
					// list is replaced only for a month key not yet in hm, so each entry goes into
					// whichever list was started last.
					if (!hm.containsKey(year + '/' + month)) {
						list = new ArrayList<String>();
					}
					list.add(content);
					hm.put(year + '/' + month, list);
					}
				}
			}
			StringBuilder sb = new StringBuilder();
			StringBuilder sbDiary = new StringBuilder();

			if(null != hm&&hm.size()>0){
				Set<String> set = hm.keySet();
				for(String s:set){
					String year = s.split("/")[0];
					String month = s.split("/")[1];
					ArrayList<String> arrayList = hm.get(s);
					sbDiary.append(
							"<ul>\n" +
									"\t\t<h1>"+year+"年"+month+"月</h1>");
					// Reverses the month's entries in place, so they appear in the opposite order
					// to the source page; the count shown later is unaffected.
					Collections.reverse(arrayList);
					for(String day:arrayList){
						// Entries with an empty href split into one part and are skipped. For "12
						// 09:30 hello->a.html", date is "12", time is "09:30" and text is "hello".
						String[] tmp = day.split("->");
						if (tmp.length >= 2) {
							String content = tmp[0];
							String herf = tmp[1];
							String date = content.substring(0, 2);
							String time = content.substring(3, 8);
							String text = content.substring(8, content.length()).trim().toString();
							// Links with no text, such as image-only links, are labelled "图片".
							if(text.trim().isEmpty()){
								text = "图片";
							}
							// Every value is escaped with TextUtils.htmlEncode before it goes into
							// the markup.
							sbDiary.append(
									"<li><div class=\"time\"><p>"+TextUtils.htmlEncode(date)+"</p><p>"+TextUtils.htmlEncode(time)+"</p></div>" +
											"<a href=\""+TextUtils.htmlEncode(herf)+"\" target=\"_blank\">"+TextUtils.htmlEncode(text)+"</a>" +
											"</li>");
						}

					}
					sbDiary.append(
							"</ul>");
					// Groups months under one heading per year. E.g. keys 2022/12 and 2023/01
					// produce one ul headed 2022, which is closed when the ul for 2023 opens; the
					// last ul is closed after the loop.
					if(!sb.toString().contains(year)){
						if(sb.toString().length()>0){
							sb.append(
									"</ul>");
						}
						sb.append(
								"<ul>\n" +
										"\t\t<h1>"+year+"</h1>");
					}
					// The link text shows the month and its entry count, e.g. "05月(3)".
					sb.append(
							"<li>\n" +
									"\t\t\t<a href=\"#"+year+"年"+month+"月\">"+month+"月("+arrayList.size()+")</a>\n" +
									"\t\t"+"</li>");
				}
				sb.append(
						"</ul>");
			}

			// Each target element is optional; an id missing from the template is simply not
			// filled.
			if(null != user_name) {
				user_name.html(username);
			}
			if(null != tab) {
				tab.html(sb.toString());
			}
			if(null != diary) {
				diary.html(sbDiary.toString());
			}
			// exportTime is "yyyy/MM/dd HH:mm"; the part before the space goes to date and the
			// part after it goes to time.
			if(null != exportTime) {
				if(null != div_date) {
					div_date.html(exportTime.split(" ")[0]);
				}
				if(null != div_time) {
					div_time.html(exportTime.split(" ")[1]);
				}
			}
			String doc = newDoc.toString();
			FileOutputStream fop = null;
			try{
				fop = new FileOutputStream(file);
				// get the content in bytes
				byte[] contentInBytes = doc.getBytes();
				fop.write(contentInBytes);
				fop.flush();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if (fop != null) {
					try {
						fop.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Collects every anchor as "text->href", in document order; the href is taken as written, not
	 * resolved to an absolute URL.
	 */
	private ArrayList<String> getAllAhref(Document oldDoc) {
		ArrayList<String> arr = new ArrayList<String>();
		Elements links = oldDoc.select("a");
		for (Element a:links) {
			String absHref = a.attr("href");
			arr.add(a.text()+"->"+absHref);
		}
		return arr;
	}

	/**
	 * 获取版本信息
	 */
	private void checkNewVersion() {
		// 获取版本信息
		new Thread() {
			// Runs the update check off the main thread. An empty url means no update, and the
			// server's info text is toasted; an IOException posts a fixed "already latest" message
			// instead.
			public void run() {
				try {
					VersionInfo version = DataManager.checkUpdate();
					if (version.url != null && !version.url.isEmpty()) {
						sendMainHandlerMessage(HAVE_NEW_VERSION, version);
					} else {
						sendMainHandlerMessage(NO_NEW_VERSION, version.info);
					}
				} catch (IOException e) {
					sendMainHandlerMessage(NO_NEW_VERSION, "当前版本是最新版");
				}
			};
		}.start();
	}

	/**
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		// Shares mDialog with the update dialog, so dismissLoadingDialog closes whichever of the
		// two is showing.
		mDialog = new MaterialDialog.Builder(this).title("请稍后").content("正在处理....")
				.progress(true, 0).show();
	}

	private void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Nulling myDialog lets the export callbacks see that the dialog is gone.
	 */
	private void dismissLoadingmyDialog() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
			myDialog = null;
		}
	}

	/**
	 * 判断是否设置过手势密码
	 */
	private boolean getGestureState() {
		// Guests always get false; other users get true only when a non-empty gesture is stored.
		boolean hasGesture = false;
		String user = CommUtils.getPreference("userid");
		boolean isLogin = UserManager.isDidUser(user);
		// 非游客用户
		if (!isLogin) {
			String gestureTmp = UserManager.getGesture();
			if (gestureTmp != null && !gestureTmp.equals("")) {
				hasGesture = true;
			} else {
				hasGesture = false;
			}
		}
		return hasGesture;
	}

	@Override
	public void onDestroy() {
		// Both dialogs are dismissed so no window outlives the activity.
		super.onDestroy();
		dismissLoadingmyDialog();
		dismissLoadingDialog();
	}
}
