/*
 * Lets the user write a feedback entry in a list-based editor, optionally dictating text by
 * holding the microphone button, and stores it through FeedbackManager. onCreate gets the speech
 * plugin, then builds views and hands them to a ListViewManager that owns the editor content. A
 * press on the mic schedules listen() after 250 ms and a release stops listening;
 * MyRecognizerListener collects parsed result fragments and, on the last one, inserts the text and
 * a voice icon into the chosen ItemEditText. saveFeedback validates and fills currentDataInfo,
 * then posts SUBMIT_FAILED or SUBMIT_SUCCESS, which processMainHandleMessage turns into closing
 * the progress dialog and possibly a thank-you dialog.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.plugin.PluginResource;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.VoiceBean;
import com.weldario.mark.model.manager.FeedbackManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.pluginlib.PluginSpeech;
import com.weldario.mark.pluginlib.PluginSpeechListener;
import com.weldario.mark.yinjieditor.draglistview.DragSortListView;
import com.weldario.mark.yinjieditor.item.ItemEditText;
import com.weldario.mark.yinjieditor.listview.ListViewManager;
import com.weldario.mark.yinjieditor.toolbar.HorizontalYJToolbar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackAddActivity extends BaseActivity implements
		View.OnClickListener {
	private static final int REQUEST_LOAD_FILE = 1;
	private static final int REQUEST_SAVE_FILE = 2;
	/**
	 * Message codes posted by saveFeedback through the base class's main handler and handled in
	 * processMainHandleMessage.
	 */
	private static final int SUBMIT_FAILED = 88;
	private static final int SUBMIT_SUCCESS = 89;
	private DragSortListView editor_listview;
	private HorizontalYJToolbar yj_toolbar;
	private ImageView iv_back, iv_mic;
	private TextView tv_save;
	private TextView tv_text_count;
	private ListViewManager listViewManager;
	/**
	 * Entity that saveFeedback fills with HTML, attachment list and summary before passing it to
	 * FeedbackManager; onDestroy sets it to null.
	 */
	private DataInfo currentDataInfo = new DataInfo();
	private PluginSpeech pluginSpeech;
	private String voicePathName;
	private Vibrator vibrator;
	private ItemEditText itemEditText;
	private RelativeLayout ll_edittext;
	private int nowLocation;
	private ImageView iv_audio_listener_state;
	private RelativeLayout rl_audio_listener_state;
	private MediaPlayer mediaPlayer;
	private int heightDiff;
	private TextView tv_feedback_tip;
	private RelativeLayout rl_feedback_iv_mic;
	private MaterialDialog mDialog;
	/**
	 * Set to true by the first volume callback; a mic release while it is still false shows the
	 * permission toast. It is not set back to false here.
	 */
	private boolean isStartRecognizer = false;
	
	String audioPicSrc = ResourceManager.IMAGE_PATH + File.separator
			+ "btn_luy_a.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 界面初始化时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_feed_back_add);
		PluginResource pluginResource = PluginResource.getInstance();
		pluginSpeech = pluginResource.getPluginSpeech();
		// Order matters: initView must run first because ListViewManager and the listeners take
		// the view references, and initToolbar needs listViewManager.
		initView();
		initListviewEditor();
		initToolbar();
		initListener();
	}

	private void initListviewEditor() {
		// The manager receives the list, the edit container, the mic button and the counter view,
		// plus ImageCardActivity as a class to open; the last argument is null.
		listViewManager = new ListViewManager(FeedBackAddActivity.this,
				ImageCardActivity.class, editor_listview, ll_edittext,
				iv_mic, tv_text_count,null);

		listViewManager.loadHtmlContent("");
	}

	private void initToolbar() {
		// The toolbar is registered only when the layout contains it.
		if (yj_toolbar != null) {
			// 设置toolbar
			listViewManager.registerToolbar(yj_toolbar);
		}
	}

	/**
	 * 初始化点击事件
	 */
	private void initListener() {
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		//判断软键盘显示与隐藏
		ll_edittext.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Root height minus container height; for example 1920 minus 1500 gives 420, which
				// is over 250, so the tip is hidden. This listener never makes the tip visible
				// again.
				heightDiff = ll_edittext.getRootView().getHeight() - ll_edittext.getHeight();
				if (heightDiff > 250) {
					// 大小超过250时，一般为显示虚拟键盘事件
					tv_feedback_tip.setVisibility(View.GONE);
				}

			}
		});

		//点击麦克风录音
		iv_mic.setOnTouchListener(new View.OnTouchListener() {
			// True from the press until the delayed task starts listening, so the task starts at
			// most once per press; sdCardExist keeps the press-time check so the release knows
			// whether listening may have begun.
			Boolean flag = false;
			boolean sdCardExist;
			//计时器
			Timer timer;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//录音开始
						CommLog.d("tag","按下了！！！！！！！！！");
						//遍历子listview里的控件
						for (int i = 0; i < editor_listview.getChildCount(); i++) {
							ArrayList<View> views = editor_listview.getChildAt(i).getFocusables(View.FOCUS_UP);
							for (View v1: views){
								if (v1 instanceof ItemEditText) {
									itemEditText = ((ItemEditText) v1);
								}
							}
						}
						flag = true;
						sdCardExist = CommUtils.hasSDCard();
						// Without an SD card the press does nothing: no vibration, no overlay and
						// no timer.
						if (sdCardExist) {

							// 震动模式：先等待250毫秒，再震动50毫秒；-1为不重复
							long[] pattern = {250, 50};
							vibrator.vibrate(pattern, -1);
							rl_audio_listener_state.setVisibility(View.VISIBLE);
							timer = new Timer();
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									// TimerTask runs on the timer's own thread, so the view
									// updates and listen() are posted to the UI thread.
									runOnUiThread(new Runnable() {                         //定时任务放在主线程执行
										public void run() {
											// 延时250毫秒之后执行
											if (flag) {
												//录音的路径
												voicePathName = Const.FILE_ABSOLUTE_PATH
														+ File.separator
														+ System.currentTimeMillis()
														+ ".wav";

												listen();
												flag = false;
											}

										}
									});
								}
							};
							timer.schedule(task, 250);
						}
						break;

					case MotionEvent.ACTION_UP:
						//录音抬起
						CommLog.d("tag","抬起了！！！！！！！！！");
						// The plugin counts as loaded when a file exists in the app's private
						// plugin_opt directory, named by the CPU string plus PLUGIN_LAST_NAME.
						// When it is absent, only the toast and the hiding happen.
						String phoneInfo = PluginManager.getPhoneCPU();
						File opt_ditFileDir = getDir(
								"plugin_opt",
								MODE_PRIVATE);
						String apkDexPath = opt_ditFileDir.getAbsolutePath()
								+ File.separator + phoneInfo + PluginManager.PLUGIN_LAST_NAME;
						File file = new File(apkDexPath);
						if (!file.exists()) {
							//未下载该语音插件,请到设置中心加载
							CommUtils.showToast("请去设置中加载语音插件");
							rl_audio_listener_state.setVisibility(View.GONE);
						}else{
							if(!isStartRecognizer){
								CommUtils.showToast("录音权限被禁止,请去设置中打开");
								rl_audio_listener_state.setVisibility(View.GONE);
							}
							// If flag is still true, the delayed start has not run yet, so only
							// the overlay needs hiding.
							if (flag) {
								rl_audio_listener_state.setVisibility(View.GONE);
							}
							// 没有SD卡时按下不会创建计时器
							if (timer != null) {
								timer.cancel();
							}
							flag = false;
							vibrator.cancel();
							// stopListening is called only when the press passed the SD card
							// check, the same condition under which listening could have been
							// scheduled.
							if (sdCardExist && pluginSpeech != null) {
								pluginSpeech.stopListening();
							}
						}
						break;
					default:
						break;
				}
				// Returning true consumes the down event, so this listener keeps receiving the
				// matching ACTION_UP.
				return true;
			}
		});


	}


	private void initView() {
		tv_feedback_tip = (TextView) findViewById(R.id.tv_feedback_tip); //tip_简要描述一下反馈的信息，多多细节，有利于更快定位问题，我们会第一时间帮您解决
		mediaPlayer = new MediaPlayer();
		findViewById(R.id.iv_edit_template_select).setVisibility(View.GONE);
		// ListView组件
		editor_listview = (DragSortListView) findViewById(R.id.editor_listview);
		// toolbar
		yj_toolbar = (HorizontalYJToolbar) findViewById(R.id.yj_toolbar);
		// 保存按钮
		tv_save = (TextView) findViewById(R.id.tv_save);
		// 返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_mic = (ImageView) findViewById(R.id.iv_mic);
		tv_text_count = (TextView) findViewById(R.id.tv_text_count);
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		ll_edittext = (RelativeLayout)findViewById(R.id.ll_edittext);
		//录音放大框
		iv_audio_listener_state = (ImageView)findViewById(R.id.iv_audio_listener_state);
		rl_audio_listener_state = (RelativeLayout)findViewById(R.id.rl_audio_listener_state);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// ListViewManager gets the first chance at the result; super handles it only when the
		// manager is absent or returns false.
		if(listViewManager ==null || !listViewManager.onActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_save:
				saveFeedback();
				break;
		}
	}

	public void listen() {
		// 语音转文本
		MyRecognizerListener mRecoListener = new MyRecognizerListener();
		// Does nothing without a speech plugin; the current connectivity state is passed along
		// with the recording path.
		if (pluginSpeech != null) {
			pluginSpeech.startListening(FeedBackAddActivity.this, mRecoListener,
					voicePathName, CommUtils.hasInternet());
		}
	}

	/**
	 * Shows the message, still inserts a voice icon for the recorded file so the audio is kept
	 * without text, and hides the overlay.
	 */
	private void onErrorChangeNetStaus(String staus) {
		Toast.makeText(FeedBackAddActivity.this, staus, Toast.LENGTH_SHORT)
			.show();
		listViewManager.insertVoiceIcon(FeedBackAddActivity.this,
				mediaPlayer, voicePathName);
		rl_audio_listener_state.setVisibility(View.GONE);
	}

	/**
	 * 解析语音json
	 */
	public String parseJson(String resultString) {
		// Joins the first candidate word of every ws entry in order; each entry needs at least one
		// cw item, or get(0) throws.
		Gson gson = new Gson();
		VoiceBean voiceBean = gson.fromJson(resultString, VoiceBean.class);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < voiceBean.ws.size(); i++) {
			String word = voiceBean.ws.get(i).cw.get(0).w;
			sb.append(word);
		}
		return sb.toString();
	}

	class MyRecognizerListener implements PluginSpeechListener {
		/**
		 * Accumulates fragments across onResult calls until the last one is inserted.
		 */
		StringBuilder sb = null;
		@Override
		public void onVolumeChanged(int volume, byte[] bytes) {
			CommLog.d("abc", volume + ":音量大小");
			isStartRecognizer = true;
			// Maps volume to one of six images: 0 gives picture 0, 1 to 5 picture 1, and so on in
			// steps of six, with 24 and above picture 5; for example 13 gives pic_record_3.
			if (volume == 0) {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_0);
			} else if (volume < 6) {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_1);
			} else if (volume < 12) {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_2);
			} else if (volume < 18) {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_3);
			} else if (volume < 24) {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_4);
			} else {
				iv_audio_listener_state
						.setImageResource(R.mipmap.pic_record_5);
			}

		}

		@Override
		public void onBeginOfSpeech() {
			CommLog.d("abc", "开始说话");
		}

		@Override
		public void onEndOfSpeech() {
			CommLog.d("abc", "结束说话");
		}

		@Override
		public void onResult(String recognizerResult, boolean isLast) {
			if (sb == null) {
				sb = new StringBuilder();
			}
			// parseJson runs before the try block, so a parse failure is not caught by the handler
			// below.
			String word = parseJson(recognizerResult);
			sb.append(word);
			if (isLast) {

				try{
					if (itemEditText != null) {
						// Text goes in at the cursor, or at the end when there is no cursor. sb is
						// reset only after a successful insert, so with no edit field the text
						// carries into the next result.
						int nowLocation = itemEditText.getSelectionStart();
						if (nowLocation < 0) {
							nowLocation = itemEditText.getText().length();
						}
						itemEditText.getText().insert(nowLocation,
								sb.toString());
						listViewManager.insertVoiceIcon(
								FeedBackAddActivity.this, mediaPlayer,
								voicePathName);
						rl_audio_listener_state.setVisibility(View.GONE);
						sb = new StringBuilder();
					}
				} catch (Exception e) {
					e.printStackTrace();
					rl_audio_listener_state.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onError(int speechError) {
			// Two codes route to the message-and-keep-recording path, one swaps the overlay image,
			// and the rest only reach the delayed reset below.
			switch (speechError) {
				case 10114:
					onErrorChangeNetStaus("当前无网络状态，仅保留录音功能");
					break;
				case 10118:
					iv_audio_listener_state
							.setImageResource(R.mipmap.pic_norecord);
					break;
				case 20002:
					onErrorChangeNetStaus("当前网络状态不佳，仅保留录音功能");
					break;
				default:
					break;
			}

			// Runs for every error code: after one second the overlay is hidden and its image
			// reset, so the swapped image shows only briefly.
			Timer t = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {                         //定时任务放在主线程执行
						public void run() {
							// 延时一秒之后执行
							rl_audio_listener_state.setVisibility(View.GONE);
							iv_audio_listener_state
									.setImageResource(R.mipmap.pic_record_0);
						}
					});
				}
			};
			t.schedule(task, 1000);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

		}

	}

	private void saveFeedback() {
		// The dialog opens before validation; each branch that posts a message ends up dismissing
		// it.
		showLoadingDialog();
		String content = listViewManager.getStringContent();
		//内容不能为空哦…… 最好写5个字以上吧
		if (content.isEmpty()) {
			toast("内容不能为空哦……");
			sendMainHandlerMessage(SUBMIT_FAILED, null);
		} else if (content.length() < 5) {
			sendMainHandlerMessage(SUBMIT_FAILED, null);
			toast("最好写5个字以上吧");
		} else if (currentDataInfo != null) {
			currentDataInfo.fullContent = listViewManager.getHtmlContent();
			// 判断有无图片和录音,有则添加到文件列表
			ArrayList<String> ImgPathLists = CommUtils.getPicSrc(currentDataInfo.fullContent);
			ArrayList<String> voicePathNameList = CommUtils.getAudioSrc(currentDataInfo.fullContent);

			// Cleared first so repeated saves do not duplicate entries; image paths are added
			// before audio paths.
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
			String desc = listViewManager.getStringContent();
			// A 40-character text becomes its first 32 characters plus "...", 35 in total; 32 or
			// fewer are stored unchanged.
			if (desc.length() > 32) {
				desc = desc.substring(0, 32);
				currentDataInfo.dataContent = desc + "...";
			} else {
				currentDataInfo.dataContent = desc;
			}
			FeedbackManager.addFeedback(currentDataInfo);
			// Success is posted only after addFeedback returns.
			sendMainHandlerMessage(SUBMIT_SUCCESS, null);
		}
	}
	
	private void showLoadingDialog(){
		mDialog = new MaterialDialog.Builder(this).title("请稍后").content("正在处理....").progress(true, 0).show();
	}
	
	private void dismissLoadingDialog(){
		// Dismisses only a dialog that is showing, and clears the reference so the next dialog can
		// take the field.
		if(null != mDialog && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {
			case SUBMIT_FAILED:
				dismissLoadingDialog();
				break;
			case SUBMIT_SUCCESS:
				dismissLoadingDialog();
				// The progress dialog closes before the thank-you dialog reuses mDialog.
				openTipDialog();
				break;

			default:
				break;
		}
	}

	private void openTipDialog(){
		mDialog = new MaterialDialog.Builder(this).title("谢谢").iconRes(R.mipmap.ico_feedback_ok)
				.content(getResources().getString(R.string.new_feedback_submit_ok_dialog))
				.positiveText("OK").callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// Sets OperatingCenterActivity's static should_load_data_again flag before
						// this screen finishes.
						OperatingCenterActivity.should_load_data_again = true;
						finish();
					}
				}).show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommLog.e("FeedBackAddActivity", "DiaryEdit->onDestroy() 释放内存");
		// Releases the player shared with the inserted voice icons, then clears the field.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (currentDataInfo != null) {
			currentDataInfo = null;
		}
		System.gc();
	}
	
}
