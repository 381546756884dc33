/*
 * Drives a screen that shows one stored reminder. It loads the item named by "dataId" in the
 * incoming bundle, draws its note content into a DiaryViewer once an asynchronous note load
 * reports success, and lists its reminder times in a ListView with a fixed height. initView must
 * run first: it calls initData, which may close the activity, then finds the views and builds the
 * list. New times come back from a child screen and replace the list, deletions happen in the
 * adapter, and a tap on the content opens the editor, whose result arrives through
 * onActivityResult. back() returns the sorted times and any edited content only when something
 * changed.
 */
package com.weldario.mark.app.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindInfoActivity;
import com.weldario.mark.app.activity.RemindInfoAddTimeActivity;
import com.weldario.mark.app.activity.RemindInfoNewActivity;
import com.weldario.mark.app.activity.YJEditActivity;
import com.weldario.mark.app.compoment.RemindInfoShowUtils;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.imageeditor.utils.DensityUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;

public class RemindInfoController extends BaseController implements
		View.OnTouchListener {
	/**
	 * Message code posted to the main handler to draw dataInfo's content; it is sent after the
	 * note loads and again after an edit returns.
	 */
	private static final int NOTE_INIT_OK = 31;
	/**
	 * Request code for the editor opened by a tap on the content.
	 */
	public static final int EDIT_REMIND = 32;
	/**
	 * Serves as the request code for the add-time screen and as the result code that
	 * onActivityResult expects back from it.
	 */
	public static final int UPDATA_REMIND_TIME = 34;
	/**
	 * Result code this screen sets in back(), and also a result code it accepts from the editor.
	 */
	public static final int EDIT_REMIND_BACK = 35;
	/**
	 * Extra key under which the current DataInfo is handed to the add-time screen.
	 */
	public static final String REMIND_ADD_TIME_DATA = "dataInfo";
	protected RemindInfoActivity activity;

	// UI
	private ImageView img_close;
	private ImageView img_save;
	private TextView remind_tv_timeadd;
	private DiaryViewer diary_container;
	private ListView mRemindTimeListView;
	private RemindInfoListAdapter mAdatpter;
	// bundle data
	private Bundle bundleData;
	// dataInfo
	private DataInfo dataInfo;
	/**
	 * Profile of the logged-in user wrapped as a DataInfo and passed to RemindInfoShowUtils when
	 * drawing.
	 */
	private DataInfo mUserInfo;
	
	/**
	 * True when the bundle's "from" is "dialog"; back and save then reopen RemindInfoNewActivity
	 * instead of returning a result.
	 */
	private boolean isFormDialog = false;
	/**
	 * Position of the last touch-down on the content view, and the tap threshold in pixels that
	 * initView sets.
	 */
	private float mDownPosX, mDownPosY,MOVE_THRESHOLD_PX;
	private ArrayList<RemindInfo> mRemindNewTimeList = new ArrayList<RemindInfo>();//结果集：新的提醒时间
	/**
	 * Set only when the editor returns edited content; a non-null value makes back() report a
	 * result.
	 */
	private DataInfo mUpdataContentInfo;
	private boolean isRefreshTime = false;//标记是否刷新过对象的提醒时间
	/**
	 * First visible row, captured after the list is built and restored after each deletion.
	 */
	private int firstPos;

	public RemindInfoController(BaseActivity act) {
		super(act);
	}

	@Override
	protected void initData() {
		// Assumes the launching intent carries a "bundleData" bundle; its "from" value selects the
		// screen mode.
		bundleData = currAct.getIntent().getBundleExtra("bundleData");
		String dataId = bundleData.getString("dataId");
		if (bundleData.getString("from", "").equals("dialog")) {
			isFormDialog = true;
		}

		UserManager um = UserManager.getInstance();
		mUserInfo = DataInfo.ofProfile(ProfileManager
				.getProfile(um.getUserInfo().userid));

		ArrayList<String> dataIdList = new ArrayList<String>();
		if (dataId != null) {

			dataIdList.add(dataId);
		}
		ArrayList<DataInfo> dataInfos = DataManager.getDataById(dataIdList);
		// With no dataId, or one whose data is gone, the lookup list is empty and the screen
		// closes, as there is no reminder to show.
		if (dataInfos != null && dataInfos.size() > 0) {

			dataInfo = dataInfos.get(0);
		} else {
			currAct.finish();
			return;
		}

		// The note loads asynchronously; on "OK" the drawing is posted to the main handler as
		// NOTE_INIT_OK, otherwise a toast asks the user to retry.
		NoteManager.asyncGetNoteInfo(new NoteManager.ICallBackManager() {

			@Override
			public void onSuccess(Object... msg) {

				if ("OK".equals(msg[0])) {
					sendMainHandlerMessage(NOTE_INIT_OK, null);
				} else {
					CommUtils.showToast("提醒加载失败，请重试");
				}
			}
		}, dataInfo);
	}

	@Override
	protected void initView() {
		activity = (RemindInfoActivity) currAct;
		// initData runs inside initView, so bundleData and dataInfo are set before any view code
		// reads them.
		initData();

		// 定位layout
		remind_tv_timeadd = (TextView) activity.findViewById(R.id.remind_tv_timeadd);
		img_close = (ImageView) activity.findViewById(R.id.iv_back);
		img_save = (ImageView) activity.findViewById(R.id.remind_tv_add);
		FrameLayout remind_info_frameLayout= (FrameLayout) activity.findViewById(R.id.remind_info_frameLayout);
		String from = bundleData.getString("from", "");
		// "list" keeps the default layout, while "market" hides the add-time button and the frame
		// around the list.
		if (from.equals("list")) {
			
		}else if(from.equals("market")){
			
			remind_tv_timeadd.setVisibility(View.GONE);
			remind_info_frameLayout.setVisibility(View.GONE);
		}
		
		// 定位WebView
		diary_container = (DiaryViewer) activity.findViewById(R.id.remind_webview);
		diary_container.setDrawingCacheEnabled(false);
		diary_container.setOnTouchListener(this);
		// 20dp times the screen density, so 60px at density 3.0.
		MOVE_THRESHOLD_PX = 20 * activity.getResources().getDisplayMetrics().density;
		
		// initData may have closed the activity and left dataInfo null; initListView dereferences
		// it, so it is skipped here.
		if (dataInfo == null) {
			return;
		}
		initListView();
	}

	@Override
	protected void initEventListener() {
		remind_tv_timeadd.setOnClickListener(this);
		img_save.setOnClickListener(this);
		img_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.remind_tv_add:
			if (bundleData.getString("from", "").equals("dialog")) {
				isFormDialog = true;
			}
			// In dialog mode, both back and save reopen RemindInfoNewActivity for this dataId
			// without animation and close this screen, returning no result.
			if (isFormDialog) {
				Intent intent_b = new Intent(activity, RemindInfoNewActivity.class);
				Bundle bundle = new Bundle();
				mRemindNewTimeList =RemindManager.sortRemindInfoByTime(dataInfo);
				bundle.putString("from", "dialog");
				bundle.putString("dataId", dataInfo.dataId);
				intent_b.putExtra("bundleData", bundle);
				intent_b.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				activity.startActivity(intent_b);
				activity.finish();
				break;
			}
			
			back();
			break;
		case R.id.remind_tv_timeadd:
			addRemindInfoTime();
			break;

		default:
			break;
		}

	}

	private void back() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		mRemindNewTimeList =RemindManager.sortRemindInfoByTime(dataInfo);
		// "TimeInfoNew" carries the sorted times; "dataInfoNew" carries the edited content, which
		// is null when no edit came back.
		bundle.putSerializable("TimeInfoNew",mRemindNewTimeList);
		bundle.putSerializable("dataInfoNew", mUpdataContentInfo);
		intent.putExtra("newData", bundle);
		if(mUpdataContentInfo==null&&!isRefreshTime){//如果未刷新数据，按钮直接退出
			activity.finish();
		}else{
		// The caller only receives EDIT_REMIND_BACK after an add, a delete or an edit during this
		// visit.
		activity.setResult(EDIT_REMIND_BACK, intent);
		activity.finish();
		}
	}

	private void addRemindInfoTime() {

		// A reminder holds at most 10 times; at 10 or more a dialog explains the limit and no
		// screen opens.
		if (dataInfo.metaDataNewRemindInfo.size() >= 10) {
			new MaterialDialog.Builder(activity).content("一条提醒最多添加10条提醒时间")
					.positiveText("确定")
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							dialog.dismiss();
						}
					}).show();
		} else {

			Intent timeAdd = new Intent(activity,RemindInfoAddTimeActivity.class);
			timeAdd.putExtra(REMIND_ADD_TIME_DATA, dataInfo);
			activity.startActivityForResult(timeAdd, UPDATA_REMIND_TIME);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatch uses resultCode, not requestCode. UPDATA_REMIND_TIME brings new times in the
		// "update_add_time" bundle under "newdataInfo". EDIT_REMIND_BACK brings the edited
		// DataInfo under "dataInfoNew", which replaces dataInfo and is drawn again. Any other code
		// is ignored and data is never read.
		if (resultCode == UPDATA_REMIND_TIME) {

			DataInfo newdataInfo = (DataInfo) data.getBundleExtra("update_add_time").getSerializable("newdataInfo");
			refreshAdapter(newdataInfo);
		} else if (resultCode == EDIT_REMIND_BACK) {

			dataInfo = (DataInfo) data.getSerializableExtra("dataInfoNew");
			// Marks the content as changed so back() returns a result.
			mUpdataContentInfo = dataInfo;
			sendMainHandlerMessage(NOTE_INIT_OK, null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch (msg.what) {

		case NOTE_INIT_OK:
			// Guards the case where initData closed the activity without loading an item.
			if (dataInfo != null) {

				// A new renderer is built each time, so drawing again after an edit uses the
				// replaced dataInfo.
				RemindInfoShowUtils rs = new RemindInfoShowUtils(activity, dataInfo, diary_container,mUserInfo);
				rs.showInfo();
			}

			break;

		default:
			break;
		}

	}

	private void initListView() {
		mRemindTimeListView = (ListView) activity.findViewById(R.id.remind_info_listview);
		// With an empty time list, the note's own remindInfo becomes the single entry, so the list
		// shows at least one row.
		if (dataInfo.metaDataNewRemindInfo.size() == 0) {
			dataInfo.metaDataNewRemindInfo.add(dataInfo.metaDataNewNoteInfo.remindInfo);//没有提醒时间列表时使用笔记自带的提醒
		}
		ArrayList<RemindInfo> remindInfos = RemindManager.sortRemindInfoByTime(dataInfo);
		mAdatpter = new RemindInfoListAdapter(activity, remindInfos);
		mRemindTimeListView.setAdapter(mAdatpter);
		setListViewHeightBasedOnChildrenThree(mRemindTimeListView,remindInfos.size());
		// Captured right after setAdapter, so later deletions scroll back to this row.
		firstPos = mRemindTimeListView.getFirstVisiblePosition();
	
	}
	

	
	//隐藏 删除 按钮时适配
	public void setListViewHeightBasedOnChildrenThree(ListView listView,int size) {

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is no count to size against.
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 0;
		// Height is fixed by row count, not measured: 27dp for 1 row, 63dp for 2 and 87dp for 3 or
		// more. The list stops growing after three rows and scrolls beyond that. Each touch
		// listener returns false, so scrolling still works.
		switch (size) {
		
		case 1:
			totalHeight += DensityUtils.dp2px(currAct, 27);
			listView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			break;
		case 2:
			totalHeight += DensityUtils.dp2px(currAct, 63);
			listView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			break;

		default:
			listView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;

				}
			});
			totalHeight += DensityUtils.dp2px(currAct, 87);
			break;
		}
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider per gap using the adapter's count; for example, 3 rows with 1px
		// dividers give 87dp in pixels plus 2px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}


	/**
	 * 提醒时间列表适配器
	 */
	class RemindInfoListAdapter extends BaseAdapter {

		/**
		 * Rows are read from this list by position; the constructor receives the list already
		 * sorted.
		 */
		private ArrayList<RemindInfo> mRemindInfos;
		private Context context;
		/**
		 * Current user, whose username is passed to the delete call.
		 */
		private UserInfo userInfo;

		public RemindInfoListAdapter(Context context,
				ArrayList<RemindInfo> mRemindInfos) {
			this.context = context;
			this.mRemindInfos = mRemindInfos;
			UserManager um = UserManager.getInstance();
			userInfo = um.getUserInfo();

		}

		@Override
		public int getCount() {
			return mRemindInfos.size();
		}

		/**
		 * getItem and getItemId return null and 0; getView reads mRemindInfos by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			ViewHolder vh;
			// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
			// once per row view.
			if (view == null) {
				vh = new ViewHolder();
				view = view.inflate(context, R.layout.item_remind_info_list,
						null);

				vh.remindInfoTime = (TextView) view
						.findViewById(R.id.remind_info_remind_time);
				vh.remindInfoFre = (TextView) view
						.findViewById(R.id.remind_info_remind_frequency);

				vh.remindDeleteTime = (ImageView) view
						.findViewById(R.id.remind_info_del_item);

				vh.remindRingType = (ImageView) view
						.findViewById(R.id.remind_info_ring_type);
				view.setTag(vh);
			} else {

				vh = (ViewHolder) view.getTag();
			}

			vh.remindInfoTime.setText(CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime, "HH:mm"));
			
			// Frequency 1 shows daily, 2 weekly with weekday names, 3 monthly with dates; any
			// other value is a one-time reminder and shows its date as yyyy/MM/dd.
			switch (mRemindInfos.get(position).remindFrequency) {
			case 1: // 每天
				vh.remindInfoFre.setText("每天");
				break;

			case 2: // 每星期
				vh.remindInfoFre.setText("每周"+getWeekOfDate(mRemindInfos.get(position)));
				break;

			case 3: // 每月
				vh.remindInfoFre.setText("每月"+getMonthOfDate(mRemindInfos.get(position)));
				break;

			default:// 单次提醒
				vh.remindInfoFre.setText(CommUtils.paserTimeToYMD(mRemindInfos.get(position).remindTime, "yyyy/MM/dd"));
				break;

			}

			// Sound type 0 shows the vibrate icon; any other value shows the ringtone icon.
			if (mRemindInfos.get(position).remindSongType == 0) {
				vh.remindRingType.setImageResource(R.mipmap.edit_remind_sign_vibrated);
			} else {
				vh.remindRingType.setImageResource(R.mipmap.edit_remind_sign_ringtone);

			}
			// With a single row the delete icon is hidden, and the click handler below also
			// refuses to delete the last time.
			if (getCount()==1) {//屏蔽  只剩一条时间提醒不可删除功能
				vh.remindDeleteTime.setVisibility(View.INVISIBLE);
			}
			vh.remindDeleteTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checks the size at click time, so the rule holds even if the row was drawn
					// when more times existed.
					if (mRemindInfos.size() == 1) {
						MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
						dialog.content("提醒需要一条提醒时间").positiveText("确定")
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {

						MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
						dialog.content("确定要删除这条记录吗？").positiveText("确定")
								.negativeText("取消").callback(new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										super.onPositive(dialog);
										// Deletes by the row's position in the displayed list,
										// then flags the change, redraws, resizes to dataInfo's
										// new count and restores the saved scroll row.
										RemindManager.deleteRemindItemTime(userInfo.username,
												dataInfo, position);

										isRefreshTime  = true; //发生了删除
										RemindInfoListAdapter.this
												.notifyDataSetChanged();
										setListViewHeightBasedOnChildrenThree(
												mRemindTimeListView,
												dataInfo.metaDataNewRemindInfo
														.size());
										mRemindTimeListView
												.setSelection(firstPos);
									}

									@Override
									public void onNegative(MaterialDialog dialog) {
										super.onNegative(dialog);
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				}
			});
			
			// A value of -1 strikes through time and frequency. The next check clears the strike
			// on a recycled view whose new item is not -1, since paint flags survive view reuse.
			if (mRemindInfos.get(position).isAddSystemAlarm == -1) {
				vh.remindInfoTime.setPaintFlags(vh.remindInfoTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				vh.remindInfoFre.setPaintFlags(vh.remindInfoFre.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			// -1:失败，显示删除线
			if (mRemindInfos.get(position).isAddSystemAlarm != -1
					&& (vh.remindInfoTime.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0) {
				vh.remindInfoTime.setPaintFlags(vh.remindInfoTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				vh.remindInfoFre.setPaintFlags(vh.remindInfoFre.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			return view;
		}

		final class ViewHolder {
			public TextView remindInfoTime;// 提醒时间
			public TextView remindInfoFre;// 提醒时间重复频率
			public ImageView remindDeleteTime;// 删除时间提醒
			public ImageView remindRingType; // 振动还是铃声
		}
	}

	/**
	 * A down/up pair that moves less than MOVE_THRESHOLD_PX on both axes counts as a tap and opens
	 * the editor for dataInfo under EDIT_REMIND. At density 3.0, a 50px drift is still a tap and a
	 * 60px drift is not. Returning false lets the DiaryViewer keep handling scrolls.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPosX = event.getX();
			mDownPosY = event.getY();
			break;
		case MotionEvent.ACTION_UP: {
			float mUpPosX = event.getX();
			float mUpPosY = event.getY();
			if (Math.abs(mUpPosX - mDownPosX) < MOVE_THRESHOLD_PX
					&& Math.abs(mUpPosY - mDownPosY) < MOVE_THRESHOLD_PX) {
				Intent it = new Intent(activity, YJEditActivity.class);
				it.putExtra("from", "remindinfo");
				it.putExtra("isNew", false);
				it.putExtra("dataInfo", dataInfo);
				activity.startActivityForResult(it, EDIT_REMIND);
			}
			break;
		}
		}
		return false;

	}
	
	  /**
	   * Joins weekday names taken from remindDays indices into weekDays, where 0 and 7 both give
	   * Sunday. With no days stored, Calendar's 1..7 weekday of nextRemindTime is shifted to 0..6
	   * and added to the RemindInfo itself, so the default sticks. A Wednesday gives DAY_OF_WEEK
	   * 4, then 3, then "三".
	   */
	  private static String getWeekOfDate(RemindInfo remindInfo) {
		  	//没有星期数据时，使用提醒时间的星期
	  	if(remindInfo.remindDays==null || remindInfo.remindDays.isEmpty()){
	  		Calendar calendar = Calendar.getInstance();
	  		calendar.setTimeInMillis(remindInfo.nextRemindTime);
	  		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
	  		if(remindInfo.remindDays==null) remindInfo.remindDays = new ArrayList<>();
	  		remindInfo.remindDays.add(day_of_week-1);
	  	}
	  	String[] weekDays = {"日", "一", "二", "三", "四", "五", "六","日"};
		   StringBuffer sb = new StringBuffer();
		   for (int i = 0; i < remindInfo.remindDays.size(); i++) {
		      if (sb.length()>0) {
		         sb.append("、");
		      }
		      int idx = remindInfo.remindDays.get(i);
		      sb.append(weekDays[idx]);
		   }
		   return sb.toString();

		 }
	  /**
	   * Joins day-of-month numbers, where day[i] holds i for 1 to 31, and appends "日" once at the
	   * end: days [1, 15] give "1、15日". With no days stored, the month day of nextRemindTime is
	   * added to the RemindInfo itself.
	   */
	  private static String getMonthOfDate(RemindInfo remindInfo) {
		  	//没有日期数据时，按提醒时间补一个
		  	if(remindInfo.remindDays==null || remindInfo.remindDays.isEmpty()){
		  		Calendar calendar = Calendar.getInstance();
		  		calendar.setTimeInMillis(remindInfo.nextRemindTime);
		  		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		  		if(remindInfo.remindDays==null) remindInfo.remindDays = new ArrayList<>();
		  		remindInfo.remindDays.add(day_of_month);
		  	}
		  	String[] day = new String[32];day[0]=String.valueOf(31);
		  	for(int i=1;i<32;i++){
		  		day[i]=String.valueOf(i);
		  	}
		  	StringBuffer sb = new StringBuffer();
		   for (int i = 0; i < remindInfo.remindDays.size(); i++) {
		      if (sb.length()>0) {
		         sb.append("、");
		      }
		      int idx = remindInfo.remindDays.get(i);
		      sb.append(day[idx]);
		   }
		   sb.append("日");
		   return sb.toString();
		 }
	  
	  /**
	   * Copies the new times into the existing dataInfo list in place, then builds a new adapter
	   * because the old one holds the previous sorted list. It also resizes the list and flags the
	   * change for back().
	   */
	  public void refreshAdapter(DataInfo dataInfo1){
		  dataInfo.metaDataNewRemindInfo.clear();
		  dataInfo.metaDataNewRemindInfo.addAll(dataInfo1.metaDataNewRemindInfo);
		  mAdatpter=new RemindInfoListAdapter(activity,RemindManager.sortRemindInfoByTime(dataInfo));
		 
		  mRemindTimeListView.setAdapter(mAdatpter);
		  setListViewHeightBasedOnChildrenThree(mRemindTimeListView,dataInfo.metaDataNewRemindInfo.size());
		  isRefreshTime = true;//发生了增加
	  }
}
