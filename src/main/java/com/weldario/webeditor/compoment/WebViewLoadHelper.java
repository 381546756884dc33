/*
 * Builds the HTML shown in an editor or preview WebView from local template files: each load
 * parses an index.html with Jsoup, injects script, font and stylesheet tags that point at files
 * under ResourceManager paths, appends a style built from a JSON font and colour description, and
 * passes the result to loadDataWithBaseURL so relative links resolve inside the template folder.
 * The two editor loads post their parse to the UI thread, while the preview and favourite loads
 * touch the WebView on the calling thread. The instance keeps mutable state shared across calls:
 * the current base path, per-load script tags, the last parsed document and the style settings.
 * setSettingInfo, setIsNewCreate and setSizeAndColorStyle should therefore be called before an
 * editor load reads them. Favourites either open their URL online or fill a cached collection
 * template with the stored title, time, source and cleaned content.
 */
package com.weldario.webeditor.compoment;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.FavoriteInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 加载模版工具类
 */
public class WebViewLoadHelper {

	/**
	 * Activity used for runOnUiThread, string resources, the network check and finishing when a
	 * theme page is absent.
	 */
	private Activity mActivity;
	private WebView mWebView;

	public WebViewLoadHelper(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
	}

	/**
	 * Folder path ending in a separator; each editor or theme load sets it and reuses it as the
	 * base URL, so a later load overwrites what an earlier one set.
	 */
	private String baseTemplatePath;                                    //模板路径
	private String themeJsScript;
	/**
	 * Loads jQuery and defines global image-path variables that the page scripts read; it is
	 * prepended so it sits ahead of the body content.
	 */
	private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n" +
			"<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";" +
			"var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";" +
			"var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";
	/**
	 * Declares seven font families, each mapped to a ttf file under FONT_PATH, so template CSS can
	 * refer to them by their short family names.
	 */
	private String fontTypeface = "<style type=\"text/css\">\n" +
			"@font-face {font-family: \"def\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"young\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"kai\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"xingkai\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"cardo\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"quicksand\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n" +
			"@font-face {font-family: \"dadhand\";" +
			"src:url(\"file://" + ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n" +
			"</style>\n";
	private String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/web_edit_v3.10.js\"></script>\n";
	private String jqueryTemplateCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";
	private String baseCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.SCRIPT_PATH + "/base.css\">\n";
	private String indexCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style/index.css\"> \n";
	/**
	 * Rebuilt on each load with a timestamp; it stays null until an editor load or a template
	 * preview sets it.
	 */
	private String footerNewTemplateVersionScript;                          //footer
	/**
	 * Calls zss_editor.getAndroidAllData('asyn') every 10000 ms (10 s) for as long as the page
	 * stays open.
	 */
	private String jsAutoSave = "<script type=\"text/javascript\">\n" +
			"function autosave(){\n" +
			"zss_editor.getAndroidAllData('asyn');\n" +
			"}\n" +
			"setInterval(\"autosave()\", 10000);\n" +
			"</script>\n";

	/**
	 * 加载模板-编辑器
	 */
	public void loadNoteTemplateWrite(String templateVersion) {
		CommLog.e("editor", "加载了编辑器模板");
		// Example: templateVersion "v2" gives TEMPLATE_PATH/v2/ as the base and
		// TEMPLATE_PATH/v2/index.html as the page.
		baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + templateVersion + File.separator;
		final String noteTemplateLocalPath = baseTemplatePath + "index.html";
		// The timestamp here is the current time, whereas the template preview uses the note's
		// createTime.
		footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n" +
				"var yinji_js_timestamp = \"" + System.currentTimeMillis() + "\";\n" +
				"</script>\n" +
				"<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";
		File file = new File(noteTemplateLocalPath);
		if (file.exists()) {
			// Parsing and loading run inside runOnUiThread because WebView methods must run on the
			// UI thread, so this method itself may be called from another thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initloadTemplateUrl(file);
				}
			});
		} else {
			//模板不存在加载默认白色模板
			baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + "TheWhite" + File.separator;
			final String whiteTemplatePath = baseTemplatePath + "index.html";
			final File whiteFile = new File(whiteTemplatePath);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initloadTemplateUrl(whiteFile);
				}
			});
		}
	}

	private Document loadDoc = null;

	/**
	 * Rebuilds loadDoc from scratch; if parsing throws IOException, loadDoc stays null and nothing
	 * is loaded into the WebView.
	 */
	private void initloadTemplateUrl(File file) {
		//将本地index加载到内存中
		loadDoc = null;
		try {
			loadDoc = Jsoup.parse(file, "UTF-8");
			loadDoc.outputSettings().prettyPrint(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (loadDoc != null) {
			// prepend inserts at the start of body, so the last one prepended ends up first: the
			// body begins with the font style, then the template CSS link, then the jQuery script.
			loadDoc.body().prepend(jqueryScript);
			loadDoc.body().prepend(jqueryTemplateCss);
			loadDoc.body().prepend(fontTypeface);
			loadDoc.body().append(whiteJsScript);
			loadDoc.body().append(jsAutoSave);
			// The guard covers a null or empty footer, but in this flow the footer was just set,
			// so it is always appended.
			if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
				loadDoc.body().append(footerNewTemplateVersionScript);
			}
			Elements cssList = loadDoc.head().select("link");
			for (Element item : cssList) {
				item.remove();
			}
			loadDoc.head().append(baseCss);
			loadDoc.head().append(indexCss);
			// && binds tighter than ||, so the default style from settingInfo replaces the stored
			// one in two cases: a new note with an empty style, or any stored style that begins
			// with '<', whether the note is new or not.
			if (isNew && TextUtils.isEmpty(headSizeColorStyle) || headSizeColorStyle.startsWith("<")) {
				headSizeColorStyle = setDefaultJsonStyle(settingInfo);
			}
			String headSizeColorParseStyle = CommUtils.parseDefaultJsonStyle(headSizeColorStyle);
			loadDoc.head().append(headSizeColorParseStyle);
			//模板加载到webview中
			mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
		}
	}

	/**
	 * 加载模板-编辑器（主题）
	 *
	 * @param folder  文件夹
	 * @param version 版本号
	 */
	public void loadThemeWrite(String folder, String version) {
		// Theme pages live under THEME_PATH/folder/version/, while theme.js sits one level up in
		// THEME_PATH/folder; e.g. folder "sea" and version "3" give .../sea/3/js/editPage.js and
		// .../sea/theme.js.
		baseTemplatePath = ResourceManager.THEME_PATH + File.separator + folder + File.separator + version + File.separator;
		String jsEditPath = baseTemplatePath + "js";
		jsEditPagePath = "<script src=\"file://" + jsEditPath + "/editPage.js\"></script>\n";
		themeJsScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + folder + "/theme.js\"></script>\n";
		final String noteTemplateLocalPath = baseTemplatePath + "index.html";
		File file = new File(noteTemplateLocalPath);
		// Unlike the template editor there is no fallback page here: a missing index.html is
		// logged and the activity is finished.
		if (file.exists()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initloadThemeUrl(file);
				}
			});
		} else {
			CommLog.e("ThemeManager", "加载error");
			mActivity.finish();
		}
	}

	private String jqueryThemeCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_THEME_CSS_PATH + "\">\n";
	private String newEditerScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_editer_5_2_5.js\"></script>\n";
	private String jsEditPagePath;

	/**
	 * Follows the template editor's flow but keeps the template's own head links, uses the theme
	 * CSS and the theme style parser, and appends theme.js, the shared editor script and the
	 * version's editPage.js to the end of body in that order.
	 */
	private void initloadThemeUrl(File file) {
		CommLog.e("editor", "加载了编辑器模板");
		try {
			loadDoc = null;
			loadDoc = Jsoup.parse(file, "UTF-8");
			loadDoc.outputSettings().prettyPrint(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (loadDoc != null) {
			//在index.html中追加javascript
			loadDoc.body().prepend(jqueryScript);
			loadDoc.body().prepend(jqueryThemeCss);
			loadDoc.body().prepend(fontTypeface);
			loadDoc.body().append(themeJsScript);
			loadDoc.body().append(newEditerScript);
			loadDoc.body().append(jsEditPagePath);
			if (isNew && TextUtils.isEmpty(headSizeColorStyle) || headSizeColorStyle.startsWith("<")) {
				headSizeColorStyle = setDefaultJsonStyle(settingInfo);
			}
			String headSizeColorParseStyle = CommUtils.parseDefaultThemeJsonStyle(headSizeColorStyle);
			loadDoc.head().append(headSizeColorParseStyle);
			// Clearing the cache, disk files included, and the history before loading makes the
			// WebView fetch the theme files again and leaves no earlier page to go back to.
			mWebView.clearCache(true);
			mWebView.clearHistory();
			//模板加载到webview中
			mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
		}
	}

	private String lookJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/video_look_v7.js\"></script>\n";
	private String jqueryLookScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n";
	private String lookPlayAudio = "<script>var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";</script>\n";

	/**
	 * 加载模板-模板预览
	 */
	public void loadLookNoteTemplateDoc(NoteDataInfo noteInfo, String folder, boolean isHavePre) {
		String noteTemplateLocalPath = ResourceManager.TEMPLATE_PATH + File.separator + folder + File.separator + "index.html";
		File inputFile = new File(noteTemplateLocalPath);
		footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n" +
				"var yinji_js_timestamp = \"" + noteInfo.createTime + "\";\n" +
				"</script>\n" +
				"<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";
		loadDoc = null;
		try {
			loadDoc = Jsoup.parse(inputFile, "UTF-8");
			loadDoc.outputSettings().prettyPrint(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (loadDoc != null) {
			//在index.html中追加javascript
			loadDoc.body().prepend(lookPlayAudio);
			loadDoc.body().prepend(jqueryLookScript);
			loadDoc.body().prepend(jqueryTemplateCss);
			loadDoc.body().prepend(fontTypeface);
			loadDoc.body().append(lookJsScript);
			//预览截图脚本
			if (isHavePre) {
				loadDoc.body().prepend(bugPrePicScript);
				loadDoc.body().append(footerPreScript);
			}
			if (footerNewTemplateVersionScript != null && !footerNewTemplateVersionScript.isEmpty()) {
				// This footer is appended to the Document node itself, not to body as in the
				// editor load.
				loadDoc.append(footerNewTemplateVersionScript);
			}
			Elements cssList = loadDoc.head().select("link");
			for (Element item : cssList) {
				item.remove();
			}
			loadDoc.head().append(baseCss);
			loadDoc.head().append(indexCss);
			// Only a non-empty contentStyle adds a style here; the preview never falls back to the
			// settings default.
			if (noteInfo instanceof NoteDataInfo) {
				if (noteInfo.contentStyle != null && !noteInfo.contentStyle.isEmpty()) {
					String headSizeColorParseStyle = CommUtils.parseDefaultJsonStyle(noteInfo.contentStyle);
					loadDoc.head().append(headSizeColorParseStyle);
				}
			}
			//模板加载到webview中
			mWebView.loadDataWithBaseURL("file://" + ResourceManager.getInstance().TEMPLATE_PATH + File.separator + folder + File.separator,
					loadDoc.toString(), "text/html", "utf-8", null);
		}
	}

	/**
	 * 加载模板-预览（主题）
	 */
	public void loadLookThemeDoc(NoteDataInfo noteInfo, String folder, String version, boolean isHavePre) {
		// initJsPath sets baseTemplatePath, themeJsScript and jsBrowsedPagePath, which the
		// following lines all read.
		initJsPath(folder, version);
		String noteThemeTemplateLocalPath = baseTemplatePath + "index.html";
		File inputFile = new File(noteThemeTemplateLocalPath);
		loadDoc = null;
		try {
			loadDoc = Jsoup.parse(inputFile, "UTF-8");
			loadDoc.outputSettings().prettyPrint(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (loadDoc != null) {
			//在index.html中追加javascript
			loadDoc.body().prepend(lookPlayAudio);
			loadDoc.body().prepend(jqueryLookScript);
			loadDoc.body().prepend(jqueryThemeCss);
			loadDoc.body().append(newBrowsterScript);
			loadDoc.body().append(themeJsScript);
			// fontTypeface is prepended after the other prepends, so it ends up first in body even
			// though it is written after the appends.
			loadDoc.body().prepend(fontTypeface);
			loadDoc.body().append(jsBrowsedPagePath);
			//预览截图脚本
			if (isHavePre) {
				loadDoc.body().prepend(bugPrePicScript);
				loadDoc.body().append(footerPreScript);
			}
			// The style comes from the note's own contentStyle through the theme parser; a null or
			// empty value leaves the head unchanged.
			if (noteInfo.contentStyle != null && !noteInfo.contentStyle.isEmpty()) {
				String headSizeColorParseStyle = CommUtils.parseDefaultThemeJsonStyle(noteInfo.contentStyle);
				loadDoc.head().append(headSizeColorParseStyle);
			}
			mWebView.loadDataWithBaseURL("file://" + baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);
		}
	}

	private String newBrowsterScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/new_browster.js\"></script>\n";
	private String jsBrowsedPagePath;

	private void initJsPath(String folder, String version) {
		baseTemplatePath = ResourceManager.THEME_PATH + File.separator + folder + File.separator + version + File.separator;
		String jsEditPath = baseTemplatePath + "js";
		jsBrowsedPagePath = "<script src=\"file://" + jsEditPath + "/browsedPage.js\"></script>\n";
		themeJsScript = "<script src=\"file://" + ResourceManager.THEME_PATH + File.separator + folder + "/theme.js\"></script>\n";
	}

	/**
	 * 加载模板-收藏
	 */
	public void loadLookCollectDoc(FavoriteInfo favoriteInfo, String templateVersion) {
		// When cached equals "0", the stored URL is loaded live only if the network is available;
		// otherwise a toast is shown and the WebView is left as it was. Any other value uses the
		// local collection template.
		if ("0".equals(favoriteInfo.cached)) {
			if (CommUtils.isNetAvailable(mActivity)) {
				mWebView.loadUrl(favoriteInfo.url);
			} else {
				ToastUtil.makeText(mActivity, mActivity.getResources().getString(R.string.not_net2));
			}
		} else {
			Document loadDocNow = null;                      //目前壳子
			Document loadCentered = null;                    //源数据

			String noteTemplateLocalPath;

			//源数据
			loadCentered = Jsoup.parse(favoriteInfo.dataContent);
			noteTemplateLocalPath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templateVersion + File.separator + "index.html";
			File inputFile = new File(noteTemplateLocalPath);
			try {
				if (inputFile.exists()) {
					loadDocNow = Jsoup.parse(inputFile, "UTF-8");
				} else {
					//模板未缓存时开始缓存
					ArrayList<String> list = new ArrayList<>();
					list.add("file://" + noteTemplateLocalPath);
					ResourceManager.getInstance().checkLoadFileList(list);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (loadDocNow != null) {
				//赋值
				loadDocNow.getElementById("source_text").text(favoriteInfo.fromname != null ? favoriteInfo.fromname : "");
				Element timeId = loadDocNow.getElementById("time");
				if (timeId != null) {
					timeId.html(CommUtils.paserTimeToYMD(favoriteInfo.createTime, mActivity.getResources().getString(R.string.year_month_day)));
				}
				Element timeTitle = loadDocNow.getElementById("title");
				if (timeTitle != null) {
					timeTitle.text(favoriteInfo.dataTitle != null ? favoriteInfo.dataTitle : "");
				}
				Element timeId2 = loadDocNow.getElementById("textinner");
				if (timeId2 != null) {
					String contentBaseUri = favoriteInfo.url != null ? favoriteInfo.url : "";
					// The saved body HTML goes through Jsoup.clean with the relaxed whitelist,
					// keeping relative links and using the favourite URL (or "") as base URI,
					// before it replaces the contents of #textinner.
					timeId2.html(Jsoup.clean(loadCentered.body().html(), contentBaseUri,
							Whitelist.relaxed().preserveRelativeLinks(true)));
				}
				//追加js
				loadDocNow.body().prepend(jqueryLookScript);
				String bodyContent;
				// Replaces the exact placeholder text var defined_value = ""; with the JSON-quoted
				// from value, so from 3 gives var defined_value = "3";. If the template lacks that
				// exact text, the page is loaded unchanged.
				bodyContent = loadDocNow.toString().replace("var defined_value = \"\";", "var defined_value = " + JSONObject.quote(String.valueOf(favoriteInfo.from)) + ";");
				//模板加载到webview中
				mWebView.loadDataWithBaseURL("file://" + ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templateVersion + File.separator,
						bodyContent, "text/html", "utf-8", null);
			}
		}
	}

	/**
	 * Calls jietubegin() and then makes the yinji_defoult_logo element visible when the page has
	 * one.
	 */
	private String footerPreScript = "\n<script type=\"text/javascript\">jietubegin();" +
			"if(document.getElementById(\"yinji_defoult_logo\")){\n" +
			"  document.getElementById(\"yinji_defoult_logo\").style.display = \"inline\";\n" +
			"}" +
			"</script>";

	private String bugPrePicScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/yinji_common.js\"></script>\n";

	private String headSizeColorStyle = "";


	/**
	 * Returns the style last stored through the setter or defaulted during an editor load; it
	 * never returns null.
	 */
	public String getSizeAndColorStyle() {
		if (headSizeColorStyle != null) {
			return headSizeColorStyle;
		}
		return "";
	}

	/**
	 * 字体和颜色设置
	 */

	public void setSizeAndColorStyle(String fontSize) {
		// Null is stored as "", which keeps the startsWith checks in the editor loads from running
		// on null.
		if (fontSize != null) {
			headSizeColorStyle = fontSize;
		} else {
			headSizeColorStyle = "";
		}
	}

	//是否新建
	private boolean isNew = false;

	public void setIsNewCreate(boolean b) {
		isNew = b;
	}

	//默认设置
	private SettingInfo settingInfo;

	public void setSettingInfo(SettingInfo settintInfo) {
		this.settingInfo = settintInfo;
	}

	/**
	 * Builds a JSON object with font-size as a string, only when the size is above 0, and color,
	 * only when non-empty. Size 16 with colour "#333" gives keys font-size "16" and color "#333";
	 * size 0 with an empty colour gives {}. A null settingInfo throws inside the try and yields
	 * "".
	 */
	public String setDefaultJsonStyle(SettingInfo settingInfo) {
		JSONObject jsonstyle = new JSONObject();
		try {
			if (settingInfo.fontSize > 0)
				jsonstyle.put("font-size", settingInfo.fontSize + "");
			if (!TextUtils.isEmpty(settingInfo.fontColor)) {
				jsonstyle.put("color", settingInfo.fontColor);
			}
		} catch (Exception e) {
			return "";
		}
		return jsonstyle.toString();
	}
}
