/*
 * Sets up a WebView diary editor: it loads a theme template's index.html from disk, injects
 * jQuery, CSS and editor scripts into its body, and, once the page finishes loading, starts the
 * page editor with the HTML stored by setHtml. Java and the page talk two ways: JavaScript bridge
 * objects for audio playback, and javascript: URLs for saving, scrolling and undo/redo. Toolbar
 * callbacks are routed to the layout managers. setHtml must run before the page finishes loading,
 * because onPageFinished reads mHtml at that moment.
 */
package com.weldario.webeditor.manager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.toolbar.ToolbarListener;
import com.weldario.webeditor.view.DiaryWriteViewer;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 *
 *  配置js,css,图片,音频
 */
public class EditorMarkManager implements ToolbarListener.YjToolbarListener {
	
	private Activity mActivity;
	private MediaPlayer mediaPlayer;
	private DiaryWriteViewer diary_view;
	private HtmlManager htmlManager;
	public LayoutManager layoutManager;
	public LayoutRecordManager layoutRecordManager;
	private Document loadDoc;
	/**
	 * Tags injected into every loaded template. The jQuery tag also defines the global image paths
	 * that page scripts use for the delete, cut and audio-play buttons.
	 */
	private String newEditerScript = "<script src=\"file://"+ ResourceManager.SCRIPT_PATH + "/new_editer_5_2_5.js\"></script>\n";
	private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH+"/jquery-1.11.3.min.js\"></script>\n<script>var img_btn_delete = \""+"file://" + ResourceManager.WEB_DELETE_PATH+"\";var img_btn_cut = \""+ "file://" + ResourceManager.WEB_CUT_PATH+"\";var img_play_audio =" + "\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH+"\";</script>\n";
	private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";
	private String templatePath;
	private String baseTemplatePath;
	private boolean isNew = true;
	/**
	 * Passed to cj_editor.init when the page finishes loading; it is set by setHtml.
	 */
	private String mHtml = "";
	/**
	 * These three are filled in by loadWriteTemplate and stay empty until it runs.
	 */
	public String jsBasePath = "";
	public String jsEditPagePath = "";
	public String themeScript = "";
	
	/**
	 *
	 * @param activity
	 * @param parentView 传入存放操作按钮的父控件
	 * @param diaryView 传入webiew控件
	 * @param isNew 是否是新日记
	 * @param tv_note_save 页面加载完成后显示的保存按钮
	 *
	 */
	public EditorMarkManager(Activity activity, LinearLayout parentView , DiaryWriteViewer diaryView, Boolean isNew, TextView tv_note_save){
		this.mActivity = activity;
		this.isNew = isNew;
		mediaPlayer = new MediaPlayer();
		this.diary_view = diaryView;
		// Page script reaches these bridge objects under the names playAudio and stopAudio, and
		// both share this class's single MediaPlayer.
		this.diary_view.addJavascriptInterface(new PlayAudio(), "playAudio");
		this.diary_view.addJavascriptInterface(new StopAudio(), "stopAudio");
		htmlManager = new HtmlManager(diary_view);
		layoutManager = new LayoutManager.Builder(mActivity,diary_view,htmlManager)
			.viewbottom(parentView).build();
		layoutRecordManager = new LayoutRecordManager(layoutManager);
		layoutRecordManager.setOnlyText();
		initAudioListener();
		// 页面加载完成后初始化编辑器内容
		diary_view.setWebViewClientListener(new DiaryWriteViewer.WebViewClientListener() {
			@Override
			public void onPageFinished() {
				// New diaries get focus; existing ones are scrolled to the end after init.
				if (isNew) {
					htmlManager.focusEditor();
				}

				diary_view.loadUrl("javascript:cj_editor.init('"
						+ escapeJsString(mHtml) + "','android'"
						+ ")");

				if (!isNew) {
					scrollToEnd();
				}

				if (tv_note_save != null) {
					tv_note_save.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	private void initAudioListener() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Notifies the page side through htmlManager when a clip plays to the end.
				htmlManager.completionPlay();
			}
		});
	}
	/**
	 * js回调java,保存
	 */
	public void getHtmlForEditor(){
		diary_view.loadUrl("javascript:cj_editor.getHTML('sync')");
	}
	/**
	 * 滚动结束
	 */
	public  void scrollToEnd(){
		diary_view.loadUrl("javascript:zss_editor.scrollToEnd()");
	}
	public void setHtml(String html){
		mHtml = html;
	}
	/**
	 * 初始化语音模块
	 */

	public  void initVoice(){
		layoutRecordManager.initPluginSpeech();
	}
	/**
	 * 本地加载网页，并设置js和css
	 * @param themeName
	 * @param templateName
	 */
	//加载网页index.html
	public void loadWriteTemplate(String themeName, String templateName) {
		// Example: theme blue and template a give THEME_PATH/blue/a/, with editPage.js read from
		// THEME_PATH/blue/a/js and theme.js from THEME_PATH/blue.
		baseTemplatePath = ResourceManager.THEME_PATH
			+ File.separator + themeName + File.separator + templateName
			+ File.separator ;
		jsBasePath = baseTemplatePath + "js";
		jsEditPagePath = "<script src=\"file://" + jsBasePath + "/editPage.js\"></script>\n";
		themeScript = "<script src=\"file://"+ ResourceManager.THEME_PATH
		        + File.separator+themeName+"/theme.js\"></script>\n";
		File file = new File(baseTemplatePath + "index.html");
		if(file.exists()) {
			// The 120 ms wait runs off the UI thread, and the parse and load then run back on the
			// UI thread, where WebView calls must be made.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(120);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initloadUrl(file);
						}
					});
				}
			}).start();
		} else {
			// A missing template closes the activity.
			CommLog.e("tem","加载error");
			mActivity.finish();
		}
	}
	private void initloadUrl(File file){
		try {
		    // Cleared first so that a failed parse leaves null rather than the previous template's
		    // document, which skips the load below.
		    loadDoc = null;
			loadDoc = Jsoup.parse(file, "UTF-8","");
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (loadDoc!=null){
			Document sourceHtmlDocument = Jsoup.parse("");
			String sourceHtml = sourceHtmlDocument.body().toString();
			Document workingDocument = Jsoup.parseBodyFragment(sourceHtml);
			Elements elementArray = workingDocument.getElementsByTag("img");
			for (Element element : elementArray) {

				// Audio placeholders get class play_audio, and those that have an onclick also get
				// the play icon as src and lose the handler. Other images whose file exists get
				// class imgT when either side is under 50 px; inJustDecodeBounds reads only the
				// size, without decoding pixels.
				if (!TextUtils.isEmpty(element.attr("audiosrc"))) {
					element.attr("class", "play_audio");
					if (!TextUtils.isEmpty(element.attr("onclick"))) {
						element.attr("src", "file://" + ResourceManager.WEB_PLAY_AUDIO_PATH);
						element.removeAttr("onclick");
					}
				}else {
					String imagePath = element.attr("src").replace("file://","");
					if(new File(imagePath).exists()){
						try {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(imagePath, options);
							if (options.outWidth<50 || options.outHeight<50) {
								element.attr("class", "imgT");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Prepending CSS after jQuery puts the stylesheet first. The appends keep the editor
			// script ahead of the theme and editPage scripts that follow it.
			loadDoc.body().prepend(jqueryScript);
			loadDoc.body().prepend(jqueryCss);
			loadDoc.body().append(newEditerScript);
			loadDoc.body().append(themeScript);
			loadDoc.body().append(jsEditPagePath);
			diary_view.clearCache(true);
			diary_view.clearHistory();
			// The template directory is the base URL, so relative paths in index.html resolve
			// against it.
			diary_view.loadDataWithBaseURL("file://" + baseTemplatePath,loadDoc.toString(), "text/html", "utf-8", null);
		}
	}

	//播放音频回调
	class PlayAudio{
		@JavascriptInterface
		public void playAudio(final String audioPath){
			String filePath = audioPath.replace("file://", "");
			try {
				// reset returns the player to its idle state, so it can take a new data source
				// even while a previous clip is playing or paused. prepare is synchronous.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//停止音频回调
	class StopAudio{
		@JavascriptInterface
		public void stopAudio(){
			CommLog.e("aaa","停止播放");
			try {
				// Only pauses; the next playAudio call resets the player anyway.
				mediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 切换模板时回传html
	 */
	class GetHtml{
		@JavascriptInterface
		public void getHtmlChangeTemplate(String html){

			// A null value keeps the previously stored HTML.
			if (html == null) {
				return;
			}
			mHtml = html;
		}
	}
	/**
	 * Only the record and keyboard toolbar actions do anything here; the other four handlers are
	 * empty.
	 */
	@Override
	public void showSelectTemplate(int from) {

	}

	@Override
	public void showSelectEmoj(int from) {

	}

	@Override
	public void showSelectPic(int from) {

	}

	@Override
	public void showSelectSizeAndColor(int from) {

	}

	@Override
	public void showSelectRecord(int from) {
		layoutRecordManager.setOnRecordClick();
	}

	@Override
	public void showBoardKey(int from) {
		layoutManager.setOnBoardClick();
	}

	/**
	 * 注册工具栏
	 * @param yjToolbarListener
	 */
	public void registerToolbar(ToolbarListener yjToolbarListener){
		// Hands this manager to the toolbar, which then calls the show methods above.
		yjToolbarListener.setToolbarListener(this);
	}

	/**
	 * 操作回撤
	 */
	public void backToLastOperate(){
		diary_view.loadUrl("javascript:zss_editor.redo()");
	}

	/**
	 * 下一步操作
	 */
	public void goToNextOperate(){
		diary_view.loadUrl("javascript:zss_editor.undo()");
	}

}
