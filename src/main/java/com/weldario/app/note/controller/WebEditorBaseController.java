/*
 * Drives the web-view note editor for a WebEditorActivity: it routes toolbar and dialog clicks,
 * runs a date/time picker dialog for the note's creation time, and turns the HTML that the page
 * sends back into the shared note object. The page calls showSourceAllData through the JavaScript
 * object registered as "getHtml". That method hands the work to a background task, which fills
 * currentDataInfo and then calls the subclass's submitInfo2NoteManager. Subclasses load
 * currentDataInfo in setCurrentDataInfo during initView, and fill the editor in setDataToView once
 * the activity posts NOTE_EDIT_DATA_INIT_OK.
 */
package com.weldario.app.note.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.note.activity.InfoAddNoteBookActivity;
import com.weldario.app.note.activity.InfoAddTagActivity;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.activity.WebEditorActivity;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NotebookManager;
import com.weldario.mark.model.manager.SettingManager;
import com.weldario.webeditor.calendar.CalendarUtil;
import com.weldario.webeditor.manager.LayoutManager;
import com.weldario.webeditor.utils.EditorUtils;
import com.bigkoo.pickerview.DatePickerView;
import com.bigkoo.pickerview.view.WheelDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.jsoup.Jsoup;

public abstract class WebEditorBaseController extends BaseController {
	/**
	 * Static, so one note object is shared by every controller instance; setCurrentDataInfo sets
	 * it and saveNote changes it on a background thread.
	 */
	public static NoteDataInfo currentDataInfo;  
	 //选中的时间控件
    private AlertDialog dialog;
    private DatePickerView pvTime, pvDate;

    private LinearLayout ll_picker_time;
    private ImageView iv_pick_exit;
    private TextView tv_date, tv_week, tv_time;
    private ImageView iv_save_create_time;
    public WebEditorActivity mActivity;
	private TextView tv_pick_date;
	private TextView tv_pick_time;
	/**
	 * Working date-time while the picker dialog is open. It is seeded from createTime each time
	 * the dialog opens and rebuilt from the date and time labels after every wheel change, so
	 * switching between the two wheels keeps both parts.
	 */
	private long useForSelectTempTime = System.currentTimeMillis();
	/**
	 * Reused by getcurrentChinaDate, which overwrites its time on each call.
	 */
	private Calendar calCalendar;
    public WebEditorBaseController(BaseActivity activity) {
		super(activity);
	}

	@Override
    protected void initView() {
       mActivity = (WebEditorActivity) currAct;
       calCalendar = Calendar.getInstance();
	   // Exposes InJavaScriptLocalObj to page script as window.getHtml; this is the route by which
	   // the editor hands back its HTML for saving.
	   mActivity.dwv_diary_view.addJavascriptInterface(new InJavaScriptLocalObj(), "getHtml");
    	// initData calls the subclass's setCurrentDataInfo, which reads mActivity, so mActivity
    	// has to be assigned first.
    	initData();
    }
    
    
    
    /**
     * Wires only the activity's toolbar views; the picker dialog's views are wired in
     * showChangeTimeDialog, because they are looked up only when that dialog is first built.
     */
    protected void initEventListener() {
    	mActivity.tv_note_save.setOnClickListener(this);
        mActivity.iv_edit_add_tag.setOnClickListener(this);
        mActivity.iv_edit_add_notebook.setOnClickListener(this);
        mActivity.tv_create_time.setOnClickListener(this);
     	mActivity.tv_exit.setOnClickListener(this);
 		mActivity.iv_back_to_last_operate.setOnClickListener(this);
 		mActivity.iv_go_to_next_operate.setOnClickListener(this);
 		mActivity.iv_other_detail.setOnClickListener(this);
 		mActivity.details_panel_cancel.setOnClickListener(this);
 		mActivity.ll_edit_notebook.setOnClickListener(this);
 		mActivity.ll_edit_tags.setOnClickListener(this);
 		mActivity.iv_change_template.setOnClickListener(this);
 		
	}
    
    
    
    
    /**
     * Builds a new year-month-day wheel inside ll_picker_time on every call, so it needs
     * showChangeTimeDialog to have looked that layout up first. Each selection recomputes the date
     * label, the weekday and the lunar label, then saves the temp time.
     */
    private void initDatePicker(long time) {
        pvDate = new DatePickerView(mActivity, WheelDate.Type.YEAR_MONTH_DAY, ll_picker_time);
        pvDate.setTime(CommUtils.longToDate(time, mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvDate.setCyclic(true);
        pvDate.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_date.setText(CommUtils.DateToString(date, mActivity.getResources().getString(R.string.year_month_day2)));
                // Joins the new date text with the unchanged time label and parses both with the
                // year_month_day_h_m_s pattern, giving the millis used for the weekday and lunar
                // lookups.
                long castTime = CommUtils.stringToTime(tv_date.getText()+" "+tv_time.getText().toString(), mActivity.getResources().getString(R.string.year_month_day_h_m_s));
                String week = CommUtils.getWeekOfDate(castTime);
                tv_week.setText(" "+week+" ");
                mActivity.tv_calendar_china.setText(getcurrentChinaDate(castTime));
                saveTempTime();
            }
        });
    }

    /**
     * 保存时间到临时变量
     */
	private void saveTempTime() {
		// Parses the two labels instead of taking the wheel's Date, so a change on one wheel keeps
		// the value last shown on the other.
		useForSelectTempTime = CommUtils.stringToTime(tv_date.getText()+" "+tv_time.getText().toString(),
                mActivity.getResources().getString(R.string.year_month_day_h_m_s));
	}

    /**
     * Same as initDatePicker but with an hours-minutes wheel; a selection rewrites only the time
     * label and the temp time, because the weekday and the lunar date depend only on the day.
     */
    private void initTimePicker(long time) {
        pvTime = new DatePickerView(mActivity, WheelDate.Type.HOURS_MINS, ll_picker_time);
        pvTime.setTime(CommUtils.longToDate(time, mActivity.getResources().getString(R.string.year_month_day_h_m_s)));
        pvTime.setCyclic(true);
        pvTime.setOnTimeSelectListener(new DatePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_time.setText(CommUtils.DateToString(date, "HH:mm:ss"));
                saveTempTime();
            }
        });
    }
	@Override
	protected void initData() {
		
		setCurrentDataInfo();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Save order: show the progress dialog, call closeTask, then ask the editor for its HTML,
		// which arrives later through showSourceAllData.
		if (id == R.id.tv_note_save) {
        	mActivity.showSaveDialog();
        	mActivity.closeTask();
        	mActivity.editorManager.getHtmlForEditor();
		} else if (id == R.id.ll_edit_notebook) {
			 Intent intentNote = new Intent(mActivity, InfoAddNoteBookActivity.class);
			    intentNote.putExtra("isEdit", true);
                intentNote.putExtra("bookId", mActivity.mBookId);
                // Request code 1001 marks the notebook result; 1002 below marks the tag result.
                mActivity.startActivityForResult(intentNote, 1001);
		} else if (id == R.id.ll_edit_tags) {
        	 Intent intent = new Intent(mActivity, InfoAddTagActivity.class);
        	 intent.putExtra("isEdit", true);
             intent.putExtra("tags", mActivity.tagList);
             mActivity.startActivityForResult(intent, 1002);
		} else if (id == R.id.tv_create_time) {
			if (LayoutManager.keyBoardIsOpen) {
                EditorUtils.hideKeyBoard(mActivity.dwv_diary_view);
            }
			showChangeTimeDialog();
		} else if (id == R.id.iv_pick_exit) {
			dissmissDialog();
		} else if (id == R.id.iv_save_create_time) {
			// The confirmed time is rebuilt from the two labels, not from useForSelectTempTime.
			// The toolbar label shows only the month_day form, while the editor gets the full
			// millis.
			String time = tv_date.getText()+" "+tv_time.getText().toString();
			CommLog.e("webBaseController","time:"+time);
			mActivity.createTime = CommUtils.stringToTime(time, mActivity.getResources().getString(R.string.year_month_day_h_m_s));
			String create_time = CommUtils.formatDate(mActivity.createTime, mActivity.getResources().getString(R.string.month_day));
			CommLog.e("webBaseController","creattime:"+create_time);
			mActivity.tv_create_time.setText(create_time);
			mActivity.editorManager.setTime(mActivity.createTime);
			dissmissDialog();
		} else if (id == R.id.tv_pick_date) {
			// Each tab rebuilds its wheel from useForSelectTempTime, so the wheel opens on the
			// value chosen so far, and the tab highlight swaps to the tapped tab.
			initDatePicker(useForSelectTempTime);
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
		} else if (id == R.id.tv_exit) {
			mActivity.showExitDialog();
		} else if (id == R.id.iv_back_to_last_operate) {
			mActivity.editorManager.htmlManager.goToNextOperate();
		} else if (id == R.id.iv_go_to_next_operate) {
			mActivity.editorManager.htmlManager.backToLastOperate();
		} else if (id == R.id.layout_diary_other_details) {
			// 无操作
		} else if (id == R.id.iv_other_detail) {
			if (LayoutManager.keyBoardIsOpen) {
                EditorUtils.hideKeyBoard(mActivity.dwv_diary_view);
            }
			// Refreshes the counts in the details panel before the panel is shown.
			setDetails();
			mActivity.layoutOtherDetails.showChangeLayout(true);
		} else if (id == R.id.details_panel_cancel) {
			mActivity.layoutOtherDetails.showChangeLayout(false);
		} else if (id == R.id.iv_change_template) {
			mActivity.layoutEditTemplate.showChangeLayout(true);
		}
	
	}
	

    /**
     * The dialog and its child views are created once and then reused. The listeners and all
     * labels are reset on every open, so a dialog closed without saving starts again from the
     * activity's createTime.
     */
    private void showChangeTimeDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(mActivity).create();
			ll_picker_time = (LinearLayout) mActivity.timeView.findViewById(R.id.ll_picker_time);
			iv_pick_exit = (ImageView) mActivity.timeView.findViewById(R.id.iv_pick_exit);
			tv_date = (TextView) mActivity.timeView.findViewById(R.id.tv_date);
			tv_week = (TextView) mActivity.timeView.findViewById(R.id.tv_week);
			tv_time = (TextView) mActivity.timeView.findViewById(R.id.tv_time);
			iv_save_create_time = (ImageView) mActivity.timeView.findViewById(R.id.iv_save_create_time);
			 
			tv_pick_date = (TextView) mActivity.timeView.findViewById(R.id.tv_pick_date);
            tv_pick_time = (TextView) mActivity.timeView.findViewById(R.id.tv_pick_time);
            dialog.setView(mActivity.timeView);
		}
		iv_pick_exit.setOnClickListener(this);
		iv_save_create_time.setOnClickListener(this);
		tv_pick_date.setOnClickListener(this);
		tv_pick_time.setOnClickListener(this);
		// This call must come after the lookups above because it needs ll_picker_time; the date
		// wheel is the one shown on each open.
		initDatePicker(mActivity.createTime);
		useForSelectTempTime = mActivity.createTime;
		tv_date.setText(CommUtils.formatDate(mActivity.createTime, mActivity.getResources().getString(R.string.year_month_day2)));
        tv_time.setText(CommUtils.formatDate(mActivity.createTime, "HH:mm:ss"));
        String week = CommUtils.getWeekOfDate(mActivity.createTime);
		tv_week.setText(" "+week+" ");
		mActivity.tv_calendar_china.setText(getcurrentChinaDate(mActivity.createTime));
		dialog.setCancelable(true);
		dialog.show();
	}
    
    /**
     * Fills the chinese_some_year_some_month string with the lunar year text and the lunar
     * month-day from CalendarUtil, after setting the shared calCalendar to the given millis.
     */
    private String getcurrentChinaDate(long time){
    	calCalendar.setTime(new Date(time));
		String currentYear = CalendarUtil.getCurrentChinaYear(calCalendar);
		String currentDate = CalendarUtil.getChinaMonthDay(calCalendar);
		String year = CommUtils.getChinaYear(currentYear);
        year = CommUtils.getChinaYear(currentYear);
		return mActivity.getResources().getString(R.string.chinese_some_year_some_month,year,currentDate);
    }
    private void dissmissDialog() {
		// Does nothing when the dialog was never built or is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
    
    @Override
    public void processMainHandleMessage(Message msg) {
    		super.processMainHandleMessage(msg);
    		// Only NOTE_EDIT_DATA_INIT_OK is handled here; it triggers setDataToView.
    		switch (msg.what) {
			case WebEditorActivity.NOTE_EDIT_DATA_INIT_OK:
				setDataToView();
			break;
    		}
		}
    
	/**
	 * 设置当前的信息，新建和编辑是不一样的
	 */
   public abstract void setCurrentDataInfo();
	
	/**
	 * 将改变过的最终数据传到noteMAnager中去存储
	 */
   public abstract void submitInfo2NoteManager();
   
   /**
    * Empty hook; subclasses override it to fill the editor from their loaded data.
    */
   protected void setDataToView() {
	}
   
   /**
    * Runs on a background task. It copies the page's HTML and the editor settings into
    * currentDataInfo, then calls submitInfo2NoteManager. If the note or the HTML is null, it
    * reports an error to analytics and returns without submitting.
    */
   private void saveNote(String unProcessedData,String title) {
   if (currentDataInfo == null) {
       MobclickAgent.reportError(CommUtils.getContext(), "笔记保存的currentDataInfo对象为空了");
       return;
   } else if (unProcessedData == null) {
       MobclickAgent.reportError(CommUtils.getContext(), "笔记保存的html为空了");
       return;
   }

   // The literal text "undefined" is treated like null and stored as an empty title.
   if(title==null||"undefined".equals(title)){
   	title = "";
   }
   currentDataInfo.dataTitle = title;

   // Template, font and style are overwritten only when the editor has a value, so an empty
   // setting keeps what the note already held.
   if (mActivity.editorManager.getTemplateName() != null) {
       currentDataInfo.templateName = mActivity.editorManager.getTemplateName();
   }

   if (mActivity.editorManager.getTypeFaceName() != null && !mActivity.editorManager.getTypeFaceName().isEmpty()) {
       currentDataInfo.fontName = mActivity.editorManager.getTypeFaceName();
   }

   if (!mActivity.editorManager.getSizeAndColorStyle().isEmpty()) {
       currentDataInfo.contentStyle = mActivity.editorManager.getSizeAndColorStyle();
   }

   SettingManager setting = SettingManager.getInstance("");
   // Watermark text and style are copied only when the status is "1"; otherwise the note keeps its
   // earlier watermark fields.
   if ("1".equals(setting.getWaterMarkStatus())) { // 水印状态(0则不带水印，1则带水印)
       currentDataInfo.waterMarkText = setting.getWaterMarkText();
       currentDataInfo.waterMarkStyle = setting.getWaterMarkStyle();
   }

   // 去掉末尾多余的反斜杠
   if (unProcessedData.endsWith("\\")) {
       // Drops a single trailing backslash, so "<p>a</p>\" is stored as "<p>a</p>"; with two
       // trailing backslashes, one remains.
       unProcessedData = unProcessedData.substring(0, unProcessedData.length() - 1);
       
   }
   currentDataInfo.dataContent = unProcessedData;
   // Trimmed plain text of the HTML body, used below only for the summary.
   String dataText = CommUtils.trim(Jsoup.parse(unProcessedData).body().text().toString());

   // A non-empty mBookId wins; otherwise the main notebook is used, and failing that the fixed id
   // below.
   if (mActivity.mBookId != null && mActivity.mBookId.length() > 0) {
       currentDataInfo.notebookId = mActivity.mBookId;
   } else {

       // 没有选中笔记本则使用主笔记本，没有主笔记本则使用默认笔记本
       NoteBookInfo bookInfo = NotebookManager.getMainNoteBook();
       if (bookInfo == null) {
           currentDataInfo.notebookId = "1010_1470585600000";
       } else {
           currentDataInfo.notebookId = bookInfo.bookId;
       }
   }
   currentDataInfo.createTime = mActivity.createTime;
   currentDataInfo.dataTags = mActivity.tagList;

   ArrayList<String> alPicPath = CommUtils.getPicSrc(currentDataInfo.dataContent);
   ArrayList<String> alAudioPath = CommUtils.getAudioSrc(currentDataInfo.dataContent);
   // filelist is cleared and rebuilt from the saved HTML, so pictures and audio removed in the
   // editor drop out; pictures are listed before audio.
   currentDataInfo.filelist.clear();
   if (alPicPath.size() > 0) {
       for (String pic : alPicPath) {
           FileInfo info = new FileInfo();
           info.setFile(pic);
           currentDataInfo.filelist.add(info);
       }
   }
   if (alAudioPath.size() > 0) {
       for (String audio : alAudioPath) {
           FileInfo info = new FileInfo();
           info.setFile(audio);
           currentDataInfo.filelist.add(info);
       }
   }

   // The summary is capped at 300 characters: 450 characters of text keep indices 0 to 299, while
   // 300 or fewer are kept whole.
   if (dataText.length() > 300) {
       currentDataInfo.dataDescribe = dataText.substring(0, 300);
   } else {
       currentDataInfo.dataDescribe = dataText;
   }

   // These flags are set before submitting, whether or not the save then succeeds.
   YinjiApplication.should_load_note_again = true;
   YinjiApplication.should_load_story_again = true;
   YinjiApplication.should_load_short_cut_again = true;
   submitInfo2NoteManager();
   
	}

	/**
	 * Linear scan by bookId; id must not be null, since equals is called on it.
	 */
	private boolean contains(ArrayList<NoteBookInfo> books, String id) {
   for (NoteBookInfo bookInfo : books) {
       if (id.equals(bookInfo.bookId)) {
           return true;
       }
   }
   return false;
}

	/**
	 * The viewer gets the activity's whole id list when it holds dataId (an edit); otherwise (a new
	 * note or a copy) the list holds just dataId.
	 */
	protected void goToNoteView(String dataId) {
		mActivity.deleteData();
   ArrayList<String> allIds = new ArrayList<String>();
   Intent i = new Intent(mActivity, NoteViewFragmentActivity.class);
   allIds.add(dataId);
   if (mActivity.dataInfoIds != null && mActivity.dataInfoIds.contains(dataId)) {
       allIds.clear();
       allIds.addAll(mActivity.dataInfoIds);
   }

   i.putExtra("dataId", dataId);
   i.putStringArrayListExtra("dataIds", allIds);
   mActivity.startActivity(i);
   

   // Finishes the stored temp activity and this editor after the viewer is started.
   if (YinjiApplication.tempActivity != null) {
       YinjiApplication.tempActivity.finish();
   }
   mActivity.finish();
	}

	class MethodSet {
		@JavascriptInterface
		@Deprecated
		public void getTouchFocusObj(String focusObjType) {
		}
	}
	/**
	 * Methods here are called on the WebView's JavaScript bridge thread, not the UI thread.
	 */
	class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSourceAllData(final String html,final String title,String isAutoflag) {
           	// Nothing happens while isCanAutoSave is false, so once a final save clears it, later
           	// calls are ignored.
           	if(WebEditorActivity.isCanAutoSave){
	        		if(html ==null){
		        		CommUtils.showToast(mActivity.getResources().getString(R.string.sorry_save_failure_try_again));
		            	mActivity.dismissSaveDialog();
		        		return;
            		}
            // Three cases. "asyn" is a background autosave and leaves saving open.
            // isAutoSavedDraft marks a draft save: it clears that flag and also leaves saving
            // open. Anything else is the final save, which blocks further saves and clears
            // isAutoSaved.
            if (isAutoflag != null&&"asyn".equals(isAutoflag)) { // 异步自动保存
            	CommLog.e("web","自动保存");
                WebEditorActivity.isCanAutoSave = true;
            } else if(WebEditorActivity.isAutoSavedDraft){
            	//自动保存到临时表
            	CommLog.e("web","自动保存到临时表");
                WebEditorActivity.isCanAutoSave = true;
                WebEditorActivity.isAutoSavedDraft = false;
            }else {
                // 点击完成保存的方式
            	WebEditorActivity.isCanAutoSave = false;
                WebEditorActivity.isAutoSaved = false;
            }
            
            
            // saveNote is handed to AsyncTaskUtils rather than run on the bridge thread.
            AsyncTaskUtils.execute(new Runnable() {
				
				@Override
				public void run() {
					saveNote(html, title);
				}
			});
           }
        }
    }
	/**
	 * Asks the editor to write its current counts into info_text_count.
	 */
	public void setDetails() {
		//统计视图中的信息
		mActivity.editorManager.newestDataCount(mActivity.info_text_count);
	}
}
