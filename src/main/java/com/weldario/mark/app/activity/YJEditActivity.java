/*
 * Edits one note as a list of draggable items, autosaves it as a draft every ten seconds, and asks
 * whether to save when the user leaves with changes. onCreate reads the intent extras, builds the
 * views, the ListViewManager and the toolbar, and binds the reminder and data services. It then
 * picks an add or edit controller based on isNew. saveDiary reads the note from the controller's
 * static currentDataInfo, rebuilds its HTML, tags, file list and summary, and stores it. The
 * static isSaved flag decides whether that store is a draft save or a full add or edit.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.mark.app.R;
import com.weldario.app.unit.connection.DataServiceConnection;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.app.view.DiaryTagView;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.media.TextContentProcessor;
import com.weldario.mark.common.plugin.DownLoadPlugin;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.UserWorker;
import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.service.DataService;
import com.weldario.mark.service.NoteService;
import com.weldario.mark.service.IRemindBinder;
import com.weldario.mark.service.common.ReminderUtils;
import com.weldario.mark.yinjieditor.draglistview.DragSortListView;
import com.weldario.mark.yinjieditor.listview.ListViewManager;
import com.weldario.mark.yinjieditor.toolbar.HorizontalYJToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YJEditActivity extends BaseActivity {

	private ProgressDialog mTaskDialog;

	/**
	 * Static, so it is shared by every instance; true makes saveDiary use the draft store calls
	 * and allows the reminder-time prompt, and false makes it use addNote or editNote.
	 */
	public static boolean isSaved = false;
	Timer timer;
	TimerTask task;
	/**
	 * Message code posted by the autosave timer and handled in processMainHandleMessage.
	 */
	private static final int TIME_DOWN = 3;// 自动保存

	/**
	 * Keeps the opening mode after saveDiary switches isNew to false, so the back key can still
	 * tell that this note was created in this session.
	 */
	private boolean isNewOpen;

	private PluginReceiver receiver;// 注册广播接收者

	// 编辑文本容器布局
	private RelativeLayout ll_edittext;

	// 菜单工具条
	private HorizontalYJToolbar yj_toolbar;
	// 横向滚动view
	HorizontalScrollView horizontal_sv;
	MediaPlayer mediaPlayer;

	// 编辑器显示view
	DragSortListView editor_listview;
	/**
	 * 数据源
	 */
	ArrayList<Integer> voicePathLocalList;
	/**
	 * 类变量
	 */
	ListViewManager listViewManager;

	// 保存和返回按钮
	ImageView btn_save;
	ImageView iv_back;

	// 标签view
	DiaryTagView tv_tagView;

	public String from;

	/**
	 * Posted once in onCreate for existing notes; the switch in this class's
	 * processMainHandleMessage does not react to it.
	 */
	public static final int IMAGE_VIEW_WIDTH_INIT_OK = 1001;

	private DataInfo currentDataInfo;
	// 闹钟设置弹窗
	TImeSetDialog ts;
	private MaterialDialog materialDialog;

	DataServiceConnection dataConnection;

	/**
	 * Set when NoteService connects and cleared on disconnect; stays null until the bind
	 * completes.
	 */
	public IRemindBinder remindBinder = null;
	DataInfo dataInfo;
	/**
	 * Baseline HTML for the back-key change check; an empty string parses to an empty body.
	 */
	String startContent = "";
	private boolean isReceiverRegisted = false;
	/**
	 * 临时数据源
	 */
	boolean isNew;
	/**
	 * One-shot flag from the intent; onStart clears it so the reminder dialog does not reopen when
	 * the activity becomes visible again.
	 */
	boolean openDialog;
	ImageView iv_edit_template_select;
	ImageView iv_mic;

	TextView tv_text_count;

	Vibrator vibrator;
	ImageView iv_audio_listener_state;
	RelativeLayout rl_audio_listener_state;
	public ImageView iv_pic_bg;

	PluginSpeech pluginSpeech;

	ImageView add_remind;
	ImageView activitied;
	/**
	 * Bound through the application context in initServiceBinder, so onDestroy must unbind through
	 * that same context.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			remindBinder = null;
			// Rebinds right away, so remindBinder becomes non-null again once the service
			// reconnects.
			initServiceBinder();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remindBinder = (IRemindBinder) service;
		}
	};

	public void initServiceBinder() {
		Context context = CommUtils.getContext();
		Intent bindIntent = new Intent(context, NoteService.class);
		context.bindService(bindIntent, connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are static and would otherwise carry the font and the note over from an
		// earlier editor session.
		if (ListViewManager.currentFontTypeFace != null)
			ListViewManager.currentFontTypeFace = null;
		if (YJEditBaseController.currentDataInfo != null) {
			YJEditBaseController.currentDataInfo = null;
		}
		// 打开时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_yjedit);
		mediaPlayer = new MediaPlayer();
		voicePathLocalList = new ArrayList<Integer>();
		// Defaults to true, so an intent without the extra opens a new note.
		isNew = getIntent().getBooleanExtra("isNew", true);
		isNewOpen = isNew;
		openDialog = getIntent().getBooleanExtra("openDialog", false);

		// Must be read before initView, which uses from to hide the template selector and to skip
		// autosave.
		from = getIntent().getStringExtra("from");

		// initView must run before initRemind, because initView loads dataInfo from the intent and
		// initRemind reads its reminder time.
		initView();
		initListviewEditor();
		initToolbar();
		initRemind();

		initServiceBinder();

		// While the voice plugin is still downloading, a blocking progress dialog is shown, and
		// PluginReceiver later loads the plugin and closes the dialog.
		if (DownLoadPlugin.isDownloading) {
			registerReceiver();
			showLoadPluginDialog();
		} else {
			initVoice();
		}

		// The controller also sets YJEditBaseController.currentDataInfo, and saveDiary depends on
		// it; if it stays null, saveDiary does nothing.
		if (isNew) {
			baseController = new YJAddEditController(this);

		} else {
			baseController = new YJEditController(this);
			sendMainHandlerMessage(IMAGE_VIEW_WIDTH_INIT_OK, null);
		}

		UserWorker.getInstance();
		UserInfo userInfo = UserWorker.initUser();
		Intent bindIntent = new Intent(this, DataService.class);
		dataConnection = new DataServiceConnection(userInfo);
		bindService(bindIntent, dataConnection, BIND_AUTO_CREATE);

	}

	private void showLoadPluginDialog() {
		mTaskDialog = new ProgressDialog(YJEditActivity.this);
		mTaskDialog.setCancelable(false);
		mTaskDialog.setMessage("语音控件初始化中...");
		mTaskDialog.show();
	}

	private void dismissLoadPluginDialog() {
		if (mTaskDialog != null && mTaskDialog.isShowing()) {
			mTaskDialog.dismiss();
		}
	}

	private void registerReceiver() {
		receiver = new PluginReceiver();
		IntentFilter filter = new IntentFilter(
				"com.weldario.mark.app.VOICE_PLUGIN");
		registerReceiver(receiver, filter);
		// The flag lets unRegisterReceiver run safely from both the receiver and onDestroy without
		// unregistering twice.
		isReceiverRegisted = true;
	}

	public void unRegisterReceiver() {
		if (receiver != null && isReceiverRegisted) {
			unregisterReceiver(receiver);
			isReceiverRegisted = false;
		}
	}

	private void initRemind() {
		// For an existing note that already has a reminder time, the template, add-reminder and
		// active-reminder icons are all hidden.
		if (!isNew
				&& dataInfo.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
			iv_edit_template_select.setVisibility(View.GONE);
			add_remind.setVisibility(View.GONE);
			activitied.setVisibility(View.GONE);
		}

		add_remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ts = new TImeSetDialog(YJEditActivity.this);
				ts.InitDialog(isNew);
			}
		});

		activitied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activitied.setVisibility(View.GONE);
				add_remind.setVisibility(View.VISIBLE);
				// Setting -1 stops saveDiary from posting a notification, because saveDiary only
				// posts one when this value is 0.
				YJEditBaseController.currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
			}
		});

	}

	private void initVoice() {
		PluginResource pluginResource = PluginResource.getInstance();
		pluginSpeech = pluginResource.getPluginSpeech();
	}

	private void initView() {
		// 初始化listviewEditor
		editor_listview = (DragSortListView) findViewById(R.id.editor_listview);

		View hView = getHeadView();
		editor_listview.addHeaderView(hView);

		yj_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_toolbar);

		btn_save = (ImageView) findViewById(R.id.btn_save);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_tagView = (DiaryTagView) findViewById(R.id.tv_tagView);

		ll_edittext = (RelativeLayout) findViewById(R.id.ll_edittext);

		horizontal_sv = (HorizontalScrollView) findViewById(R.id.horizontal_sv);

		dataInfo = (DataInfo) getIntent().getSerializableExtra("dataInfo");
		tv_tagView.setCurrType(DiaryTagView.TYPE_EDIT);

		add_remind = (ImageView) findViewById(R.id.add_remind);
		activitied = (ImageView) findViewById(R.id.activitied);
		iv_mic = (ImageView) findViewById(R.id.iv_mic);
		iv_edit_template_select = (ImageView) findViewById(R.id.iv_edit_template_select);
		if (from != null) {
			iv_edit_template_select.setVisibility(View.GONE);
		}
		tv_text_count = (TextView) findViewById(R.id.tv_text_count);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		iv_audio_listener_state = (ImageView) findViewById(R.id.iv_audio_listener_state);
		rl_audio_listener_state = (RelativeLayout) findViewById(R.id.rl_audio_listener_state);
		iv_pic_bg = (ImageView) findViewById(R.id.iv_pic_bg);

		// Autosave runs only when no from extra was given. The first save happens after 10 s and
		// then every 10 s, and timeDown must create timer and task before schedule is called.
		if (from == null) {
			AsyncTaskUtils.execute(new Runnable() {

				@Override
				public void run() {
					timeDown();
					timer.schedule(task, 10000, 10000);
				}
			});
		}
	}

	private void initListviewEditor() {
		listViewManager = new ListViewManager(this,ImageCardActivity.class, editor_listview,
				ll_edittext, iv_mic, tv_text_count, iv_pic_bg);
	}

	private void initToolbar() {
		if (yj_toolbar != null) {
			listViewManager.registerToolbar(yj_toolbar);
		}
	}

	/**
	 * 开启倒计时
	 */
	private void timeDown() {
		timer = new Timer();
		// The task runs on the Timer thread and only posts a message, so the save itself runs in
		// processMainHandleMessage.
		task = new TimerTask() {

			@Override
			public void run() {
				sendMainHandlerMessage(TIME_DOWN, 0);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		iv_pic_bg.setVisibility(View.GONE);
		// The manager gets the result first; when it returns true the result is consumed and the
		// base class never sees it.
		if (listViewManager != null
				&& listViewManager.onActivityResult(requestCode, resultCode,
						data)) {

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		listViewManager.flushEdit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case TIME_DOWN:
			// Marks this as an autosave, so saveDiary writes a draft and may show the
			// reminder-time prompt.
			isSaved = true;
			saveDiary();
			break;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When checkFace returns true, the key is reported as not handled and no other back
			// handling runs.
			boolean isClose = listViewManager.checkFace(YJEditActivity.this);
			if (isClose)
				return false;

			// An open popup takes the back press, and the editor stays open.
			if (listViewManager.mPopWindow != null
					&& listViewManager.mPopWindow.isShowing()) {
				listViewManager.mPopWindow.dismiss();
				return true;
			}
			if (listViewManager.mSizeColorPopWindow != null
					&& listViewManager.mSizeColorPopWindow.isShowing()) {
				listViewManager.mSizeColorPopWindow.dismiss();
				return true;
			}

			String endContent = listViewManager.getHtmlContent().toString();
			Document endDocument = Jsoup.parse(endContent);
			String endBody = endDocument.body().toString();

			Document startDocument = Jsoup.parse(startContent);
			String startBody = startDocument.body().toString();

			String start = startDocument.body().text();
			String end = endDocument.body().text();

			ArrayList<String> startList = new ArrayList<String>();
			ArrayList<String> endList = new ArrayList<String>();
			Elements elements = startDocument.getElementsByTag("img");
			if (elements != null) {
				for (Element element : elements) {
					startList.add(element.toString());
				}
			}
			Elements elements2 = endDocument.getElementsByTag("img");
			if (elements2 != null) {
				for (Element element : elements2) {
					endList.add(element.toString());
				}
			}

			// Either test is enough to go on. For example, a change only in formatting leaves body
			// text equal, so the check moves on to compare the image tags.
			if (endBody.hashCode() == startBody.hashCode()
					|| start.equals(end)) {
				// Compares image tags by their string form. With equal text but one image added,
				// "[]" differs from "[<img …>]", so the save dialog is shown.
				if (startList.toString().equals(endList.toString())) {

					String stringBuilder = listViewManager
							.getSpannableStringContent().toString().trim();

					// A note created this session and left with no text is deleted.
					// currentDataInfo is only non-null if saveDiary already ran, for example
					// through an autosave.
					if (stringBuilder.length() == 0 && isNewOpen) {
						if (currentDataInfo != null) {
							NoteManager.deleteNote(currentDataInfo);
							LocalLogManager instance = LocalLogManager
									.getInstance();
							UserManager.getInstance();
							instance.doLogDelMail(UserManager.getUserInfo().username,currentDataInfo.dataId,"YJEditActivity.java");
						}
						YJEditActivity.this.finish();

					} else {
						showExitDialog();
						return true;
					}
					// Reached only after finish() has been called for the empty new note.
					return super.onKeyDown(keyCode, event);
				} else {
					showExitDialog();
				}
			} else {
				showExitDialog();
			}
			// Consumes the back press so the activity stays open until a dialog button closes it.
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		materialDialog = new MaterialDialog.Builder(this)
				.content("即将退出,是否保存？").positiveText("保存")
				.negativeText("不保存")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						dialog.dismiss();
						// False makes this save a full addNote or editNote rather than a draft.
						isSaved = false;
						saveDiary();
						toast("保存成功");
						YJEditActivity.this.finish();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						// Closes without calling saveDiary, so only what earlier autosaves stored
						// is kept.
						YJEditActivity.this.finish();
					}

				}).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared static flag so the next editor starts in full-save mode.
		isSaved = false;
		if (dataConnection != null) {
			unbindService(dataConnection);
		}
		// Stops the autosave timer so no TIME_DOWN message arrives after the activity is gone.
		if (timer != null & task != null) {
			task.cancel();
			timer.cancel();
		}
		dismissLoadPluginDialog();
		unRegisterReceiver();

		Context context = CommUtils.getContext();
		context.unbindService(connection);
		if (materialDialog != null && materialDialog.isShowing()) {
			materialDialog.dismiss();
		}

		if (listViewManager.mPopWindow != null
				&& listViewManager.mPopWindow.isShowing()) {
			listViewManager.mPopWindow.dismiss();
		}
		if (listViewManager.mSizeColorPopWindow != null
				&& listViewManager.mSizeColorPopWindow.isShowing()) {
			listViewManager.mSizeColorPopWindow.dismiss();
		}
		// currentFontName is reset so the next session does not reuse this font.
		if (!listViewManager.currentFontName.isEmpty())
			listViewManager.currentFontName = "";
		// Only present if saveDiary ran at least once during this session.
		if (currentDataInfo != null) {
			NoteManager.releaseDraftNote(currentDataInfo);
		}
		listViewManager.reslseBitmap();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the reminder dialog only on the first onStart after creation.
		if (openDialog) {
			ts = new TImeSetDialog(this);
			ts.InitDialog(isNew);
			openDialog = false;
		}
	}

	void setActivitied() {
		add_remind.setVisibility(View.GONE);
		activitied.setVisibility(View.VISIBLE);

	}

	/**
	 * 返回view headView
	 *
	 * @return
	 */
	private View getHeadView() {
		View header = LayoutInflater.from(this).inflate(
				R.layout.diary_listview_headview, null);
		// Adds 20 px of top padding above the first editor item.
		header.setPadding(0, 20, 0, 0);
		return header;
	}

	/**
	 * 保存
	 **/
	private void saveDiary() {

		// 获取当前编辑中的 dataInfo
		currentDataInfo = YJEditBaseController.currentDataInfo;
		// Without a controller note nothing is stored, and currentDataInfo becomes null.
		if (currentDataInfo != null) {
			// 同步字体设置
			currentDataInfo.metaDataNewNoteInfo.fontName = listViewManager.currentFontName;

			// 将listview中的item转换为html并赋值
			currentDataInfo.fullContent = listViewManager.getHtmlContent();

			// 标签设置
			currentDataInfo.dataTags = tv_tagView.getTagNames();

			// 重建文件列表
			ArrayList<String> ImgPathLists = CommUtils
					.getPicSrc(currentDataInfo.fullContent);
			ArrayList<String> voicePathNameList = CommUtils
					.getAudioSrc(currentDataInfo.fullContent);
			// The file list is cleared and rebuilt from the current HTML, so removed images or
			// audio drop out. Image paths are added first, then audio paths.
			currentDataInfo.metaDataNewNoteInfo.filelist.clear();
			if (ImgPathLists.size() > 0) {
				for (String path : ImgPathLists) {
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(path);
					currentDataInfo.metaDataNewNoteInfo.filelist.add(fileInfo);
				}
			}

			if (voicePathNameList.size() > 0) {
				for (String path : voicePathNameList) {
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(path);
					currentDataInfo.metaDataNewNoteInfo.filelist.add(fileInfo);
				}
			}

			String desc = listViewManager.getFirstStringContent();
			String next = listViewManager.getNextStringContent();
			// Summary rule: a 40-character first line becomes its first 32 characters plus "……"; a
			// 10-character line followed by more text becomes the line plus "……"; a lone
			// 10-character line is kept as is.
			if (desc.length() > 32) {
				currentDataInfo.dataContent = desc.substring(0, 32) + "……";
			} else {
				if (!next.isEmpty()) {
					currentDataInfo.dataContent = desc + "……";
				} else {
					currentDataInfo.dataContent = desc;
				}
			}

			if (isNew) {
				UserManager.getInstance();
				DataInfo mUserInfo = DataInfo.ofProfile(ProfileManager.getProfile(UserManager
						.getUserInfo().userid));
				String default_template = mUserInfo.metaDataProfileInfo.templateId;
				File defaultTemplate = new File(
						ResourceManager.TEMPLATE_PATH + File.separator
								+ default_template);
				// The profile's default template is applied only when it is named, is not "NO",
				// and its file exists under TEMPLATE_PATH.
				if (!default_template.isEmpty()
						&& !default_template.equals("NO")
						&& defaultTemplate.exists())
					currentDataInfo.metaDataNewNoteInfo.templateName = default_template;

				// A new note with no reminder is scanned for a time in its text. If one is found
				// during autosave, the save happens inside the confirmation dialog's buttons and not here.
				if (currentDataInfo.metaDataNewNoteInfo.remindInfo.remindTime == 0) {
					time = TextContentProcessor.getInstance().getRemideTime(
							currentDataInfo.fullContent);
					// On an explicit save (isSaved false), a time found in the text is ignored and
					// the note is added without a reminder.
					if (time != 0 && isSaved) {
						timeSetCheck();
					} else {
						if (isSaved) {
							NoteManager.editDraftNote(currentDataInfo);
						} else {
							NoteManager.addNote(currentDataInfo);
						}
					}

				} else {

					// A new note that already has a reminder is stored through
					// RemindManager.addRemind instead of addNote or a draft save.
					if (currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0
							&& currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0) {
						ReminderUtils
								.showNotification(
										currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
										currentDataInfo.dataContent,
										currentDataInfo.dataId);
					}
					RemindManager.addRemind(currentDataInfo);
				}
				// In this class only onCreate sets isNew back to true, so the text scan and its
				// prompt happen at most on the first save of a new note, and later saves take the
				// edit path.
				isNew = false;
			} else {
				if (currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0
						&& currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime != 0) {
					ReminderUtils
							.showNotification(
									currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime,
									currentDataInfo.dataContent,
									currentDataInfo.dataId);
				}
				// Autosaves write drafts; the exit dialog's save calls editNote.
				if (isSaved) {
					NoteManager.editDraftNote(currentDataInfo);
				} else {
					NoteManager.editNote(currentDataInfo);
				}
			}
		}
	}

	// 解析出的提醒时间
	long time;

	private void timeSetCheck() {
		long now = Calendar.getInstance().getTimeInMillis();
		// A time that is now or in the past is still offered, but the dialog shows it in red with
		// the invalid notice.
		if (time > now) {
			popupCheckdialog(time, true);
		} else {
			popupCheckdialog(time, false);
		}

	}

	// 闹钟确认弹窗
	private void popupCheckdialog(final long t, boolean is_validate) {
		// Splits the "MM-dd HH:mm" text into month, day and time. The hour picks the label, so 9
		// gives 上午 and 14 gives 下午.
		String nextRemindTime = CommUtils.paserTimeToYMD(t, "MM-dd HH:mm");
		final String[] datetime = nextRemindTime.split(" ");
		String[] md = datetime[0].split("-");

		final AlertDialog myDialog = new AlertDialog.Builder(YJEditActivity.this)
				.setCancelable(false).create();
		myDialog.show();
		View alertview = LayoutInflater.from(this).inflate(
				R.layout.timeset_check, null);

		TextView date, time, apm;
		Button no, yes;
		TextView invali_text;
		date = (TextView) alertview.findViewById(R.id.date);
		time = (TextView) alertview.findViewById(R.id.time);
		apm = (TextView) alertview.findViewById(R.id.apm);
		no = (Button) alertview.findViewById(R.id.no);
		yes = (Button) alertview.findViewById(R.id.yes);
		invali_text = (TextView) alertview.findViewById(R.id.invali_text);

		date.setText(md[0] + "月" + md[1] + "日");
		time.setText(datetime[1]);
		String[] hm = datetime[1].split(":");
		int h = Integer.parseInt(hm[0]);
		if (h >= 0 && h < 12) {
			apm.setText("上午");
		} else {
			apm.setText("下午");
		}

		if (!is_validate) {
			apm.setTextColor(Color.parseColor("#bd081c"));
			time.setTextColor(Color.parseColor("#bd081c"));
			date.setTextColor(Color.parseColor("#bd081c"));
			invali_text.setVisibility(View.VISIBLE);
		}

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Stores the draft without the detected reminder.
				NoteManager.editDraftNote(currentDataInfo);
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				currentDataInfo.metaDataNewNoteInfo.remindInfo.remindTime = t;
				currentDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime = t;
				currentDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency = 0;

				long now = Calendar.getInstance().getTimeInMillis();
				// A past time is kept but marked -1, so saveDiary does not post a notification for
				// it; a future time gets 0.
				if (t < now) {
					currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
				} else {
					currentDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
				}

				NoteManager.editDraftNote(currentDataInfo);
			}
		});
		// Runs after show(), so the custom layout replaces the dialog's default content instead of
		// being overwritten by it.
		myDialog.getWindow().setContentView(alertview);
	}

	/**
	 * Needs currentDataInfo, which means saveDiary must have run with a controller note. It opens
	 * the viewer on a list holding only this note and then closes the editor.
	 */
	protected void goToDiaryView() {
		// 界面跳转
		Intent intent = null;
		intent = new Intent(this, NoteViewFragmentActivity.class);

		intent.putExtra("dataId", currentDataInfo.dataId);
		intent.putStringArrayListExtra("dataIds", new ArrayList<String>(Collections.singletonList(currentDataInfo.dataId)));
		startActivity(intent);

		finish();
	}

	/**
	 * 获得正文中的图片路径
	 *
	 * @param dataContent
	 * @return
	 */
	private ArrayList<String> getPicSrc(String dataContent) {
		ArrayList<String> list_paths = new ArrayList<String>();
		Document doc = Jsoup.parse(dataContent);
		Elements links = doc.getElementsByTag("img");
		for (int i = 0; i < links.size(); i++) {
			String pic_tag = links.get(i).attr("src").replace("file://", "");
			list_paths.add(pic_tag);
		}
		return list_paths;
	}

	private class PluginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isLoad = intent.getBooleanExtra("isLoaded", false);
			// Broadcasts without isLoaded, or with isLoaded false, are ignored, and the progress
			// dialog stays up.
			if (isLoad) {
				// Loads the plugin and closes the dialog on the UI thread, then unregisters so
				// only the first success is handled.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initVoice();
						dismissLoadPluginDialog();
						unRegisterReceiver();
					}
				});
			}
		}
	}
}
