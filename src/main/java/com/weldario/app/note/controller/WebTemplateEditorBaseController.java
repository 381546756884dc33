/*
 * Base controller for a template note editor whose content lives in a WebView: it registers the
 * page's two JavaScript bridges, dispatches the editor's clicks, runs a create-time dialog, and
 * turns the page's saved JSON into the shared currentJsonInfo record. Saving starts at the save
 * button, which asks editorManager for the page HTML; the page answers through GetHtmlJson, which
 * runs saveNote on a background task. saveNote copies activity state and the parsed JSON into
 * currentJsonInfo, collecting attachment files along the way, and ends by calling the subclass's
 * submitInfo2NoteManager. Subclasses must fill currentJsonInfo in setCurrentDataInfo, which
 * initView reaches through initData. The time dialog is built once and reopened from the header or
 * from the page; its pickers write into its text views and useForSelectTempTime, and confirming
 * parses those text views and applies the time according to mActivity.asynTag.
 */
package com.weldario.app.note.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebTemplateEditActivity;
import com.weldario.app.note.compoment.WidgetDeskUtils;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DeskInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.utils.EditorUtils;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebTemplateEditorBaseController extends BaseController {

	/**
	 * Static, so it is shared by every instance; saveNote does nothing but report an error while
	 * it is null.
	 */
	public static JsonDataInfo currentJsonInfo;
	public WebTemplateEditActivity mActivity;

	//时间选择
	private DatePickerView pvTime;
	//日期选择
	private DatePickerView pvDate;
	/**
	 * Dialog views from mActivity.timeView, null until showChangeTimeDialog first runs; the
	 * onClick branches for the dialog's ids depend on them being set.
	 */
	private LinearLayout ll_picker_time;
	private ImageView iv_pick_exit;
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_time;
	private ImageView iv_save_create_time;
	private AlertDialog dialog;
	private TextView tv_pick_date;
	private TextView tv_pick_time;
	/**
	 * Reused by getcurrentChinaDate on each call; created in initView, so that must run before the
	 * dialog opens.
	 */
	private Calendar calCalendar;
	private TextView tv_select;
	/**
	 * Last time picked in the dialog, starting at the dialog's time on each opening. The date and
	 * time tabs reopen their pickers at this value.
	 */
	private long useForSelectTempTime=System.currentTimeMillis();



	public WebTemplateEditorBaseController(BaseActivity activity) {
		super(activity);
	}

	/**
	 * The names passed to addJavascriptInterface are the objects the page script calls. initData
	 * runs last so the subclass's setCurrentDataInfo already sees mActivity.
	 */
	protected void initView() {
		mActivity = (WebTemplateEditActivity) currAct;
		calCalendar = Calendar.getInstance();
		mActivity.dwv_template_view.addJavascriptInterface(new GetHtmlJson(), "getHtmlJson");
		mActivity.dwv_template_view.addJavascriptInterface(new EditTime(), "EditTime");

		initData();
	}
	/**
	 * Only the editor's own views get listeners here; the dialog's buttons are wired in
	 * showChangeTimeDialog, since they are looked up only then.
	 */
	protected void initEventListener() {
		mActivity.tv_note_save.setOnClickListener(this);
		mActivity.ll_edit_notebook.setOnClickListener(this);
		mActivity.ll_edit_tags.setOnClickListener(this);
		mActivity.tv_create_time.setOnClickListener(this);
		mActivity.tv_back.setOnClickListener(this);
		mActivity.iv_back_to_last_operate.setOnClickListener(this);
		mActivity.iv_go_to_next_operate.setOnClickListener(this);
		mActivity.iv_other_detail.setOnClickListener(this);
		mActivity.details_panel_cancel.setOnClickListener(this);
		mActivity.iv_change_template.setOnClickListener(this);
	}


	/**
	 * Builds a new picker inside ll_picker_time on each call, so switching tabs rebuilds it from
	 * useTime. On a pick, the timestamp is rebuilt from the new date text plus the unchanged
	 * tv_time text, so changing the date keeps the chosen time, and the weekday and lunar labels
	 * follow that timestamp.
	 */
	private void initDatePicker(long useTime) {
		//在年月日基础上添加时分秒
		pvDate = new DatePickerView(mActivity, WheelDate.Type.YEAR_MONTH_DAY,ll_picker_time);
		pvDate.setTime(CommUtils.longToDate(useTime, mActivity.getResources().getString(R.string.year_month_day_h_m_s)));

		pvDate.setCyclic(true);
		pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_date.setText(CommUtils.DateToString(date, mActivity.getResources().getString(R.string.year_month_day2)));

				//计算时间戳
				long tempDate = CommUtils.stringToTime(tv_date.getText()+" " + tv_time.getText().toString(), mActivity.getResources().getString(R.string.year_month_day_h_m_s));
				//计算星期
				String week =CommUtils.getWeekOfDate(tempDate);
				// The weekday is padded with a space on each side to separate it from the date and
				// time labels.
				tv_week.setText(" "+week+" ");

				//农历
				mActivity.tv_calendar_china.setText(getcurrentChinaDate(tempDate));
				//在此保存方便动态修改创建时间，能够在更新的农历上显示图标
				saveTempTime();
			}
		});
	}

	//保存点击的时间
	private void saveTempTime() {
		// Parses the date text, one space and the time text with the year_month_day_h_m_s pattern,
		// so year_month_day2 plus HH:mm:ss joined this way must match that pattern or the parse
		// gives a wrong value.
		useForSelectTempTime = CommUtils.stringToTime(tv_date.getText()+" " + tv_time.getText().toString(), mActivity.getResources().getString(R.string.year_month_day_h_m_s));
	}

	/**
	 * Hours-and-minutes picker; its listener still writes HH:mm:ss, with the seconds coming from
	 * the Date the picker returns.
	 */
	private void initTimePicker(long useTime) {
		pvTime = new DatePickerView(mActivity, WheelDate.Type.HOURS_MINS,ll_picker_time);
		pvTime.setTime(CommUtils.longToDate(useTime, mActivity.getResources().getString(R.string.year_month_day_h_m_s)));

		pvTime.setCyclic(true);
		pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_time.setText(CommUtils.DateToString(date, "HH:mm:ss"));
				//在此保存方便动态修改创建时间，能够在更新的农历上显示图标
				saveTempTime();
			}
		});
	}

	protected void initData() {
		setCurrentDataInfo();
	}

	/**
	 * Dispatches every click this controller is registered for, including the dialog's buttons.
	 * For save, the HTML arrives later and asynchronously through GetHtmlJson, not as a return
	 * value here.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_note_save) {
			mActivity.showSaveDialog();
			mActivity.closeTask();
			mActivity.editorManager.getHtmlForEditor();
		} else if (id == R.id.ll_edit_notebook) {
			if(mActivity.layoutOtherDetails.getIsOpenChangeLayout()){
				mActivity.layoutOtherDetails.showChangeLayout(false);
			}
			Intent intent = new Intent(mActivity, InfoAddNoteBookActivity.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("bookId", mActivity.mBookId);
			mActivity.startActivityForResult(intent, 1001);
		} else if (id == R.id.ll_edit_tags) {
			if(mActivity.layoutOtherDetails.getIsOpenChangeLayout()){
				mActivity.layoutOtherDetails.showChangeLayout(false);
			}


			Intent intentTags = new Intent(mActivity, InfoAddTagActivity.class);
			intentTags.putExtra("isEdit", true);
			intentTags.putExtra("tags", mActivity.tagList);
			mActivity.startActivityForResult(intentTags, 1002);
		} else if (id == R.id.tv_create_time) {
			if(LayoutManager.keyBoardIsOpen){
				EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
			}
			// Passing false leaves the date and time tabs as they are.
			showChangeTimeDialog(false, mActivity.createTime);
		} else if (id == R.id.tv_pick_date) {
			// Reopens at useForSelectTempTime rather than createTime, so a choice made on the
			// other tab survives the switch.
			initDatePicker(useForSelectTempTime);
			//设置点击日期时显示的颜色
			tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.white));
			tv_pick_date.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_left_click));
			tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
			tv_pick_time.setBackground(null);

		} else if (id == R.id.tv_pick_time) {
			initTimePicker(useForSelectTempTime);
			tv_pick_time.setTextColor(mActivity.getResources().getColor(R.color.white));
			tv_pick_time.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_pick_right_click));
			tv_pick_date.setTextColor(mActivity.getResources().getColor(R.color.template_text_color));
			tv_pick_date.setBackground(null);

		} else if (id == R.id.iv_save_create_time) {

			// The saved time is parsed from the text views rather than read from the picker, so
			// the value shown is the value stored.
			String time = tv_date.getText() + " " + tv_time.getText().toString();
			CommLog.e("webBaseController", "time:" + time);
			long createtime = CommUtils.stringToTime(time, mActivity.getResources().getString(R.string.year_month_day_h_m_s));

			// When asynTag is "asyn", only the page time changes. When it is null, empty or any
			// other value, createTime, the header label and the page are all updated.
			if(mActivity.asynTag!=null){
				if(mActivity.asynTag.isEmpty()){
					mActivity.createTime = createtime;
					mActivity.tv_create_time.setText(CommUtils.formatDate(mActivity.createTime, mActivity.getResources().getString(R.string.month_day)));
					//同步时间到html
					mActivity.editorManager.setTime(createtime);
				}else if("asyn".equals(mActivity.asynTag)){
					//只同步时间到html
					mActivity.editorManager.setTime(createtime);
				}else {
					mActivity.createTime = createtime;
					mActivity.tv_create_time.setText(CommUtils.formatDate(mActivity.createTime, mActivity.getResources().getString(R.string.month_day)));
					//同步时间到html
					mActivity.editorManager.setTime(createtime);
				}

			}else{
				mActivity.createTime = createtime;
				mActivity.tv_create_time.setText(CommUtils.formatDate(mActivity.createTime, mActivity.getResources().getString(R.string.month_day)));
				//同步时间到html
				mActivity.editorManager.setTime(createtime);
			}
			//取消之前记录的选中时间的tag
			mActivity.asynTag = "";
			dissmissDialog();
		} else if (id == R.id.iv_pick_exit) {
			dissmissDialog();
		} else if (id == R.id.tv_exit) {
			mActivity.showExitDialog();

		} else if (id == R.id.iv_back_to_last_operate) {
			mActivity.editorManager.htmlManager.goToNextOperate();

		} else if (id == R.id.iv_go_to_next_operate) {
			mActivity.editorManager.htmlManager.backToLastOperate();
		} else if (id == R.id.layout_diary_other_details) {
			// 点底部弹出"更多"面板，覆盖式弹出面板，点击弹出面板不关闭
		} else if (id == R.id.iv_other_detail) {
			if(LayoutManager.keyBoardIsOpen){
				EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
			}
			setDetails();
			//显示更多
			mActivity.layoutOtherDetails.showChangeLayout(true);
		} else if (id == R.id.details_panel_cancel) {
			//隐藏更多
			mActivity.layoutOtherDetails.showChangeLayout(false);
		} else if (id == R.id.iv_change_template) {
			//显示切换模板
			mActivity.layoutEditTemplate.showChangeLayout(true);
		}
	}


	/**
	 * The dialog and its views are built only on the first call and reused afterwards.
	 * useSelectHiden true shows tv_select and hides both tabs; the bridge calls pass true and the
	 * header button passes false.
	 */
	private void showChangeTimeDialog(boolean useSelectHiden, long createTime) {
		// -----------------------修改时间弹出框-----------------------

		if (dialog == null) {
			dialog = new AlertDialog.Builder(mActivity).create();

			ll_picker_time = (LinearLayout)mActivity.timeView.findViewById(R.id.ll_picker_time);
			iv_pick_exit = (ImageView)mActivity.timeView.findViewById(R.id.iv_pick_exit);
			tv_date = (TextView)mActivity.timeView.findViewById(R.id.tv_date);
			tv_week = (TextView)mActivity.timeView.findViewById(R.id.tv_week);
			tv_time = (TextView)mActivity.timeView.findViewById(R.id.tv_time);
			iv_save_create_time = (ImageView)mActivity.timeView.findViewById(R.id.iv_save_create_time);

			//动态修改时间
			tv_pick_date = (TextView)mActivity.timeView.findViewById(R.id.tv_pick_date);
			tv_pick_time = (TextView)mActivity.timeView.findViewById(R.id.tv_pick_time);
			tv_select = (TextView)mActivity.timeView.findViewById(R.id.tv_select);

			dialog.setView(mActivity.timeView);
		}

		if(useSelectHiden){
			tv_select.setVisibility(View.VISIBLE);
			//隐藏日期和时间的切换按钮
			tv_pick_date.setVisibility(View.GONE);
			tv_pick_time.setVisibility(View.GONE);
		}

		// Listeners are set again on each opening; they point at this same controller each time.
		iv_pick_exit.setOnClickListener(this);
		iv_save_create_time.setOnClickListener(this);
		//日期和时间的选择
		tv_pick_date.setOnClickListener(this);
		tv_pick_time.setOnClickListener(this);


		// Each opening starts on the date picker, and the tabs' temporary value, at createTime.
		initDatePicker(createTime);
		useForSelectTempTime = createTime;

		// The labels are reset from createTime on each opening, so a selection from a dialog that
		// was closed without saving is dropped.
		tv_date.setText(CommUtils.formatDate(createTime, mActivity.getResources().getString(R.string.year_month_day2)));
		tv_time.setText(CommUtils.formatDate(createTime, "HH:mm:ss"));
		//计算星期
		String week =CommUtils.getWeekOfDate(createTime);
		tv_week.setText(" "+week+" ");

		//农历信息
		mActivity.tv_calendar_china.setText(getcurrentChinaDate(createTime));

		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Converts a timestamp into the lunar year and month label: calCalendar is set to the time,
	 * CalendarUtil gives the lunar year and month-day, CommUtils turns the year into its display
	 * form, and the string resource joins the two.
	 */
	private String getcurrentChinaDate(long apertureTime) {
		String chineseDate="";
		calCalendar.setTime(new Date(apertureTime));
		String currentChinaYear = CalendarUtil.getCurrentChinaYear(calCalendar);
		String currentChinaMonth = CalendarUtil.getChinaMonthDay(calCalendar);
		String chinaYear = CommUtils.getChinaYear(currentChinaYear);
		chineseDate=mActivity.getResources().getString(R.string.chinese_some_year_some_month, chinaYear, currentChinaMonth);
		return chineseDate;
	}

	/**
	 * Does nothing when the dialog was never built or is already hidden.
	 */
	private void dissmissDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		if (msg.what == WebTemplateEditActivity.NOTE_EDIT_DATA_INIT_OK) {
			setDataToView();
		}
	}

	/**
	 * 保存记录，返回数据库选择noteView展示最新记录
	 *
	 * @param html
	 */
	private void saveNote(String html) {
		if (currentJsonInfo == null) {
			MobclickAgent.reportError(CommUtils.getContext(), "主题保存的currentJsonInfo对象为空了");
			return;
		}
		if (html == null) {
			MobclickAgent.reportError(CommUtils.getContext(), "主题保存的html为空了");
			return;
		}


		// Drops one trailing backslash, so "{...}\" becomes "{...}" before the JSON is parsed.
		if (html.endsWith("\\")) {
			html = html.substring(0, html.length() - 1);
		}
		//同步桌面数据
		String desktopId = CommUtils.getPreference("desktop_data_id");
		// The desktop widget is refreshed only when the stored desktop_data_id preference equals
		// this note's dataId.
		if (!TextUtils.isEmpty(desktopId)) {
			if (desktopId.equals(currentJsonInfo.dataId)) {
				WidgetDeskUtils widgetDeskUtils = new WidgetDeskUtils(mActivity);
				DeskInfo deskInfo = widgetDeskUtils.sendDeskWidget(html);
				widgetDeskUtils.refreshTitleData(deskInfo);
				widgetDeskUtils.refreshListData(deskInfo);
			}
		}

		// Null or empty editor values leave the fields already in currentJsonInfo unchanged.
		if(mActivity.editorManager.mBaseThemeName!=null){
			currentJsonInfo.ntype=mActivity.editorManager.mBaseThemeName;
		}
		if(mActivity.editorManager.mThemeName!=null){
			currentJsonInfo.templateName=mActivity.editorManager.mThemeName;
		}
		if(!mActivity.editorManager.getSizeAndColorStyle().isEmpty()){
			currentJsonInfo.contentStyle=mActivity.editorManager.getSizeAndColorStyle();
		}
		currentJsonInfo.dataContent = html;
		// A parse failure only shows a toast; saving still goes on to submitInfo2NoteManager.
		paserJson(html);

		//现在判断的是是否有了选中的字体，但没有对比选中字体的名称与现在的名称设置的对不对
		if(!TextUtils.isEmpty(mActivity.editorManager.getTypeFaceName())){
			currentJsonInfo.fontName = mActivity.editorManager.getTypeFaceName();
		}

        /*记录选择的笔记本，如果开始没有选择，则选择主笔记本*/
		if (mActivity.mBookId != null && mActivity.mBookId.length() > 0) {
			currentJsonInfo.notebookId = mActivity.mBookId;
		} else {
			NoteBookInfo mainNoteBook = NotebookManager.getMainNoteBook();
			if(mainNoteBook == null){
				currentJsonInfo.notebookId = "1010_1470585600000";
			}else {
				currentJsonInfo.notebookId = mainNoteBook.bookId;
			}
		}

		/** 保存水印的状态和内容 */
		SettingManager mSettingManager = SettingManager.getInstance("");
		// Watermark fields are copied only when the status is "1"; otherwise they keep their
		// earlier values.
		if("1".equals(mSettingManager.getWaterMarkStatus())){
			currentJsonInfo.waterMarkText = mSettingManager.getWaterMarkText();
			currentJsonInfo.waterMarkStyle = mSettingManager.getWaterMarkStyle();
		}

        /*记录创建时间*/
		currentJsonInfo.createTime = mActivity.createTime;

		/*记录标签*/
		currentJsonInfo.dataTags = mActivity.tagList;
		// 通知重新加载列表和故事
		YinjiApplication.should_load_note_again = true;
		YinjiApplication.should_load_story_again = true;
		YinjiApplication.should_load_short_cut_again = true;

		submitInfo2NoteManager();
	}

	/**
	 * 解析json中的地址
	 *
	 * @param json
	 */
	private void paserJson(String json) {
		currentJsonInfo.filelist.clear();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator it = obj.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				//解析出描述数据
				if ("yinji_describe".equals(key)) {
					currentJsonInfo.dataDescribe = obj.getString("yinji_describe");
					continue;
				}
				if ("yinji_title".equals(key)) {
					currentJsonInfo.dataTitle = obj.getString("yinji_title");
					continue;
				}

				if (obj.get(key) instanceof JSONObject) {
					JSONObject json_data = (JSONObject) obj.get(key);
					getJsonValue(json_data);
				}
			}
		} catch (Exception e) {
			CommUtils.showToast(mActivity.getResources().getString(R.string.save_failure));
		}
	}

	/**
	 * getString and getBoolean throw JSONException when "type" or "attachment" is missing, which
	 * stops paserJson's loop. Entries whose attachment is false are skipped.
	 */
	private void getJsonValue(JSONObject json_data) throws JSONException {
		String type = json_data.getString("type");
		boolean attachMent = json_data.getBoolean("attachment");
		if (attachMent) {
			if ("image".equals(type)) {
				Object value = json_data.get("value");
				String ImagePath = value.toString();
				if (ImagePath.startsWith("file://")) {
					FileInfo fileInfo = new FileInfo();
					String pathFilename = ImagePath.replace("file://", "");
					fileInfo.setFile(pathFilename);
					currentJsonInfo.filelist.add(fileInfo);

				}else if(ImagePath.startsWith("images")){
					//本地主题路径
					String theme_path=ResourceManager.THEME_PATH + File.separator
							+currentJsonInfo.ntype+File.separator
							+currentJsonInfo.templateName+File.separator+ImagePath;

					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(theme_path);

					// Returning here skips both the content rewrite and the file entry for the
					// placeholder image.
					if (fileInfo.filename.startsWith("pic_loading")) {
						//在拍照和相册选图的时候，有个过渡图。这个图将会是pic_loading.png,而不是正式的图片。所以这里把这个图过滤掉。
						// 因这个的图片是没有用的。
						return;
					}
					//将其替换成file://绝对路径格式；前面是"/"的已在绝对路径中，不再替换
					currentJsonInfo.dataContent=currentJsonInfo.dataContent.replaceAll("(?<!/)"+Pattern.quote(ImagePath),Matcher.quoteReplacement("file://"+theme_path));

					currentJsonInfo.filelist.add(fileInfo);
				}
			} else if ("text".equals(type)) {
				Object value = json_data.get("value");
				// Array values are only logged; String and JSONObject values are both scanned as
				// text for media sources.
				if (value instanceof JSONArray) {
					CommLog.e("JSONArray", "JSONArray");
				} else if (value instanceof String) {
					CommLog.e("JSONArray", "String");
					pasreTextOldImage(value.toString());
				} else if (value instanceof JSONObject) {
					CommLog.e("JSONArray", "JSONObject");
					pasreTextOldImage(value.toString());
				}
			}
		}
	}

	/**
	 * 解析text文本中的图片
	 *
	 * @param value
	 */
	private void pasreTextOldImage(String value) {
		// Image and audio sources pulled from the text are added unless isHasPath already finds
		// them.
		ArrayList<String> picSrc = CommUtils.getPicSrc(value);
		ArrayList<String> audioSrc = CommUtils.getAudioSrc(value);
		if (picSrc.size() > 0) {
			for (String string : picSrc) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFile(string);
				if (!isHasPath(string)) {
					currentJsonInfo.filelist.add(fileInfo);
				}
			}
		}
		if (audioSrc.size() > 0) {
			for (String string : audioSrc) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setFile(string);
				if (!isHasPath(string)) {

					currentJsonInfo.filelist.add(fileInfo);
				}
			}
		}
	}

	/**
	 * 看list数组中是否有相同的地址
	 *
	 * @param pathFilename
	 * @return
	 */
	private boolean isHasPath(String pathFilename) {
		if (currentJsonInfo.filelist != null && currentJsonInfo.filelist.size() > 0) {
			for (FileInfo fileInfo : currentJsonInfo.filelist) {
				if (pathFilename.contains(fileInfo.getPathFilename())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 解析json中的地址
	 *
	 * @param json
	 */
	private void pasreTextImage(JSONObject json) throws JSONException {
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			String textJson = json.getString(key);
			JSONObject jsonObject = new JSONObject(textJson);
			Iterator keys = jsonObject.keys();
			while (keys.hasNext()) {
				String next = keys.next().toString();
				if (next.equals("src")) {
					String src = jsonObject.getString("src");
					FileInfo fileInfo = new FileInfo();
					fileInfo.setFile(src);
					currentJsonInfo.filelist.add(fileInfo);
				}

			}
		}
	}

	protected void setDataToView() {

	}

	/**
	 * Deletes the activity's data first. A dataInfoIds that holds dataId replaces the single-id list.
	 * tempActivity is finished before this activity.
	 */
	protected void goToNoteView(String dataId) {
		mActivity.deleteData();

		// The list defaults to just dataId. When dataInfoIds contains it, for example [a, b, c]
		// with dataId b, the whole list is passed instead.
		ArrayList<String> listAll = new ArrayList<>();
		Intent intent = new Intent(mActivity, NoteViewFragmentActivity.class);
		listAll.add(dataId);
		if (mActivity.dataInfoIds != null && mActivity.dataInfoIds.contains(dataId)) {
			listAll.clear();
			listAll.addAll(mActivity.dataInfoIds);
		}
		intent.putExtra("dataId", dataId);
		intent.putExtra("isNew", mActivity.isNew);
		intent.putStringArrayListExtra("dataIds", listAll);
		mActivity.startActivity(intent);
		if (YinjiApplication.tempActivity != null) {
			YinjiApplication.tempActivity.finish();
		}
		mActivity.finish();
	}

	/**
	 * 刷新详情面板中的字数统计
	 */
	public void setDetails() {
		//实时修改字数统计
		mActivity.editorManager.newestDataCount(mActivity.info_text_count);
	}

  /**
   * The page calls this from the WebView's script thread. A null html shows a toast and closes the
   * save progress dialog; otherwise parsing and saving move to a background task.
   */
  class GetHtmlJson {
    @JavascriptInterface
    public void getHtmlJson(final String html) {
      if (html == null) {
        CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));
        mActivity.dismissSaveDialog();
      } else {
        AsyncTaskUtils.execute(new Runnable() {
          @Override
					public void run() {
						 //解析html,生成DataInfo
						saveNote(html);
					}
				});
			}
		}
	}


	/**
	 * Subclasses set currentJsonInfo here; saveNote needs it to be non-null.
	 */
	public abstract void setCurrentDataInfo();

	/**
	 * Final step of saveNote, so it runs on the background task.
	 */
	public abstract void submitInfo2NoteManager();

	//选择时间，动态修改创建时间
	class EditTime {
		@JavascriptInterface
		public void editTime(String asynTag) {
			mActivity.asynTag=asynTag;

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(LayoutManager.keyBoardIsOpen){
						EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
					}
					showChangeTimeDialog(true, mActivity.createTime);
				}
			});
		}

		@JavascriptInterface
		public void editTime(String asynTag, final long apertureTime) {
			mActivity.asynTag=asynTag;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(LayoutManager.keyBoardIsOpen){
						EditorUtils.hideKeyBoard(mActivity.dwv_template_view);
					}
					showChangeTimeDialog(true, apertureTime);
				}
			});
		}
	}

}
