/*
 * Shows one saved item (a plain note, a themed note, or a collected web page with category "1006")
 * in a DiaryViewer web view for one page of a pager, and links the page's JavaScript to native
 * audio, image viewing, marking and saving. onViewCreated looks up the item by the id at the given
 * position, then posts THEME_INIT_OK or NOTE_INIT_OK to the main handler. processMainHandleMessage
 * installs the touch listener, starts template recovery or loading, and registers the JavaScript
 * bridge objects. Asynchronous results from the template and mark managers come back as further
 * handler messages. When the page finishes loading, its content is pushed into the editor scripts,
 * and bridge calls later write edited content back through the note and favorite managers.
 */
package com.weldario.app.note.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.MarkViewActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebCollectEditorActivity;
import com.weldario.app.note.compoment.WidgetDeskUtils;
import com.weldario.app.note.view.BtPopWindowLikeNum;
import com.weldario.app.note.view.MarkSupport;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.app.unit.view.zoomimage.ImagPagerUtil;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.DeskInfo;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.MarkDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.FavoriteManager;
import com.weldario.mark.model.manager.MarkDataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.TemplateManager;
import com.weldario.webeditor.compoment.WebViewLoadHelper;

import java.io.File;
import java.util.ArrayList;

public class NoteViewFragment extends BaseFragment {
	public static final String TAG = "NoteViewFragment";
	public static final String ARG_PAGE = "page"; //获取当前查看的第几页
	public static final String ARG_LIST_ID = "ids";
	public static final String ARG_POSITION = "position";

	/**
	 * Message codes for the main handler; each one is handled by a case in
	 * processMainHandleMessage.
	 */
	private static final int THEME_INIT_OK = 10002;
	private static final int NOTE_INIT_OK = 10003;
	private static final int LOAD_FAIL = 10004;
	private static final int LOAD_SUCCESS = 10005;
	private static final int OPEN_COLLECTION_ORIGINAL_URL = 10006;
	private static final int BIGPIC_VIEW = 10007;
	private static final int LOAD_THEME_FAIL = 10008;
	private static final int LOAD_THEME_SUCCESS = 10009;
	private static final int GET_ALL_COMMENT_ID = 10010;
	private static final int GET_MARKINFO_BY_KEY = 10011;
	private static final int SHOW_MENU = 10012;
	private static final int HIDE_MENU = 10013;
	private static final int GET_MARKINFO_BY_KEY_GO_TO_BROWER = 10014;
	private static final int GET_MARKINFO_BY_KEY_GO_TO_EDITOR = 10015;

	/**
	 * Checked in onResume: when true and the item has category "1006", the mark ids are reloaded
	 * and the flag is reset to false.
	 */
	public static boolean should_async_save_favorite = false;

	// xml
	public DiaryViewer mContainer;
	private BtPopWindowLikeNum mPopWindow;

	// data
	private int mPosition;
	private BaseDataInfo dataInfo;
	private ArrayList<String> ids;
	private ArrayList<String> picList;
	private MediaPlayer mediaPlayer;
	public String mTemplateName;
	public String mBaseTheme;
	/**
	 * Fallback template names: the first is used when note template loading fails, the second when
	 * a note has no template name, and the third for every "1006" item.
	 */
	private String firstTemplateName = "TheWhite";
	private String secondTemplateName = "TheOne";
	private String collectionTemplateName ="TheFavorite";
	/**
	 * Set in onViewCreated when the note's ntype is non-empty and not "note"; it decides which
	 * extra bridges are registered and which editor script loadFinish drives.
	 */
	private boolean isTheme = false;
	private MarkSupport markSupport;
	private long startTime;
	private long endTime;
	/**
	 * sy holds the y of the last touch event during a drag; starty holds the y of the press and is
	 * compared at release to detect a tap.
	 */
	private int sy=-1;
	private int starty=-1;
	/**
	 * Set after the original URL is opened, so the next onResume re-posts NOTE_INIT_OK and then
	 * clears it.
	 */
	private boolean isResume=false;

	/**
	 * onCreate reads both arguments back, so instances must be built here; with no arguments
	 * getArguments() returns null and onCreate fails.
	 */
	public static Fragment create(int pos, ArrayList<String> ids) {
		Fragment fragment = new NoteViewFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, pos);
		args.putStringArrayList(ARG_LIST_ID, ids);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Removes the entry stored under the support-fragments key from the outgoing bundle; a null
	 * bundle is left alone.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存 support 库的 Fragment 状态
		if (outState != null) {
			outState.remove("Android:support:fragments");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One player per fragment: PlayAudio reuses it through reset, onPause and onDestroyView
		// pause it, and onDestroy releases it and sets it to null.
		mediaPlayer = new MediaPlayer();
		mPosition = getArguments().getInt(ARG_POSITION);
		ids = getArguments().getStringArrayList(ARG_LIST_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fargment_note_view, container, false);

		mContainer = (DiaryViewer) rootView.findViewById(R.id.diary_view_container);
		return rootView;
	}

	private NoteViewFragmentActivity mActivity;
	private WebViewLoadHelper webViewLoadHelper;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getUserVisibleHint();

		// mPosition indexes ids, so a position outside the list throws here; a null result or a
		// category other than "1001" takes the NOTE_INIT_OK path, whose handler does nothing when
		// dataInfo is null.
		dataInfo = DataManager.getDataInfoById(ids.get(mPosition));
		mActivity = (NoteViewFragmentActivity) getActivity();
		// Shared loader used by initloadUrl, addCollections and addNewTemplate.
		webViewLoadHelper = new WebViewLoadHelper(mActivity, mContainer);
		// 判断数据库的数据info是否为空
		if (dataInfo == null || !dataInfo.dataCategory.equals("1001")) {
			sendMainHandlerMessage(NOTE_INIT_OK, 0);
		} else {
			long start = System.currentTimeMillis();
			// Category "1001" is treated as a NoteDataInfo; the cast throws if it is not.
			final NoteDataInfo noteMark = (NoteDataInfo) dataInfo;
			CommLog.e(TAG, "获取所用时间:" + (System.currentTimeMillis() - start));
			// Example: ntype "DiaryTheme" takes the theme path, while null, "" or "note" takes the
			// plain note path.
			if (noteMark.ntype != null && !noteMark.ntype.isEmpty() && !noteMark.ntype.equals("note")) {
				isTheme = true;
				sendMainHandlerMessage(THEME_INIT_OK, 0);
			} else {
				sendMainHandlerMessage(NOTE_INIT_OK, 0);
			}
		}

	}

	/**
	 * Registers every bridge object under the name the page script calls; the two theme-only
	 * bridges depend on isTheme, so this must run after onViewCreated has set it.
	 */
	private void initAudioListener() {
		mContainer.addJavascriptInterface(new CountPageData(), "GetHtmlPageData");
		mContainer.addJavascriptInterface(new ClickScreen(), "ClickScreen");
		mContainer.addJavascriptInterface(new PlayAudio(), "playAudio");
		mContainer.addJavascriptInterface(new LookBigPic(), "LookBigPic");
		mContainer.addJavascriptInterface(new StopAudio(), "stopAudio");
		mContainer.addJavascriptInterface(new MarkComment(), "MarkComment");
		mContainer.addJavascriptInterface(new GetHtml(), "GetHtml");
		mContainer.addJavascriptInterface(new AsyncSaveCollect(), "AsyncSaveCollect");
		mContainer.addJavascriptInterface(new GetMarkDataInfoBy(),
				"GetMarkDataInfoBy");
		mContainer.addJavascriptInterface(new ClickMarkDataInfoByKey(),
				"ClickMarkDataInfoByKey");

		if (isTheme) {
			mContainer.addJavascriptInterface(new AsynchronousSave(), "AsynchronousSave");
			mContainer.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
		}

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
					// When a clip ends, the page script is told to reset its playback controls.
					mContainer.loadUrl("javascript:zss_editor.stopvideo()");
			}
		});
		mContainer.setLoadFinishListener(new DiaryViewer.LoadFinishListener() {
			
			@Override
			public void loadFinish() {
				// No item was found, so nothing is injected and the host listener is not notified.
				if(dataInfo == null){
				    return;
				}
				// Collected pages get no content injected here; their mark ids are fetched instead
				// and arrive through GET_ALL_COMMENT_ID as an init_data call.
				if (dataInfo.dataCategory.equals("1006")) {
					getAllIds();
				} else {
					if (isTheme) {
						// Theme content is formatted and has newlines replaced before being passed
						// inside a single-quoted JavaScript string; font and creation date are
						// then applied and counting is started.
						String htmlString = CommUtils.replaceN(CommUtils.formatThemeHtml(dataInfo.dataContent));
						mContainer.loadUrl("javascript:cj_editor.init('"+ htmlString + "','android')");
	                    mContainer.loadUrl("javascript:zss_editor.setFontFaMily('" + ((NoteDataInfo)dataInfo).fontName + "')");
						mContainer.loadUrl("javascript:cj_editor.countAll()");
	                    setTime(((NoteDataInfo)dataInfo).createTime);
					} else {
						String dataHtml = CommUtils.replaceN(CommUtils.formatHtml(dataInfo.dataContent));
						// Items that are neither themes nor NoteDataInfo get no content injected
						// but are still put into viewMap.
						if (dataInfo instanceof NoteDataInfo) {
							mContainer.loadUrl("javascript:zss_editor.setHTML('" + dataHtml + "')");
		                    mContainer.loadUrl("javascript:zss_editor.setFontFaMily('" + ((NoteDataInfo)dataInfo).fontName + "')");
		                    mContainer.loadUrl("javascript:zss_editor.countAll()");
						}
					}
					// The activity's static map is keyed by dataId, so later code can reach this
					// page's web view by item id.
					NoteViewFragmentActivity.viewMap.put(dataInfo.dataId, mContainer);
				}
				// Runs after both branches, but only when dataInfo is not null.
				if(topBottomHiddenListener !=null){
					topBottomHiddenListener.loadFinish();
				}
			}
		});
	}

	/**
	 * The creation time is passed as a bare numeric argument to cj_editor.setDate.
	 */
	public void setTime(long createTime) {
		mContainer.loadUrl("javascript:cj_editor.setDate("+createTime+")");
	}

	/**
	 * Returns false for every event, so the web view still scrolls and receives clicks while this
	 * listener watches the gestures.
	 */
	private class MyOnTouch implements View.OnTouchListener {
		private boolean isOldDiary = false;   //判断是否是原来的日记，因为要处理默认模板的滑动显示底部和顶部

		MyOnTouch(boolean isOldDiary) {
			this.isOldDiary = isOldDiary;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int check = event.getAction();
			switch (check) {
				case MotionEvent.ACTION_DOWN:
					sy = (int) event.getY();
					starty = (int) event.getY();
					startTime = System.currentTimeMillis();
					// A press hides the mark menu if it is showing; a drag release can bring it
					// back through SHOW_MENU.
					if(markSupport!=null && markSupport.isShowMenu){
						sendMainHandlerMessage(HIDE_MENU,0);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int y = (int) event.getY();
					// The 20-pixel threshold is measured from the previous move event, not the
					// press. Example: sy=100 and y=125 gives 25, which shows the bars if hidden;
					// y=75 gives -25, which hides them if shown. Because sy is updated on every
					// move, slow drags under 20 pixels per event change nothing.
					if (y - sy > 20) {
						if(topBottomHiddenListener!=null && !NoteViewFragmentActivity.isShowTopAndBottom){
							topBottomHiddenListener.showTop();
						}
					} else if (y - sy < -20) {
						if(topBottomHiddenListener!=null && NoteViewFragmentActivity.isShowTopAndBottom){
							topBottomHiddenListener.hidden();
						}
					}
					sy = y;
					break;

				case MotionEvent.ACTION_UP:
					// Tap toggling runs only for listeners built by NOTE_INIT_OK. Example: press
					// at y=300, release at y=305 after 100 ms is a tap and toggles the bars;
					// release at y=320 is a drag, which re-shows the mark menu if it is flagged as
					// shown.
					if (isOldDiary) {    //此时处理默认模板的点击显示隐藏顶部和底部
						int y1 = (int) event.getY();
						endTime = System.currentTimeMillis();
						if(((endTime - startTime) < 140) && (Math.abs(starty-y1) < 10)){
							if(markSupport!=null && markSupport.isShowMenu){
								// Clearing the flag on a tap keeps the menu hidden, since the
								// press already hid it.
								markSupport.isShowMenu = false;
							}

							CommLog.e("aaa", "点击了");
							if(!NoteViewFragmentActivity.isShowTopAndBottom){
								if(topBottomHiddenListener!=null){
									topBottomHiddenListener.showTop();
								}
							}else {
								if(topBottomHiddenListener!=null){
									topBottomHiddenListener.hidden();
								}
							}
						}else{
							if(markSupport!=null && markSupport.isShowMenu){
								CommLog.e("aaa", "滑动放开了");
								sendMainHandlerMessage(SHOW_MENU,0);
							}
						}
					}
					break;
			}
			return false;
		}

	};

	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);

		switch (msg.what) {
			case THEME_INIT_OK:
				if(dataInfo != null) {
					// Themed notes use a listener with tap toggling turned off.
					mContainer.setOnTouchListener(new MyOnTouch(false));
					initTheme(((NoteDataInfo) dataInfo).ntype,((NoteDataInfo) dataInfo).templateName);
					// Bridges are registered right away, while template recovery continues
					// asynchronously and reports back through LOAD_THEME_SUCCESS or
					// LOAD_THEME_FAIL.
					initAudioListener();
					//temlpate作了封装，资源文件夹如果再模板没有需要重新取云端下载
				}

                break;
			case NOTE_INIT_OK:
				if(dataInfo != null){
					mContainer.setOnTouchListener(new MyOnTouch(true));
					initTemplate();
					initAudioListener();
				}

				break;
			// A recovery failure shows a toast and loads the first fallback template.
			case LOAD_FAIL:
				ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
				addNewTemplate(firstTemplateName);
				break;
			case LOAD_SUCCESS:
				// Even after recovery succeeds, the note's template is loaded only if its
				// index.html exists under TEMPLATE_PATH/<templateName>/; otherwise the same
				// fallback as LOAD_FAIL is used.
				if (new File(ResourceManager.TEMPLATE_PATH + File.separator + ((NoteDataInfo) dataInfo).templateName + File.separator + "index.html").exists()) {
					addNewTemplate(((NoteDataInfo) dataInfo).templateName);
				} else {
					ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.template_no_exists));
					addNewTemplate(firstTemplateName);
				}
				break;
			case OPEN_COLLECTION_ORIGINAL_URL:
				Intent intent = new Intent(mActivity, WebViewActivity.class);
				intent.putExtra("dataUrl",((FavoriteInfo) dataInfo).url);
				mActivity.startActivity(intent);
				// Makes the next onResume re-post NOTE_INIT_OK.
				isResume = true;
				break;

			case BIGPIC_VIEW:
				// msg.obj is the index found by LookBigPic, which is -1 when the current picture
				// is not in picList.
				int curPicPosition = (Integer) msg.obj;
				ImagPagerUtil imagPagerUtil = new ImagPagerUtil(mActivity,
						picList, curPicPosition);
				imagPagerUtil.show();
				break;

			// The toast text depends on connectivity; then DiaryTheme and PictureStoryTheme fall
			// back to their built-in default template without recovery, and any other ntype closes
			// the activity.
			case LOAD_THEME_FAIL : if(CommUtils.hasInternet()){
				CommUtils.showToast(mActivity.getResources().getString(R.string.template_no_exists));
			}else{
				CommUtils.showToast(mActivity.getResources().getString(R.string.template_recover_need_net));
			}
				if (((NoteDataInfo) dataInfo).ntype.equals("DiaryTheme")) {
					initDefaultThemeNew("DiaryTheme", "DiaryOne");
				} else if (((NoteDataInfo) dataInfo).ntype.equals("PictureStoryTheme")){
					initDefaultThemeNew("PictureStoryTheme", "PictureStoryOne");
				} else {
					mActivity.finish();
				}

				break;
			case LOAD_THEME_SUCCESS:
				initloadUrl();
				break;
			case GET_ALL_COMMENT_ID:
				String idJsonString = (String) msg.obj;
				// The id JSON from the mark manager is passed as the second argument to the page's
				// init_data.
				mContainer.loadUrl("javascript:init_data('android','" + idJsonString + "')");
				break;
			case GET_MARKINFO_BY_KEY:
				MarkDataInfo markInfo = (MarkDataInfo) msg.obj;
				// A lookup that found no mark returns without calling the page.
				if (markInfo == null)
					return;
				// The mark's originalId is sent as the first argument and its dataContent as the
				// second.
				String svgResult = markInfo.originalId;
				String markId = markInfo.dataContent;
				mContainer.loadUrl("javascript:showMarkView('" + svgResult
						+ "','" + markId + "')");
				break;
			case SHOW_MENU:
				// markSupport is created only in initCollectPopuMenu, for "1006" items.
				markSupport.show2();
				break;
			case HIDE_MENU:
				markSupport.hidePopuWindow();
				break;
			case GET_MARKINFO_BY_KEY_GO_TO_BROWER:
				MarkDataInfo mark = (MarkDataInfo) msg.obj;
				Intent intent2 = new Intent(mActivity,MarkViewActivity.class);
				intent2.putExtra("markinfo", mark);
				startActivity(intent2);
				break;
			case GET_MARKINFO_BY_KEY_GO_TO_EDITOR:
				final MarkDataInfo markinfo = (MarkDataInfo) msg.obj;
				Intent intent3 = new Intent(mActivity,WebCollectEditorActivity.class);
				// No stored mark for the id: a new comment is built from the current selection and
				// sent to the page instead of opening the editor.
				if(markinfo == null){
					//如果数据库里没有则生成一个；
					final String jsonString = markSupport.getResultJson("comment");
					loadJsForMenuClick(jsonString);
					return;
				}
				intent3.putExtra("isNew", false);
				intent3.putExtra("markinfo", markinfo);
				mActivity.startActivity(intent3);
				break;

			default:
				break;
		}
	}

	/**
	 * Stores ntype and template name first, so initloadUrl uses them when the recovery callback
	 * arrives.
	 */
	private void initTheme(final String ntype,final String templateName) {
		
		initJsPath(ntype,templateName);
        TemplateManager.tryToRecoverThemeTemplate(ntype,templateName, new ICallBack() {
			@Override
			public void onSuccess(Object... p) {
				// 处理加载网页代码
				sendMainHandlerMessage(LOAD_THEME_SUCCESS, 0);
			}

			@Override
			public void onFailed(Object... p) {
				// 处理下载失败操作
				sendMainHandlerMessage(LOAD_THEME_FAIL, 0);
			}
		});
	}

	//放一个方法，直接加载默认的模板，即DiaryTheme或PictureStoryTheme
	private void initDefaultThemeNew(String ntype, String templateName) {
		// Loads a default theme directly, skipping recovery.
		initJsPath(ntype,templateName);
		initloadUrl();
	}


	private void initJsPath(String ntype,String templateName) {
		mBaseTheme = ntype;
		mTemplateName = templateName;
	}

	private void initloadUrl() {
		webViewLoadHelper.loadLookThemeDoc((NoteDataInfo)dataInfo, mBaseTheme, mTemplateName,false);
	}

	/**
	 * Callbacks to the host: showTop and hidden toggle the top and bottom bars, and loadFinish
	 * fires after content has been injected.
	 */
	public interface  TopBottomHiddenListener{
		void showTop();
		void hidden();
		void loadFinish();
	}

	private TopBottomHiddenListener topBottomHiddenListener;

	public void setTopBottomHiddenListener(TopBottomHiddenListener topBottomHiddenListener){
		this.topBottomHiddenListener = topBottomHiddenListener;
	}

	private void initTemplate() {
		// "1006" items get the mark menu and the collection template; all other items go through
		// note template recovery.
		if (dataInfo.dataCategory.equals("1006")) {
			initCollectPopuMenu();
			addCollections(collectionTemplateName);
		} else {
			addTemplate();
		}
	}



	class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.d("HTML", html);
		}
	}

	/**
	 * Asynchronous mark lookup by id; the first callback argument is posted under the given code,
	 * so one lookup serves three handler cases.
	 */
	private void getMarkDataInfoByKey(String markId, final int tag) {
		MarkDataManager.asyncGetMarkDataInfoByMarkId(
				new ICallBackManager() {
					@Override
					public void onSuccess(Object... p) {
						sendMainHandlerMessage(tag, p[0]);

					}
				}, markId);
	}

	/**
	 * Runs on the UI thread because it is called from bridge methods; the page's answer arrives in
	 * GetHtml.getHtml.
	 */
	private void getCollectHtml() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.loadUrl("javascript:getHTML()");
			}
		});
	}

	/**
	 * Builds the mark popup and its support object and routes menu clicks to
	 * OnMarkItemClickListener.
	 */
	private void initCollectPopuMenu() {
		mPopWindow = new BtPopWindowLikeNum(mActivity);
		markSupport = new MarkSupport(mContainer, mPopWindow, mActivity);
		mPopWindow.setOnClickItemListener(new OnMarkItemClickListener());
	}

	class OnMarkItemClickListener implements
			BtPopWindowLikeNum.OnClickItemListener {

		@Override
		public void markText() {
			// With text selected, a new comment is created; otherwise the popup closes and the
			// existing mark under the stored id opens in the editor, and an empty or null id does
			// nothing.
			if (mPopWindow.getLightTextIsExit()) {
				final String jsonString = markSupport
						.getResultJson("comment");
				loadJsForMenuClick(jsonString);
			} else {
				markSupport.hidePopuWindow();
				String jsonStringId = markSupport.getmJsonStringId();
				if (jsonStringId == null || jsonStringId.isEmpty()){
					return;
				}
				getMarkDataInfoByKey(jsonStringId, GET_MARKINFO_BY_KEY_GO_TO_EDITOR);
			}
		}

		@Override
		public void lightText() {
			// lightText and noLightText send the same highlight payload.
			final String jsonString = markSupport
					.getResultJson("highlight");
			loadJsForMenuClick(jsonString);

		}
		@Override
		public void noLightText() {
			final String jsonString = markSupport
					.getResultJson("highlight");
			loadJsForMenuClick(jsonString);
		}
	}

	/**
	 * Hides the popup, then passes the JSON to the page's callbackClick on the UI thread.
	 */
	private void loadJsForMenuClick(final String lightNostr) {
		markSupport.hidePopuWindow();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContainer.loadUrl("javascript:callbackClick('" + lightNostr
						+ "')");
			}
		});
	}

	private void addTemplate() {
		// The title is set before the template loads, with the activity's top height passed as a
		// string.
		String topHeight = mActivity.noteViewFragmentInitAnimator.topHeight + "";
		mContainer.setDiaryTitle(dataInfo.dataTitle, "0",topHeight);

		//如果模板名称为空,取默认的TheOne
		if (((NoteDataInfo) dataInfo).templateName == null || ((NoteDataInfo) dataInfo).templateName.isEmpty()){
			addNewTemplate(secondTemplateName);
		}else {
			TemplateManager.tryToRecoverNoteTemplate(((NoteDataInfo) dataInfo).templateName, new ICallBack() {
				@Override
				public void onSuccess(Object... p) {
					// 处理加载网页代码
					sendMainHandlerMessage(LOAD_SUCCESS, null);
				}

				@Override
				public void onFailed(Object... p) {
					// 处理下载失败操作
					sendMainHandlerMessage(LOAD_FAIL, null);
				}
			});
		}

	}

	/**
	 * Loads the collection document, then registers JSInterface so the page can ask to open the
	 * original URL.
	 */
	private void addCollections(String temlateName){
		mTemplateName = temlateName;
		webViewLoadHelper.loadLookCollectDoc((FavoriteInfo) dataInfo, mTemplateName);
		mContainer.addJavascriptInterface(new CollJSInterface(),
				"JSInterface");
	}

	private void addNewTemplate(String templateName) {
		mTemplateName = templateName;
		webViewLoadHelper.loadLookNoteTemplateDoc((NoteDataInfo)dataInfo,mTemplateName,false);
	}

	@Override
	public void onSelected() {
		CommLog.e(TAG, "加载:第" + mPosition + "页");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs note initialisation once after returning from the original-URL page; the ternary
		// always sets isResume to false here.
		if (isResume) {
			sendMainHandlerMessage(NOTE_INIT_OK, 0);
			isResume = isResume ? false : true;
		}
		if (dataInfo != null && dataInfo.dataCategory.equals("1006")) {
			if (should_async_save_favorite) {
				getAllIds();
				should_async_save_favorite = false;
			}
		}
	}

	/**
	 * Fetches mark ids for this item's dataId; the result is posted as GET_ALL_COMMENT_ID.
	 */
	private void getAllIds() {
		MarkDataManager.asyncGetMarkIdByContentId(
				new ICallBackManager() {
					@Override
					public void onSuccess(Object... p) {
						sendMainHandlerMessage(GET_ALL_COMMENT_ID, p[0]);
					}
				}, dataInfo.dataId);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The web view is torn down before the popup is hidden and playback is paused; failures in
		// those steps are only printed.
		clearWebview();
		try {
			if(markSupport!=null){
				markSupport.hidePopuWindow();
			}
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			// Setting the player to null after release stops the pause checks in onPause and
			// onDestroyView from touching it again.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Any exception while removing children or destroying the web view is ignored.
	 */
	public void clearWebview(){
		try {
			if(mContainer!=null){
				mContainer.removeAllViews();
				mContainer.destroy();
			}
		}catch (Exception e){
		}

	}

	public class CollJSInterface {
		CollJSInterface() {
		}

		@JavascriptInterface
		public void openOriginalUrl() {
			sendMainHandlerMessage(OPEN_COLLECTION_ORIGINAL_URL, null);

		}
	}

	/**
	 * Toggles the bars from the activity's shared visibility flag, on the UI thread because bridge
	 * calls arrive on another thread.
	 */
	class ClickScreen {
		@JavascriptInterface
		public void clickScreen() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!NoteViewFragmentActivity.isShowTopAndBottom) {
						if(topBottomHiddenListener!=null){
							topBottomHiddenListener.showTop();
						}
					} else {
						if(topBottomHiddenListener!=null){
							topBottomHiddenListener.hidden();
						}
					}
				}
			});
		}
	}

	class CountPageData {
		@JavascriptInterface
		public void countAllData(String data) {
		    // Expects at least three comma-separated values, for example "120,3,2"; fewer parts
		    // throw. The formatted text is stored by dataId in the activity's map.
		    String[] str = data.split(",");
			String result = mActivity.getResources().getString(R.string.note_text_count, str[0], str[1], str[2]);
			NoteViewFragmentActivity.textCountMap.put(dataInfo.dataId, result);
		}
	}

	class LookBigPic {
		@JavascriptInterface
		public void lookBigPic(String currentPic, String all) {
			String[] split = all.split(",");
			if (picList == null) {
				picList = new ArrayList<>();
			}
			picList.clear();
			for (String s : split) {
				if (!s.isEmpty()) {
					if (s.startsWith("images")){
						s = "file://" + ResourceManager.THEME_PATH + File.separator + ((NoteDataInfo)dataInfo).ntype + File.separator + ((NoteDataInfo)dataInfo).templateName + File.separator + s;
					}
					picList.add(s);
				}
			}
			if (currentPic.startsWith("images")){
				currentPic = "file://" + ResourceManager.THEME_PATH + File.separator + ((NoteDataInfo)dataInfo).ntype + File.separator + ((NoteDataInfo)dataInfo).templateName + File.separator + currentPic;
			}
			int currentPosition = picList.indexOf(currentPic);
			sendMainHandlerMessage(BIGPIC_VIEW, currentPosition);
		}
	}

	class PlayAudio {
		@JavascriptInterface
		public void playAudio(String uri) {
			CommLog.e("aaa", "开始播放");
			// Strips the file scheme to get a local path; reset allows the same player to be
			// reused, prepare blocks until ready, and any failure is only printed.
			String path = uri.replace("file://", "");

			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class StopAudio {
		@JavascriptInterface
		public void stopAudio() {
			CommLog.e("aaa", "停止播放");
			try {
				// A pause on a player in the wrong state throws, and the exception is only
				// printed.
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MarkComment {
		@JavascriptInterface
		public void markComment(String svg,String rect) {
			// Requests the current page HTML so it is saved, then opens the editor for a new
			// comment with the selection data and the item.
			getCollectHtml();
			Intent intent = new Intent(mActivity, WebCollectEditorActivity.class);
			intent.putExtra("isNew", true);
			intent.putExtra("originalId", svg);
			intent.putExtra("selectText", rect);
			intent.putExtra("datainfo", dataInfo);
			mActivity.startActivity(intent);
		}
	}

	class AsyncSaveCollect {
		@JavascriptInterface
		public void asyncSaveCollect() {
			getCollectHtml();
		}
	}

	class GetHtml {
		@JavascriptInterface
		public void getHtml(String htmlString) {
			// Only collected items are updated and saved with a delay; other items ignore the
			// HTML.
			if (dataInfo instanceof FavoriteInfo) {
				dataInfo.dataContent = htmlString;
				FavoriteManager.editFavoriteDelay(((FavoriteInfo) dataInfo));
			}

		}
	}

	class GetMarkDataInfoBy {
		@JavascriptInterface
		public void getMarkDataInfoBy(String markId) {
			getMarkDataInfoByKey(markId, GET_MARKINFO_BY_KEY);
		}
	}

	class ClickMarkDataInfoByKey {
		@JavascriptInterface
		public void clickMarkDataInfoByKey(String markId) {
			getMarkDataInfoByKey(markId, GET_MARKINFO_BY_KEY_GO_TO_BROWER);
		}
	}

	class AsynchronousSave {
		@JavascriptInterface
		public void asynchronousSave(String str) {
			CommLog.e("主题","延时保存");
			// Only the argument "delay" triggers a save: application-wide reload flags are set and
			// the page is asked for its HTML, which arrives in GetHtmlJson.
			if ("delay".equals(str)) {
				YinjiApplication.should_load_note_again = true;
				YinjiApplication.should_load_short_cut_again = true;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mContainer.loadUrl("javascript:cj_editor.getHTML()");
					}
				});
			}
		}
	}

	class GetHtmlJson {
		@JavascriptInterface
		public void getHtmlJson(String json) {
			//更新内容
			dataInfo.dataContent = json;
			NoteManager.editNoteDataDelay(((NoteDataInfo) dataInfo));
			//保存数据到桌面
			String deskDataId = CommUtils.getPreference("desktop_data_id");
			if (!TextUtils.isEmpty(deskDataId) && deskDataId.equals(dataInfo.dataId)) {
				WidgetDeskUtils widgetDeskUtils = new WidgetDeskUtils(mActivity);
				DeskInfo htmlDetail = widgetDeskUtils.sendDeskWidget(json);
				widgetDeskUtils.refreshTitleData(htmlDetail);
				widgetDeskUtils.refreshListData(htmlDetail);
			}

		}
	}
}
