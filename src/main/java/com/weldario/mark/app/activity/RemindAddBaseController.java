/*
 * Drives a reminder add/edit screen: a subclass supplies the reminder record and start time, and
 * this controller fills the time labels, lets the user pick date, time, frequency and ringtone
 * through dialogs, and writes the choices into currDataInfo before passing it to submitDataInfo.
 * The chosen year-month, day and "HH:mm" are kept as three separate strings that the dialogs and
 * the circular picker update, and onSavePressed joins them back into one parseable time. Picker
 * events reach the UI through main-handler messages, so the fields change in
 * processMainHandleMessage rather than in the listeners themselves. initView must assign activity
 * and run initData before any listener or dialog touches currDataInfo.
 */
package com.weldario.mark.app.activity;

import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.MusicListAdapter;
import com.weldario.mark.app.compoment.DatePickerDialogBuilder;
import com.weldario.mark.app.view.CircularTimePicker;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.Mp3Info;
import com.weldario.mark.model.manager.RemindManager;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses decide where the record comes from and how it is stored or deleted; this base class
 * owns all editing UI and the save rules.
 */
public abstract  class RemindAddBaseController extends BaseController{
	
	protected  RemindAddActivity activity;
	
	/**
	 * Message code whose obj is the "HH:mm" string from the circular picker; it only updates
	 * mCurrSetTime, not the labels.
	 */
	public static final int GET_SELECT_TIME_OK = 51;
	private LayoutInflater inflater;
	
	/**
	 * Year, month and day strings of the start time; they seed the date picker and the first day
	 * of the quick date strip, and are not updated by later selections.
	 */
	private String[] defaultYMDArgs;
	/**
	 * Together with mCurrSetDate and mCurrSetTime this forms "yyyy-MM" + "-" + "dd" + " " +
	 * "HH:mm", the exact pattern onSavePressed parses.
	 */
	private String mCurrSetYearMonth;
	private String mCurrSetDate;
	private String mCurrSetTime;
	/**
	 * Frequency codes in the same order as remind_frequ_texts and the five rows of the frequency
	 * dialog, so position i maps code i to its label and row; code 0 is the one-time case in
	 * onSavePressed.
	 */
	private static final int mFreArr[] = {0,1,2,3,4};
	private String defaultHHMMArgs[];
	private String remind_frequ_texts[];
	/**
	 * Private message codes handled in processMainHandleMessage; public ones can also be posted
	 * from outside this class.
	 */
	private static final int  TIME_IS_EMPTY = 52;
	private static final int CONTENT_IS_EMPTY = 53;
	private static final int TIME_SET_OK = 55;
	
	//音乐列表相关初始变量
	public static final int MUSIC_LIST_ITEM_CLICKED = 56;
	/**
	 * Handled with obj as the chosen Mp3Info and arg1 as its position in the music list.
	 */
	public static final int MUSIC_LIST_ITEM_CHECKED = 57;
	private MusicListAdapter musicListAdapter;
	/**
	 * Kept across openings of the music dialog so the adapter can mark the last choice.
	 */
	private int currentMucsicIndex; //当前选中的音乐
	private MaterialDialog mMusicChooseDialog,fastTimePickerDialog,preciseTimePickerDialog;
	/**
	 * Read by initData straight after setDataInfo, so a subclass must set it there to get a
	 * meaningful default time.
	 */
	protected long mSetTimeMillis;
	/**
	 * Set by any text edit or confirmed time; onBackPressed uses it to decide between saving and
	 * closing.
	 */
	protected boolean isContentChanged;
	/**
	 * Save refuses to proceed until a time dialog has been confirmed, even when an earlier
	 * reminder time is shown.
	 */
	protected  boolean isTimeSetOK;
	protected DataInfo currDataInfo;
	protected int mCurrFre;
	/**
	 * Once a save has gone through, back closes the screen instead of saving again.
	 */
	private boolean isSaved;
	
	public RemindAddBaseController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initData() {
		// Must come first: everything below reads currDataInfo and mSetTimeMillis.
		setDataInfo();
		
		String date_time = CommUtils.paserTimeToYMD(mSetTimeMillis, "yyyy-MM-dd HH:mm");
		//如果已有设定的时间，显示上次设定的时间
		if(currDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime>0){
			String nextRemindTime =  CommUtils.paserTimeToYMD(currDataInfo.metaDataNewNoteInfo.remindInfo.nextRemindTime, "yyyy-MM-dd HH:mm");
			activity.tv_current_time_ymd.setText(nextRemindTime.split(" ")[0]);
			activity.tv_current_time.setText(nextRemindTime.split(" ")[1]);
		}else{
			activity.tv_current_time_ymd.setText(date_time.split(" ")[0]);
			activity.tv_current_time.setText(date_time.split(" ")[1]);
		}
		// "yyyy-MM-dd HH:mm" splits on the space into date and time, then the date on "-" into
		// three parts, e.g. time part "08:30" becomes hour "08" and minute "30".
		String[] ymd_hm = date_time.split(" ");
		defaultYMDArgs = ymd_hm[0].split("-");//默认初始日期参数
		mCurrSetYearMonth = defaultYMDArgs[0]+"-"+defaultYMDArgs[1];
		mCurrSetDate = defaultYMDArgs[2];
		mCurrSetTime = ymd_hm[1];
		defaultHHMMArgs = ymd_hm[1].split(":"); //默认时间分钟参数
		
	}
	protected abstract void setDataInfo();

	/**
	 * With unsaved edits this saves instead of closing; nothing here finishes after a successful
	 * save, so closing then depends on submitDataInfo or a second back press, which sees isSaved
	 * true.
	 */
	public void onBackPressed() {
		if(!isSaved&&isContentChanged){
			onSavePressed();
		}else {
			activity.finish();
		}
	}


	public void onDeletePressed(){

		// The screen is closed on confirm whether or not deletion succeeded; only the success
		// toast depends on the result.
		new MaterialDialog.Builder(activity)
				.content("确定删除么？")
				.positiveText("确定")
				.negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						boolean isOk = 	deleteCurrentRemind();
						activity.finish();
						if(isOk){
							activity.toast("删除成功");
						}
					}
				})
				.show();

	}

	protected abstract boolean deleteCurrentRemind();

	void onSavePressed(){

		String remindContent = activity.et_remind_container.getText().toString();
		// An empty text is stored under a fixed default title rather than blocking the save.
		if(remindContent.isEmpty()){
			remindContent="未命名提醒";
		}
		// Without a confirmed time the user is asked whether to pick one instead of saving.
		if(!isTimeSetOK){
			sendMainHandlerMessage(TIME_IS_EMPTY, null);
		}else {
			// The three picked segments are joined into the pattern the formatter below expects.
			String resultTime = mCurrSetYearMonth+"-"+mCurrSetDate+" "+mCurrSetTime;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = null;
			try {
				d = sdf.parse(resultTime);
				currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime = d.getTime();
				CommLog.d("RemindManager...onSavePressed:"+CommUtils.formatDate(currDataInfo.metaDataNewNoteInfo.remindInfo.remindTime, "yyyyMMdd HH:mm:ss"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			/**
			 *  如果设置为单次   并且设置的时间是过去的时间，则注册提醒失败，状态为-1；
			 */ 
			if(mCurrFre==0){
				long now = System.currentTimeMillis();
				if(now<d.getTime()){
					currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = 0;
				}else {
					currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm = -1;
				}
			}else {
				currDataInfo.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm =  0;
			}
			
			// Frequency and content are written only on this path, so a save blocked by a missing
			// time leaves the record untouched.
			currDataInfo.metaDataNewNoteInfo.remindInfo.remindFrequency = mCurrFre ;
			currDataInfo.dataContent = remindContent;

			submitDataInfo(currDataInfo);
			// Marked after submitDataInfo returns, so a throw inside it leaves the screen unsaved.
			isSaved = true;
		}
	}

    protected abstract void submitDataInfo(DataInfo dataInfo);

    @Override
	protected void initView() {
		// The controller only works with RemindAddActivity; activity has to be set before
		// initData, which writes to its text views.
		activity = (RemindAddActivity) currAct;
		initData();
		setDeleteBtnState();
		inflater = LayoutInflater.from(activity);
		// songName must be non-null; an empty name leaves the button's layout text as is.
		if(!currDataInfo.metaDataNewNoteInfo.remindInfo.songName.isEmpty()){
			activity.rb_ring_tone_selected.setText("("+currDataInfo.metaDataNewNoteInfo.remindInfo.songName+")");
		}
	}

	abstract void setDeleteBtnState();


	@Override
	protected void initEventListener() {
		activity.iv_add_time.setOnClickListener(this);
		activity.iv_back.setOnClickListener(this);
		activity.iv_delete.setOnClickListener(this);
		activity.bt_save.setOnClickListener(this);
		activity.et_remind_container.addTextChangedListener(new TextInputListener());
		// The button tag decides the type: "default" gives 0, "music" gives 1, any other tag
		// leaves the type unchanged.
		activity.rg_remind_tone_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton temBtn = (RadioButton) group.findViewById(checkedId);
				if(temBtn.isChecked()){
					String tag = (String) temBtn.getTag();
					if("default".equals(tag)){
						CommLog.e("remind","default is choosed");
						currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 0;
					}else if("music".equals(tag)){
						currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType = 1;
					}
				}
			}
		});
		// The listener is already attached, so this check call also runs it and writes the type
		// back through the tag rule.
		if(currDataInfo.metaDataNewNoteInfo.remindInfo.remindSongType==0){
			activity.rg_remind_tone_type.check(R.id.rb_ring_tone_default);
		}else{
			activity.rg_remind_tone_type.check(R.id.rb_ring_tone_selected);
		}
		// A click opens the chooser every time, even when the music option is already checked.
		activity.rb_ring_tone_selected.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMusicChoseDialog(activity.rb_ring_tone_selected);
				
			}
		});
	}

	private class TextInputListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit counts as a change, even one that restores the original text; the delete
			// icon appears only for non-blank text.
			isContentChanged = true;
			if(!s.toString().trim().isEmpty()){
				activity.iv_delete.setVisibility(View.VISIBLE);
			}else {
				activity.iv_delete.setVisibility(View.GONE);
			}
		}
		
	}
	
	

	/**
	 * Skips a second dialog while one is open; when no music exists on first use the adapter stays
	 * null and only the toast from initMusicChoseDialog appears.
	 */
	public void showMusicChoseDialog(RadioButton temBtn){
		//弹出对话框，选择提醒声音
			if (mMusicChooseDialog == null || !mMusicChooseDialog.isShowing()) {
				View tagListView = View.inflate(activity, R.layout.dialog_music_list,
						null);
				initMusicChoseDialog(tagListView);
				if (musicListAdapter != null && musicListAdapter.getCount() > 0) {
					mMusicChooseDialog = new MaterialDialog.Builder(activity)
							.title("选择提醒音乐")
							.titleColor(Color.parseColor("#333333"))
							.customView(tagListView, false).show();
				}
		}
	}
	
	private void initMusicChoseDialog(View tagListView) {
		
		List<Mp3Info> mp3Infos = RemindManager.getMp3Infos();
		if(mp3Infos.size()<1){
			activity.toast("您手机里没有音乐文件");
		}else {
			// Finds the saved uri among the found songs; if none matches, the previous index (0 at
			// first) is kept. uri must be non-null.
			if(!currDataInfo.metaDataNewNoteInfo.remindInfo.uri.isEmpty()){
				for(int i=0;i<mp3Infos.size();i++){
					if(mp3Infos.get(i).url.equals(currDataInfo.metaDataNewNoteInfo.remindInfo.uri)){
						currentMucsicIndex = i;
						break;
					}
				}
			}
			// The adapter gets mainHandler and currDataInfo, so list events can arrive as the
			// MUSIC_LIST messages handled below.
			musicListAdapter = new MusicListAdapter(activity, mainHandler, currDataInfo, null);
			musicListAdapter.setMusicNames(mp3Infos);
			musicListAdapter.setCurrentIndex(currentMucsicIndex);
			ListView lv_music_list = (ListView) tagListView.findViewById(R.id.lv_music_list);
			lv_music_list.setAdapter(musicListAdapter);
		}
	}
	
	@Override
	public void processMainHandleMessage(Message msg) {
		// Unknown codes fall to the default branch after the base class has seen the message.
		super.processMainHandleMessage(msg);
		switch (msg.what) {
		case GET_SELECT_TIME_OK:
			// Only the field changes here; the labels are refreshed when TIME_SET_OK arrives after
			// the dialog is confirmed.
			mCurrSetTime = (String) msg.obj;
			break;
		case TIME_IS_EMPTY:
			// Yes reopens the quick time dialog; No closes the screen without saving.
			new MaterialDialog.Builder(activity)
			.title("未设置提醒时间")
			.content("是否继续设置？")
			.positiveText("是")
			.negativeText("否")
			.callback(new MaterialDialog.ButtonCallback(){
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					showTimeSelectorDialog();
				}
				@Override
				public void onNegative(MaterialDialog dialog) {
					super.onNegative(dialog);
					activity.finish();
				}
			})
			.show();
			break;
		case CONTENT_IS_EMPTY:
			activity.toast(activity.getResources().getString(R.string.content_is_empty));
			break;
			
		case RemindAddActivity.BACK_PRESSED:
			onBackPressed();
			
			break;
		case TIME_SET_OK:
			// Both flags are set, so a later back press saves rather than just closing.
			isTimeSetOK = true;
			isContentChanged = true;
			//选中时间切换到主线程更新UI
			activity.tv_current_time.setText(mCurrSetTime);
			activity.tv_current_time_ymd.setText(mCurrSetYearMonth+"-"+mCurrSetDate);
			break;
		case MUSIC_LIST_ITEM_CLICKED:
			if (mMusicChooseDialog != null && mMusicChooseDialog.isShowing()) {
				mMusicChooseDialog.dismiss();
			}

			break;
		// Title and uri go straight into the record, and the index is kept so the next opening
		// highlights this song.
		case MUSIC_LIST_ITEM_CHECKED://选中某项
			Mp3Info mp3Info = (Mp3Info) msg.obj;
			if(mp3Info != null){

				activity.rb_ring_tone_selected.setText("("+mp3Info.title+")");
				currDataInfo.metaDataNewNoteInfo.remindInfo.songName = mp3Info.title;
				currDataInfo.metaDataNewNoteInfo.remindInfo.uri = mp3Info.url;
				currentMucsicIndex = msg.arg1;
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_save:
			onSavePressed();
			break;
		
		case R.id.iv_delete:
			onDeletePressed();
			break;
		case R.id.iv_add_time:
			showTimeSelectorDialog();
			break;
		// The quick dialog registers this controller on tv_precise, so its switch to the precise
		// dialog arrives here.
		case R.id.tv_precise:
			showPreciseTimeDialog();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 弹出精确提醒对话框
	 */
	public void showPreciseTimeDialog(){
		//取消快捷提醒对话框
		if (fastTimePickerDialog != null && fastTimePickerDialog.isShowing()) {

			// Closes the quick dialog first so only one time dialog is open at a time.
			fastTimePickerDialog.dismiss();
		}

		View timePickerView = inflater.inflate(R.layout.dialog_remind_add_precise, null);

		initTimePickerPreciseView(timePickerView);
		// The subdialogs already write date, time and frequency into the fields; confirming only
		// posts TIME_SET_OK, and with no cancel option confirming or switching is the only way
		// out.
		preciseTimePickerDialog = new MaterialDialog.Builder(activity)
				.customView(timePickerView, true)
				.positiveText("确定")
				.cancelable(false)
				.callback(new MaterialDialog.ButtonCallback(){
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						sendMainHandlerMessage(TIME_SET_OK, null);
						//埋点数据统计
						MobclickAgent.onEvent(activity, "添加精确提醒");
					}
				})
				.show();

		
	}

	private void initTimePickerPreciseView(View timePickerView) {
		// The array must list labels in mFreArr order, since the same index is used for both.
		remind_frequ_texts = activity.getResources().getStringArray(R.array.remind_frequ_texts);
		//选择日期
		RelativeLayout rl_set_date = (RelativeLayout) timePickerView.findViewById(R.id.rl_set_date);
		TextView tv_year_month = (TextView) rl_set_date.findViewById(R.id.tv_year_month);
		tv_year_month.setText(mCurrSetYearMonth+"-"+mCurrSetDate);
		rl_set_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetYMDdialog(v);
				
			}
		});
		
		//选择时间
		RelativeLayout rl_set_time = (RelativeLayout) timePickerView.findViewById(R.id.rl_set_time);
		TextView tv_hour_minute = (TextView) rl_set_time.findViewById(R.id.tv_hour_minute);
		tv_hour_minute.setText(mCurrSetTime);
		rl_set_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSetTimedialog(v);
				
			}
		});
		
		//设置频率的选择
		RelativeLayout rl_set_fre = (RelativeLayout) timePickerView.findViewById(R.id.rl_set_fre);
		TextView tv_frequence = (TextView) rl_set_fre.findViewById(R.id.tv_frequence);
		// If mCurrFre matches no code, the frequency label keeps its layout text.
		for(int i=0;i<mFreArr.length;i++){ //设置当前频率
			if(mFreArr[i]==mCurrFre){
				tv_frequence.setText(remind_frequ_texts[i]);
				break;
			}
		}
		rl_set_fre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showSetFredialog(v);
				
			}
		});
		
		
		// Switches back to the quick picker, closing this dialog first.
		timePickerView.findViewById(R.id.tv_precise).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (preciseTimePickerDialog != null && preciseTimePickerDialog.isShowing()) {
					preciseTimePickerDialog.dismiss();
				}
				showTimeSelectorDialog();
				
			}
		});
	}

	/**
	 * The row click already sets mCurrFre; confirming here only copies the matching label into the
	 * precise dialog.
	 */
	private void showSetFredialog(final View resultLayout) {
		View timePickerView = inflater.inflate(R.layout.dialog_remind_add_frequence, null);
		initTimePickerFreView(timePickerView);
		new MaterialDialog.Builder(activity)
		.customView(timePickerView, true)
		.positiveText("确定")
		.title("提醒频率")
		.cancelable(false)
		.callback(new MaterialDialog.ButtonCallback(){
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				TextView tv_frequence = (TextView) resultLayout.findViewById(R.id.tv_frequence);
				for(int i=0;i<mFreArr.length;i++){ //设置当前频率
					if(mFreArr[i]==mCurrFre){
						tv_frequence.setText(remind_frequ_texts[i]);
						break;
					}
				}
			}
		})
		.show();
		
	}

	private void initTimePickerFreView(View timePickerView) {
		// Rows are added in mFreArr order; each row's tag is a Boolean active flag, child 0 its
		// label and child 1 its check icon.
		List<View> rls = new ArrayList<View>();
		rls.add(timePickerView.findViewById(R.id.rl_a_set));
		rls.add(timePickerView.findViewById(R.id.rl_everyday_set));
		rls.add(timePickerView.findViewById(R.id.rl_everyweek_set));
		rls.add(timePickerView.findViewById(R.id.rl_everymonth_set));
		rls.add(timePickerView.findViewById(R.id.rl_everyyear_set));
		RemindFreClickListener remindFreClickListener = new RemindFreClickListener(rls);
		for(View r:rls){
			r.setOnClickListener(remindFreClickListener);
			r.setTag(false); //默认不激活
		}
		// The current frequency's row is marked active once all tags have been set to false.
		for(int i=0;i<mFreArr.length;i++){ //设置当前频率
			if(mFreArr[i]==mCurrFre){
				activeLayout((RelativeLayout)rls.get(i));
				break;
			}
		}
		
		
		
	}
	
	/**
	 * Keeps the rows acting as a single choice: an inactive row becomes active, the rest are
	 * reset, and mCurrFre takes the code at the row's position, e.g. the third row gives
	 * mFreArr[2], which is 2.
	 */
	class RemindFreClickListener implements View.OnClickListener{

		private List<View> freItemLayouts;

		public RemindFreClickListener(List<View> rls) {
			this.freItemLayouts = rls;
		}
		
		@Override
		public void onClick(View v) {
			RelativeLayout rl = (RelativeLayout) v;
			boolean isActive = (Boolean) rl.getTag();
			ImageView iv =  (ImageView) rl.getChildAt(1);
			TextView tv =  (TextView) rl.getChildAt(0);
			// Clicking the already active row does nothing, so one row always stays selected.
			if(!isActive){
				iv.setVisibility(View.VISIBLE);
				tv.setTextColor(activity.getResources().getColor(R.color.common_red_light));
				//手动将其他ItemLayout置为未激活的
				inActiveOthers(rl);
				mCurrFre = mFreArr[freItemLayouts.indexOf(rl)];
				//将这个提醒频率置为激活的
				rl.setTag(!isActive);
			}
			
		}
		
		private void inActiveOthers(RelativeLayout rl) {
			for (int i = 0; i < freItemLayouts.size(); i++) {
				if (!freItemLayouts.get(i).equals(rl)) {
					inActiveLayout((RelativeLayout) freItemLayouts.get(i));
				}
			}
			
		}

		/**
		 * Only rows tagged active are reset, so the others keep their look.
		 */
		private void inActiveLayout(RelativeLayout relativeLayout) {
			boolean isActive = (Boolean) relativeLayout.getTag();
			if(isActive){
				ImageView iv =  (ImageView) relativeLayout.getChildAt(1);
				TextView tv =  (TextView) relativeLayout.getChildAt(0);
				iv.setVisibility(View.GONE);
				tv.setTextColor(activity.getResources().getColor(R.color.common_text_color));
				relativeLayout.setTag(false);
			}
		}
	}
	
	
	/**
	 * Styles a row as selected without touching the others; it is used only while building the
	 * dialog, when every tag is still false.
	 */
	private void activeLayout(RelativeLayout relativeLayout) {
		ImageView iv =  (ImageView) relativeLayout.getChildAt(1);
		TextView tv =  (TextView) relativeLayout.getChildAt(0);
		iv.setVisibility(View.VISIBLE);
		tv.setTextColor(activity.getResources().getColor(R.color.common_red_light));
		relativeLayout.setTag(true);
	}


	/**
	 * The picked "HH:mm" is written at once to mCurrSetTime and both labels, so the confirm button
	 * only closes; the picker itself is seeded from defaultHHMMArgs, not from the current choice.
	 */
	private void showSetTimedialog(final View resultLayout) {

		View timePickerView = inflater.inflate(R.layout.dialog_remind_add_hour_minute, null);
		final TextView tv_set_hhmm = (TextView) timePickerView.findViewById(R.id.tv_set_hhmm);
		tv_set_hhmm.setText(mCurrSetTime);
		new DatePickerDialogBuilder(activity,11,new DatePickerDialogBuilder.GetPickResultListener() {
			
			@Override
			public void onGetResult(String result) {
				mCurrSetTime = result;
				TextView tv_hour_minute = (TextView) resultLayout.findViewById(R.id.tv_hour_minute);
				tv_hour_minute.setText(result);
				tv_set_hhmm.setText(mCurrSetTime);
			}
		},timePickerView,defaultHHMMArgs );
		
		
		// Not cancelable, so the dialog closes only through its confirm button.
		new MaterialDialog.Builder(activity)
		.customView(timePickerView, false)
		.positiveText("确定")
		.buttonsGravity(GravityEnum.CENTER)
		.cancelable(false)
		.show();
		
	}

	
	/**
	 * A "yyyy-MM-dd" result is split into year-month and day; the weekday is added to the header
	 * only when the string parses.
	 */
	private void showSetYMDdialog(final View resultLayout){
		View timePickerView = inflater.inflate(R.layout.dialog_remind_add_year_month_day, null);
		final TextView tv_set_ymd = (TextView) timePickerView.findViewById(R.id.tv_set_ymd);
		tv_set_ymd.setText(mCurrSetYearMonth+"-"+mCurrSetDate);
		// Seeded from defaultYMDArgs, so the picker opens at the start date even when another date
		// is already chosen.
		new DatePickerDialogBuilder(activity,10,new DatePickerDialogBuilder.GetPickResultListener() {
			
			@Override
			public void onGetResult(String result) {
				String[]results = result.split("-");
				mCurrSetYearMonth = results[0]+"-"+results[1];
				mCurrSetDate = results[2];
				TextView tv_year_month = (TextView) resultLayout.findViewById(R.id.tv_year_month);
				tv_year_month.setText(result);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d = null;
				try {
					d = sdf.parse(result);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(d!=null){
					String week = CommUtils.getWeekOfDate(d.getTime());
					tv_set_ymd.setText(result+" "+week);
				}
			}
		},timePickerView,defaultYMDArgs );
		
		
		new MaterialDialog.Builder(activity)
		.customView(timePickerView, false)
		.positiveText("确定")
		.buttonsGravity(GravityEnum.CENTER)
		.cancelable(false)
		.show();
	}

	
	
	/**
	 * 弹出快捷时间选择对话框
	 */
	private void showTimeSelectorDialog() {
		
		View tagListView = inflater.inflate(R.layout.dialog_remind_add, null);
		initTimePickerView(tagListView);

		// Confirming posts TIME_SET_OK, which marks the time as set and copies the fields to the
		// screen labels.
		fastTimePickerDialog = new MaterialDialog.Builder(activity)
				.customView(tagListView, false)
				.positiveText("确定")
				.buttonsGravity(GravityEnum.CENTER)
				.cancelable(false)
				.callback(new MaterialDialog.ButtonCallback(){
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				sendMainHandlerMessage(TIME_SET_OK, null);
				MobclickAgent.onEvent(activity, "添加快捷提醒");
			}
		})
		.show();
	}
	
	
	/**
	 * 初始化快捷时间选择器视图
	 */
	private void initTimePickerView(View timePickerView) {
		// Sets up the circle picker, AM/PM switch and the day strip, all reading and writing the
		// shared date and time fields.
		final CircularTimePicker timePicker = (CircularTimePicker) timePickerView.findViewById(R.id.ct_time_picker);
		final RadioGroup radioGroup = (RadioGroup) timePickerView.findViewById(R.id.rg_am_pm_radio);
		timePicker.setSeekChangeListener(seekChangeListener);
		// The checked option turns white and the other red; morning sets time style 0, any other
		// label sets 12.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedBtn = (RadioButton) group.findViewById(checkedId);
				checkedBtn.setTextColor(Color.WHITE);
				if ("上午".equals(checkedBtn.getText())) {
					timePicker.setTimeStyle(0);
					RadioButton pm = (RadioButton) group.findViewById(R.id.rb_pm);
					pm.setTextColor(activity.getResources().getColor(R.color.common_red_light));
				} else {
					timePicker.setTimeStyle(12);
					RadioButton am = (RadioButton) group.findViewById(R.id.rb_am);
					am.setTextColor(activity.getResources().getColor(R.color.common_red_light));
				}
				
			}
		});
		TextView tv_year_month = (TextView) timePickerView.findViewById(R.id.tv_year_month);
		tv_year_month.setText(mCurrSetYearMonth);
		timePicker.setCurrentTime(mCurrSetTime);
		//根据当前时间显示相应的AM/PM;
		if (Integer.parseInt(mCurrSetTime.split(":")[0])>=12) {
			RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.rb_pm);
			rb.setChecked(true);
		}else {
			RadioButton rb = (RadioButton) radioGroup.findViewById(R.id.rb_am);
			rb.setChecked(true);
		}
		final RadioGroup hl_date_list = (RadioGroup) timePickerView.findViewById(R.id.rg_date_list);
		final ImageView iv_to_last_day = (ImageView) timePickerView.findViewById(R.id.iv_to_last_day);
		final ImageView iv_to_next_day = (ImageView) timePickerView.findViewById(R.id.iv_to_next_day);
		final HorizontalScrollView hs_date_list = (HorizontalScrollView) timePickerView.findViewById(R.id.hs_date_list);
		iv_to_last_day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each arrow scrolls the day strip by 106 dp in its direction.
				hs_date_list.smoothScrollTo(hs_date_list.getScrollX()-ScreenUtils.dip2px(activity, 106), hs_date_list.getScrollY());
			}
		});
		iv_to_next_day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hs_date_list.smoothScrollTo(hs_date_list.getScrollX()+ScreenUtils.dip2px(activity, 106), hs_date_list.getScrollY());
				
			}
		});
		// Days run from the start day to the end of the current month, not from the last chosen
		// day.
		final ArrayList<String> dateList = generateDateList(defaultYMDArgs[2]);
		int itemSize = ScreenUtils.dip2px(activity, 35);
		for(String date:dateList){
			RadioButton tempButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.radio_button_date_select, hl_date_list,false);
			tempButton.setText(date);
			tempButton.setGravity(Gravity.CENTER);
			tempButton.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						buttonView.setTextColor(Color.WHITE);
					}else {
						buttonView.setTextColor(activity.getResources().getColor(R.color.common_text_color));
					}
				}
			});
			// Each day is a square of 35 dp with a right margin of a third of that.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(itemSize, itemSize);
			layoutParams.rightMargin = itemSize/3;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			hl_date_list.addView(tempButton,layoutParams);
			if (date.equals(defaultYMDArgs[2])) {
				hl_date_list.check(tempButton.getId());
			}
		}
		// Attached after the loop, so checking the default day does not overwrite mCurrSetDate.
		hl_date_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
				// Only the day changes; year-month stays as set, so this strip picks a day inside
				// the already set month.
				mCurrSetDate = rb.getText().toString();
			}
		});
		timePickerView.findViewById(R.id.tv_precise).setOnClickListener(this);
	}

	/**
	 * Unparseable input starts the list at 1; days below 10 get a leading zero, e.g. "28" in a
	 * 30-day month gives "28", "29", "30".
	 */
	private ArrayList<String> generateDateList(String day) {
		ArrayList<String> dates = new ArrayList<String>();
        int currrentDate = 1;
        try {
        	currrentDate = Integer.parseInt(day);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        // The upper bound is the current calendar month's length, not that of mCurrSetYearMonth.
        for(int i=currrentDate;i<=getCurrentMonthDay();i++){
        	if(i<10){
        		dates.add("0"+i);
        	}else{
        		dates.add(""+i);
        	}
        }
        return dates;
	}
	
	/**
	 * 获取当前月份的天数
	 * 
	 * @return
	 */
	private int getCurrentMonthDay() {
		Calendar c = Calendar.getInstance(); 
		c.set(Calendar.DATE, 1);
		// Rolling the 1st back one day wraps within the same month to its last day, e.g. 31 in a
		// 31-day month, without changing the month.
		c.roll(Calendar.DATE, -1); 
		int maxDate = c.get(Calendar.DATE); 
		return maxDate;
	}
	
	/**
	 * 时间选择器拖动时，把所选时间发送到主线程
	 */
	private CircularTimePicker.OnSeekChangeListener seekChangeListener = new CircularTimePicker.OnSeekChangeListener() {

		@Override
		public void onProgressChange(CircularTimePicker view, int newProgress, String time_hour_minute) {
			// Each drag step posts the time, so the last value before confirming is what
			// mCurrSetTime holds.
			sendMainHandlerMessage(GET_SELECT_TIME_OK, time_hour_minute);
		}
		
	};
	
}
