/*
 * Edits the default typeface, text size, text color and template for new notes, previews them live
 * in a web-based writer view, and saves them through SettingManager. onCreate copies the stored
 * SettingInfo into fontSize, fontColor and typeFaceName, builds the bottom panels and starts the
 * template load. loadWriteTemplate hands the HTML file to initloadUrl on the UI thread after a
 * short delay, and when the page finishes loading, resetHtml applies the working look again
 * through HtmlManager. The font grid, the size and color galleries and the template selector
 * update those same fields and the preview, and saveSetting copies them back into SettingInfo. One
 * bottom container holds one panel at a time, and the two toggle buttons swap which panel it
 * shows.
 */
package com.weldario.app.unit.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.adapter.ColorGridViewAdapter;
import com.weldario.webeditor.adapter.FontGridViewAdapter;
import com.weldario.webeditor.adapter.SizeGridViewAdapter;
import com.weldario.webeditor.compoment.DownLoadFont;
import com.weldario.webeditor.manager.HtmlManager;
import com.weldario.webeditor.manager.TemplateSelectLayoutManager;
import com.weldario.webeditor.utils.EditorConst;
import com.weldario.webeditor.utils.EditorUtils;
import com.weldario.webeditor.view.DiaryWriteViewer;
import com.weldario.webeditor.view.MyDialog;
import com.weldario.webeditor.view.ViewPagerTemplateIndicator;
import com.weldario.webeditor.view.WaveView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DefaultSetActivity extends BaseActivity implements View.OnClickListener{
	
	
	/**
	 * Web view that the template preview loads into; every look change is applied to it through
	 * htmlManager.
	 */
	private DiaryWriteViewer diary_view_setting;  	
	
	private LayoutInflater mInflater;		//布局加载工具
	
	private LinearLayout view_bottom;		//底部布局
	private ImageButton ib_size_and_color;	//文字效果按钮
	private ImageButton ib_template_select;	//模板按钮
	
	private View layout_size_and_color;			//文字效果布局
	private View layout_font_size_and_color;	//字体大小布局
	private View layout_template;				//模板选择布局
	
	
	private HtmlManager htmlManager;			//编写器html标签处理管理类
	private TemplateSelectLayoutManager templateSelectLayout;//模板选择布局管理类
	
	private FontGridViewAdapter fontGridViewAdapter;	//网格视图适配器(字体)
	
	private SettingInfo settingInfo;//默认设置信息表

	private long startTime;	     //点击计时
	private String templatePath;//模板html文件路径
	private String baseTemplatePath;//模板文件夹路径
	private Document loadDoc;   //模板html文档
	
	/**
	 * Rebuilt with the current time on each loadWriteTemplate call, then appended after the
	 * template content by initloadUrl.
	 */
	private String footerNewTemplateVersionScript;	//定义在jquery.js引入之后，如果使用到了jquery的话。
		
	/**
	 * Theme resource id from the launching intent, where 0 means no override; it is also passed to
	 * the template selector.
	 */
	private int mCurrTheme;
	public String typeFaceName = "def"; //字体名称(默认的def)
	
	public String mThemeName = "TheClassic";//默认模板名称
	
	private int fontSize = 0; 		//字体大小
	private String fontColor = ""; //字体颜色

	private String whiteJsScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/editor_look.js\"></script>\n";  // whiteJs
	private String jqueryScript = "<script src=\"file://" + ResourceManager.SCRIPT_PATH + "/jquery-1.11.3.min.js\"></script>\n"
			+ "<script>var img_btn_delete = \"file://" + ResourceManager.WEB_DELETE_PATH + "\";"
			+ "var img_btn_cut = \"file://" + ResourceManager.WEB_CUT_PATH + "\";"
			+ "var img_play_audio =\"file://" + ResourceManager.WEB_PLAY_AUDIO_PATH + "\";"
			+ "</script>\n";// jquery script
	private String jqueryCss = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file://" + ResourceManager.WEB_CSS_PATH + "\">\n";	//css文件
	private String fontTypeface = "<style type=\"text/css\">\n"
			+ "@font-face {font-family: \"def\";src:url(\"file://"+ResourceManager.FONT_PATH + "/def.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"young\";src:url(\"file://"+ResourceManager.FONT_PATH + "/young.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"kai\";src:url(\"file://"+ResourceManager.FONT_PATH + "/kai.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"xingkai\";src:url(\"file://"+ResourceManager.FONT_PATH + "/xingkai.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"cardo\";src:url(\"file://"+ResourceManager.FONT_PATH + "/cardo.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"quicksand\";src:url(\"file://"+ResourceManager.FONT_PATH + "/quicksand.ttf\") format('truetype');}\n" 
			+ "@font-face {font-family: \"dadhand\";src:url(\"file://"+ResourceManager.FONT_PATH + "/dadhand.ttf\") format('truetype');}\n" 
			+ "</style>\n";	
	
			

	
	/**
	 * starty and startTime are recorded on ACTION_DOWN by MyOnTouch and compared on ACTION_UP.
	 */
	private int starty = -1;
	/**
	 * True from the start of a font download until its completion callback; while it is set, font
	 * taps only show a toast.
	 */
	private boolean isDowning = false;
	/**
	 * Base gallery positions; initSizeData and initColorData add an offset from the stored value,
	 * and the click handlers reduce positions modulo the list size.
	 */
	private int sizeSelectPosition  = 2100;
	private int colorSelectPosition  = 1400;

	
	/**
	 * Whether view_bottom currently has a non-zero height; showLayout checks it so that it resizes
	 * the container only when the container is collapsed.
	 */
	private boolean bottomIsShow = false;
	/**
	 * Order matters here: initView must find diary_view_setting before HtmlManager wraps it, and
	 * initBottom creates fontGridViewAdapter and reads fontSize and fontColor before initEdit
	 * starts the load. initListener installs the WebViewClient whose onPageFinished calls
	 * resetHtml, also before initEdit starts the load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrTheme = getIntent().getIntExtra("theme", 0);
		if (mCurrTheme != 0) {
			this.setTheme(mCurrTheme);
		}
		setContentView(R.layout.act_default_setting);
		mInflater = LayoutInflater.from(this);
		//获取配置信息
		settingInfo = SettingManager.getInstance("").getAllSetting();
		fontSize = settingInfo.fontSize;
		fontColor = settingInfo.fontColor;
		typeFaceName = settingInfo.fontFamily;
		
		initView();
		
		htmlManager = new HtmlManager(diary_view_setting);
		
		initBottom();
		
		initListener();
		
		initEdit();
		
		templateSelectLayout = new TemplateSelectLayoutManager.Builder(DefaultSetActivity.this, false)
		.setTemplateName(mThemeName)//模板名称
		.setTemplateLayout(layout_template)//模板选择布局
		.setSystemThemeValue(mCurrTheme)//系统模板
		.build();
		
		
		templateSelectLayout.initTemplateFragment();// 初始化模板
		
		// A non-null name from the selector replaces mThemeName, while null keeps the current one,
		// and the preview is reloaded in both cases; the two-argument callback does nothing here.
		templateSelectLayout.ChangeTemplateListener(new TemplateSelectLayoutManager.ChangeTemplateListener() {
			
			@Override
			public void changeTemplate(String themeName) {
				if(themeName!=null){
					mThemeName = themeName;
				}
				getHTMLAndroid();					
			}
			@Override
			public void changeTemplate(String themePath, String templateUrl) {
			}
		});
	}
	@Override
	protected void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
	}

	//初始化编写
	private void initEdit(){
			// A stored template name replaces the "TheClassic" default only when it is non-empty.
			if(!TextUtils.isEmpty(settingInfo.templateName)){
			    mThemeName = settingInfo.templateName;
			}
			loadWriteTemplate(mThemeName);
	}
	
	private void initView() {
		diary_view_setting = (DiaryWriteViewer) findViewById(R.id.diary_view_setting);
		
		((TextView)(findViewById(R.id.tv_top_tip))).setText(getResources().getString(R.string.new_next_save_user_note));
		
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_setting_save).setOnClickListener(this);
		
		ib_size_and_color = (ImageButton) findViewById(R.id.ib_size_and_color);
		ib_template_select = (ImageButton) findViewById(R.id.ib_template_select);
		
		view_bottom = (LinearLayout) findViewById(R.id.view_bottom);
		// Inflated with no parent so that showLayout can add them to view_bottom later.
		layout_size_and_color = mInflater.inflate(R.layout.layout_size_color,null);
		layout_font_size_and_color = mInflater.inflate(R.layout.layout_font_size_and_color,null);
		layout_template = mInflater.inflate(R.layout.layout_edit_template_set_def,null);
		
	}

	private void initBottom() {
		layout_size_and_color.findViewById(R.id.rl_set_align).setVisibility(View.GONE);
		// Each entry is used as-is as both the .ttf file name and the CSS font-family, so these
		// strings have to match the names declared in fontTypeface.
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.def));
		list.add(getResources().getString(R.string.young));
		list.add(getResources().getString(R.string.kai));
		list.add(getResources().getString(R.string.xingkai));
		initFontData(layout_font_size_and_color ,list);
		initSizeData();
		initColorData();

		// The format panel starts open, with its button marked active.
		showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
	}


	private void initListener() {
		ib_size_and_color.setOnClickListener(this);
		ib_template_select.setOnClickListener(this);
		diary_view_setting.setOnTouchListener(new MyOnTouch());
		// The working look is applied again after each page load, because loading a new document
		// replaces the DOM that earlier HtmlManager changes were made to.
		diary_view_setting.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				resetHtml();
			}
		});
	}
	
	private void initFontData(View layoutView ,final ArrayList<String> list){
		GridView gvTab = (GridView) layoutView.findViewById(R.id.grid_font);	
		fontGridViewAdapter = new FontGridViewAdapter(DefaultSetActivity.this, list);
		gvTab.setAdapter(fontGridViewAdapter);
		gvTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					final String fontName = list.get(position);
					final String fontSavePath =ResourceManager.FONT_PATH + File.separator + fontName + ".ttf";
					File fontFile = new File(fontSavePath);
										
					// Blocks a second font choice while a download is running.
					if (isDowning) {
						Toast.makeText(DefaultSetActivity.this, getString(R.string.note_def_format_downloading), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// "def" is never downloaded, even if its file is absent; any other font needs
					// a non-empty .ttf. For example, tapping "kai" with no kai.ttf highlights it
					// and opens the download dialog, while typeFaceName keeps the old font until
					// the download completes.
					if ((!fontFile.exists() || fontFile.length() <= 0) && !fontName.equals("def") ) {
						fontGridViewAdapter.setSelectPosition(fontName);
						showDownloadFontDialog(view, fontName);
					}else {
						fontGridViewAdapter.setSelectPosition(fontName);
						htmlManager.setLookFontTypeface(fontName);
						typeFaceName = fontName;
					}
			}
		});
	}

	/**
	 * 下载字体对话框
	 * @param view 字体项视图
	 * @param fontName 字体名称
	 */
	private void showDownloadFontDialog(View view , final String  fontName){
		// Progress view inside the tapped grid cell, shown during the download.
		final WaveView wave_view_font = (WaveView) view.findViewById(R.id.wave_view_font);
		final MyDialog dialog = new MyDialog(DefaultSetActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.showDialog(R.layout.dialog_test, 0, 0);
		
		TextView on = (TextView) dialog.findViewById(R.id.on);
		TextView yes = (TextView) dialog.findViewById(R.id.yes);
		
		on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel moves the highlight back to the font currently in use.
				fontGridViewAdapter.setSelectPosition(typeFaceName);
				dialog.dismiss();
			}

		});
		
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommUtils.hasInternet()) {
					Toast.makeText(DefaultSetActivity.this, "当前无网络", Toast.LENGTH_SHORT).show();
					fontGridViewAdapter.setSelectPosition(typeFaceName);
					dialog.dismiss();
					return;
				}
				
				// Set before the download starts so that initFontData refuses further taps until
				// the completion callback clears it.
				isDowning = true;

				wave_view_font.setVisibility(View.VISIBLE);
				
				//开启下载
				DownLoadFont download = new DownLoadFont(DefaultSetActivity.this, fontName , wave_view_font);
				// On completion the font is applied just as an ordinary tap on a present file
				// would apply it.
				download.downloadFont(new OnDownloadCompleteListener() {
					@Override
					public void onDownloadComplete() {
						isDowning = false;			
						wave_view_font.setVisibility(View.GONE);
						fontGridViewAdapter.setSelectPosition(fontName);
						htmlManager.setLookFontTypeface(fontName);
						typeFaceName = fontName;
						
					}
				});
				// The dialog closes at once; the download goes on, with progress shown in the grid
				// cell.
				dialog.dismiss();
			}

		});	
	}
	
	
	 private void initSizeData() {
			Gallery gallery = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_size);
			final ArrayList<Integer> sizeList = EditorUtils.getValuesFormSize();
			final SizeGridViewAdapter sizeGridViewAdapter = new SizeGridViewAdapter(this,sizeList);
			gallery.setAdapter(sizeGridViewAdapter);
			// 设置间距
			gallery.setSpacing(0);
			// 计算循环起始点
			if (fontSize > 0) {
				sizeSelectPosition += (fontSize - 1);
			}else {
				sizeSelectPosition += 3;	
			}
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					sizeGridViewAdapter.setCilckedPosition(position);

					// Gallery positions can run past the list length, so they are reduced with
					// modulo before the lookup.
					int sizeValue = sizeList.get(position % sizeList.size());
					// 字号值转换为1~7的等级，未匹配时为0
					int size = 0;
					if (sizeValue == EditorConst.SIZE_VALUES[0]) {
						size = 1;
					} else if (sizeValue == EditorConst.SIZE_VALUES[1]) {
						size = 2;
					} else if (sizeValue == EditorConst.SIZE_VALUES[2]) {
						size = 3;
					} else if (sizeValue == EditorConst.SIZE_VALUES[3]) {
						size = 4;
					} else if (sizeValue == EditorConst.SIZE_VALUES[4]) {
						size = 5;
					} else if (sizeValue == EditorConst.SIZE_VALUES[5]) {
						size = 6;
					} else if (sizeValue == EditorConst.SIZE_VALUES[6]) {
						size = 7;
					}
					// A value that matches no entry sends and stores 0; resetHtml then skips it,
					// and after a save the next onCreate starts at offset 3.
					htmlManager.setLookSize(size);

					fontSize = size;
				}
			});
			gallery.setCallbackDuringFling(false);
			gallery.setSelection(sizeSelectPosition);
			// Highlights the same position the gallery was set to.
			sizeGridViewAdapter.setCilckedPosition(sizeSelectPosition);

	 }
	
	  private void initColorData() {
			Gallery gallery = (Gallery) layout_font_size_and_color.findViewById(R.id.gl_wheel_color);
			
			final ArrayList<Integer> colorList = EditorUtils.getValuesFormColor();
			final ColorGridViewAdapter colorGridViewAdapter = new ColorGridViewAdapter(this,colorList);
			
			gallery.setAdapter(colorGridViewAdapter);
			gallery.setSpacing(0);
			//计算循环初始值
			if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
				colorSelectPosition += getColorIndex(colorList);
			}else {
				colorSelectPosition += 10;	
			}
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {	   
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					colorGridViewAdapter.setCilckedPosition(position);
					// List entries are color resource ids, resolved here to ARGB ints.
					int color = getResources().getColor(colorList.get(position % colorList.size()));
					setInitColor(color);
				}
			});
			
			gallery.setCallbackDuringFling(false);
			gallery.setSelection(colorSelectPosition);
			colorGridViewAdapter.setCilckedPosition(colorSelectPosition);
	 }
	 
	 /**
	  * Converts each resource color with getInitColor and compares it to fontColor, returning 0 if
	  * none match, so an unknown color starts at 1400. The comparison is case-sensitive and
	  * toHexString produces lowercase digits, so a stored "#FF0000" does not match "#ff0000".
	  */
	 private int getColorIndex(ArrayList<Integer> colorList){
		 for(int i=0;i<colorList.size();i++){
			int id=colorList.get(i);
			int c=getResources().getColor(id);
			String curColor = getInitColor(c);
			if (fontColor.equals(curColor)) {
				return i;
			}
		 }
		 return 0;
	 }
	 
	 private  String getInitColor(int colorValue){
			int color = colorValue;
			// Adding 0x01000000 carries the 0xFF alpha of an opaque color out of the int:
			// 0xFF123456 becomes 0x00123456 and prints as "123456".
			String colorStr = Integer.toHexString(color + 0x01000000);
			// Any result shorter than six digits, such as 0x0000FF00 giving "ff00", is padded
			// with leading zeros to "00ff00". Opaque black wraps to 0 and becomes "000000".
			if (colorStr.length() < 6) {
				colorStr = "000000".substring(colorStr.length()) + colorStr;
			}
			colorStr = "#" + colorStr;
			return colorStr;
	 }
	 
	 /**
	  * Same conversion as getInitColor, but the result becomes the working fontColor and is
	  * applied to the preview.
	  */
	 private void setInitColor(int colorValue){
			String colorStr = Integer.toHexString(colorValue + 0x01000000);
			if (colorStr.length() < 6) {
				colorStr = "000000".substring(colorStr.length()) + colorStr;
			}
			colorStr = "#" + colorStr;
			fontColor = colorStr;	
			htmlManager.setLookColor(colorStr);
	}
	 
	
	/**
	 * 获得该模板的html代码
	 */
	public void getHTMLAndroid() {
		loadWriteTemplate(mThemeName);
	}

	private void resetHtml(){    //只重置文字大小 字体颜色 字体样式
		// Each value is applied only when it is set: a size above 0, a color starting with "#",
		// and a typeface other than "def".
		if (fontSize > 0) {
			htmlManager.setLookSize(fontSize);
		}
		
		if (fontColor != null && !fontColor.isEmpty() && fontColor.startsWith("#")) {
			htmlManager.setLookColor(fontColor);
		}
		
		if (typeFaceName != null && !typeFaceName.isEmpty() && !typeFaceName.equals("def")) {
			htmlManager.setLookFontTypeface(typeFaceName);
			fontGridViewAdapter.setSelectPosition(typeFaceName);
		}
	}
	
	public void loadWriteTemplate(String themeName) {

		// baseTemplatePath also becomes the WebView base URL in initloadUrl, so relative links in
		// index.html resolve inside the template folder.
		baseTemplatePath = ResourceManager.TEMPLATE_PATH + File.separator + themeName + File.separator;
		templatePath = baseTemplatePath + "index.html"; 

		File info = new File(ResourceManager.TEMPLATE_PATH + File.separator + themeName + File.separator + "info.json");
 	    // Tries to restore a missing info.json before the template is read; the load goes ahead
 	    // whatever the result.
 	    TryToRecoverTemplate(info);
 	    footerNewTemplateVersionScript = "\n<script type=\"text/javascript\">\n"+ 
				"var yinji_js_timestamp = \""+ System.currentTimeMillis() + "\";\n"+ 
				"</script>\n"+ 
				"<script type=\"text/javascript\" src=\"file://" + ResourceManager.SCRIPT_PATH + "/share_common_v1.js\"></script>\n";
 	    
		File file = new File(templatePath);
		// The background thread only waits 120 ms, then posts initloadUrl to the UI thread, where
		// WebView calls must be made.
		if (file.exists()) {
			final File finalFile = file;
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(120);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initloadUrl(finalFile);
						}
					});
				}
			}).start();
		} else {
			// A missing index.html falls back to the TheWhite folder, and baseTemplatePath is
			// switched too so that its resources resolve; a toast reports the missing template.
			baseTemplatePath = ResourceManager.TEMPLATE_PATH +  File.separator + "TheWhite" + File.separator;
			String defaultPath =  baseTemplatePath+ "index.html";
			
			file = new File(defaultPath);
			final File whiteFinalFile = file;
			new Thread(new Runnable() {
				@Override
				public void run() {
					SystemClock.sleep(120);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initloadUrl(whiteFinalFile);
						}
					});
				}
			}).start();
			ToastUtil.makeText(this, getResources().getString(R.string.template_no_exists));
		}
	}
	
	
	/**
	 * Deactivates both buttons, which also empties view_bottom, then collapses the container to
	 * height 0.
	 */
	private void hideBottom(){
		hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
		hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
		
		bottomIsShow = false;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		view_bottom.setLayoutParams(params);
	}
	
	private void showBottom(){
		bottomIsShow = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				CommUtils.getPreferenceInt("BoardKeyHeight",800));
		view_bottom.setLayoutParams(params);
	}
	
	/**
	 * Empties the whole container, not only this button's panel, and clears the tag that onClick
	 * reads as "active".
	 */
	private void hideLayout(ImageButton ib, int id){
		Drawable d = getResources().getDrawable(id);
		ib.setImageDrawable(d);
		
		view_bottom.removeAllViews();
		ib.setTag(null);
	}
	
	/**
	 * Callers clear the container with hideLayout first, which detaches contentView; adding a view
	 * that still has a parent throws. Tag 1 marks the button as active.
	 */
	private void showLayout(ImageButton ib,View contentView ,int id){
		Drawable d = getResources().getDrawable(id);
		ib.setImageDrawable(d);
		
		view_bottom.addView(contentView);
		
		if (!bottomIsShow) {
			showBottom();	
		}
		
		ib.setTag(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Request code 1120 with a result: adopts the returned template name if there is one,
		// resets the selector's shared page index, then rebuilds the selector and reloads the
		// preview.
		if (requestCode == 1120 && data != null) {
			String templateName = data.getStringExtra("template_save_name");
			ViewPagerTemplateIndicator.oldCurrtAdapter = 0;
			if (templateName != null) {
				mThemeName = templateName;
			}
			templateSelectLayout.setSomeSetName(mThemeName);
			templateSelectLayout.initTemplateFragment();// 初始化模板
			getHTMLAndroid();
		}
	
	}
	
	/**
	 * 模板信息文件不存在时尝试恢复
	 * @param file 模板信息文件
	 * @return 文件存在或恢复成功时返回true
	 */
	private boolean TryToRecoverTemplate(File file){
		if(file == null){
			return false; 
		}
		
		if(file.exists()){
			return true;
		}
		
		ArrayList<String> arrList = new ArrayList<String>();
		arrList.add("file://" + file.getAbsolutePath());
		
		if(ResourceManager.getInstance().checkLoadFileList(arrList)) {
		  return true;  
		} 
		
		return false;	
	}
	
	/**
	 * 解析模板html，插入示例文字和脚本后加载到编写器
	 * @param file 模板html文件
	 */
	private void initloadUrl(File file){	
		try {
			loadDoc = Jsoup.parse(file,"UTF-8","");
		} catch (IOException e) {
			// On a read failure nothing is loaded and the preview keeps its current page.
			loadDoc = null;
			e.printStackTrace();
		}			
		
		if(loadDoc != null){
			Element demoElement = loadDoc.getElementById("template_content");
			if(demoElement != null){
				// The template's content element gets sample text, so the chosen look has
				// something visible to style.
				demoElement.html("<font id=\"show_demo\">" + getString(R.string.note_def_format_poetry) + "</font>");
			}		
			
			// Each prepend goes in front of the one before it, so the body starts with
			// fontTypeface, then jqueryCss, then jqueryScript; whiteJsScript and the timestamp
			// footer end up after the template content.
			loadDoc.body().prepend(jqueryScript);
			loadDoc.body().prepend(jqueryCss);
			loadDoc.body().prepend(fontTypeface);
			loadDoc.body().append(whiteJsScript);
			
			if(footerNewTemplateVersionScript!=null&&!footerNewTemplateVersionScript.isEmpty())
			loadDoc.body().append(footerNewTemplateVersionScript);
			
			diary_view_setting.loadDataWithBaseURL("file://"+ baseTemplatePath, loadDoc.toString(), "text/html", "utf-8", null);			
		}

	}
		

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the active button collapses the panel. Tapping the inactive one first
		// deactivates the other, which empties the container, then shows its own panel.
		if (id == R.id.ib_size_and_color) {
			if(ib_size_and_color.getTag()!=null){
				hideBottom();
			}else {
				hideLayout(ib_template_select, R.mipmap.btn_defoult_unactivated);
				showLayout(ib_size_and_color, layout_font_size_and_color, R.mipmap.btn_format_activation);
			}	
		} else if (id == R.id.ib_template_select) {
			if(ib_template_select.getTag()!=null){
				hideBottom();
			}else {
				hideLayout(ib_size_and_color, R.mipmap.btn_format_unactivated);
				showLayout(ib_template_select, layout_template, R.mipmap.btn_defoult_activated);
			}
		} else if (id == R.id.tv_back) {
			finish();
		} else if (id == R.id.tv_setting_save) {
			saveSetting();
		}
	}
	
	private void showSaveFontSettingDialog(){
		final MyDialog dialog = new MyDialog(DefaultSetActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.showDialog(R.layout.dialog_save_setting, 0, 0);
		
		TextView tv_ensure = (TextView) dialog.findViewById(R.id.yes);
		
		((TextView)dialog.findViewById(R.id.tv_success_tip)).setText(getResources().getString(R.string.next_save_user_note));
		
		tv_ensure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				// The toast and finish come from the dialog's confirm button, after the settings
				// are already stored.
				CommUtils.showToast("保存成功");
				finish();
				dialog.dismiss();
			}
		});
	}
	
		
	/**
	 * Until this point only the working fields have changed, so leaving through the back button
	 * keeps the old defaults.
	 */
	private void saveSetting(){
		
		settingInfo.fontSize = fontSize;
		settingInfo.fontColor = fontColor;
		
		settingInfo.templateName = mThemeName;
		
		settingInfo.fontFamily = typeFaceName;
			
		SettingManager.getInstance("").setEditorDefaultSetting(settingInfo);
			
		showSaveFontSettingDialog();
	}
	
	//touch事件为了隐藏编辑区
	private class MyOnTouch implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				starty = (int) event.getY();
				startTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				int endy = (int) event.getY();
				long time = System.currentTimeMillis() - startTime;
				if (time < 140 && Math.abs(starty - endy) < 10) {
					if (bottomIsShow) {
						hideBottom();
					}
				}
				break;
			}
			return false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// 注销广播
		if (DownLoadFont.receiver != null
				&& DownLoadFont.receiver.getRegisteFlag()) {
			try {
				unregisterReceiver(DownLoadFont.receiver);
			} catch (IllegalArgumentException e) {
				DownLoadFont.receiver.setRegisteFlag(false);
				e.printStackTrace();
				return;
			}
			CommLog.e("注销了DownLoadFont");
		}
	}
	
}
