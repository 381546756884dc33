/*
 * Drives the reminder list screen: it sorts reminders from RemindManager into dated groups and
 * shows them in an expandable list whose groups stay open, along with a text countdown. The
 * get...RemindList methods build group lists that a caller stores in remindList before posting
 * GET_VALID_REMIND_OK or GET_INVALID_REMIND_OK. The main-thread handler then either shows an
 * empty-state view or renders the list. The countdown keeps its state in the static days, hours
 * and minutes fields, and each TIMER_START message that timerTask posts moves it down by one
 * minute. initView must run before initEventListener, because the click listeners use the views it
 * looks up.
 */
package com.weldario.mark.app.controller;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.RemindListNewActivity;
import com.weldario.mark.app.activity.RemindMarketActivity;
import com.weldario.mark.app.adapter.RemindListNewAdapter;
import com.weldario.mark.common.base.BaseController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindListInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RemindListNewController extends BaseController{
	/**
	 * Read by both list-ready handler cases and by renderExpandListView, so it must hold the built
	 * groups before either message arrives.
	 */
	public List<RemindListInfo> remindList;
	public ExpandableListView expandlistView;
	/**
	 * Both empty-state views stay null until their ViewStub is first inflated.
	 */
	public View no_valid_remind;
	public View no_invalid_remind;
	private RemindListNewAdapter mAdapter;
	private RemindListNewActivity activity;
	private ArrayList<DataInfo> list;
	private ImageView remind_back;
	private ImageView remind_add;
	/**
	 * Countdown state is static, so it is shared by every instance of this controller and outlives
	 * the screen.
	 */
	public static TextView remind_tv_nexttime;
	public static Timer timer;
	public static TimerTask timerTask;
	public static int days = 0;
	public static int hours = 0;
	public static int minutes = 0;
	/**
	 * Per-item flags used only inside getOtherRemindList's loop.
	 */
	private Boolean remove = false;
	private Boolean isSelf = false;
	/**
	 * Message codes handled in processMainHandleMessage.
	 */
	public static final int GET_VALID_REMIND_OK = 20;
	public static final int GET_INVALID_REMIND_OK = 21;
	public static final int TIMER_START = 22;
	/**
	 * 构造
	 * @param act 
	 */
	public RemindListNewController(BaseFragmentActivity act) {
		super(act);
	}
	@Override
	protected void initView() {
		// Builds timerTask before the views are looked up; scheduling it on timer is left to other
		// code.
		initData();
		// currFragAct must really be a RemindListNewActivity, or this cast throws.
		activity = (RemindListNewActivity) currFragAct;
		remind_back = (ImageView)activity.findViewById(R.id.iv_back);
		remind_add = (ImageView)activity.findViewById(R.id.remind_add);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	protected void initData() {
		timerTask = new TimerTask() {

			@Override
			public void run() {
				sendMainHandlerMessage(TIMER_START, null);
			}
		};
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	protected void initEventListener() {
		remind_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});
		remind_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CommUtils.getContext(), RemindMarketActivity.class);
				intent.putExtra("isNew", true);
				intent.putExtra("openDialog", true);
				// The extras ask the market screen to create a new reminder and open its dialog
				// right away.
				activity.startDataActivity(intent);
			}
		});
	}

	/**
	 * 隐藏没有有效提醒视图
	 */
	public void showValidRemind(){
		if ( no_valid_remind != null ){
			no_valid_remind.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示没有有效提醒视图
	 */
	public void showNoValidRemind(){
		if ( no_valid_remind != null ){
			no_valid_remind.setVisibility(View.VISIBLE);
		}
		else
		{
			ViewStub stub  = (ViewStub) activity.findViewById(R.id.id_no_valid_remind);
			no_valid_remind = stub.inflate();
		}
	}
	/**
	 * 隐藏没有无效提醒视图
	 */
	public void showInvalidRemind(){
		if ( no_invalid_remind != null ){
			no_invalid_remind.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示没有无效提醒视图
	 */
	public void showNoInvalidRemind(){
		if ( no_invalid_remind != null ){
			no_invalid_remind.setVisibility(View.VISIBLE);
		}
		else
		{
			ViewStub stub  = (ViewStub) activity.findViewById(R.id.id_no_invalid_remind);
			no_invalid_remind = stub.inflate();
		}
	}

	/**
	 * 	 获取有效提醒列表
	 * @return
	 */
	public List<RemindListInfo> getValidRemindList(){
		List<RemindListInfo> groupList = new ArrayList<RemindListInfo>();
		String[][] groupNameArray = { { "今天", "HH:mm" },{ "明天","HH:mm" }, { "7天内","yyyy/MM/dd HH:mm" },
				{"30天内","yyyy/MM/dd HH:mm"},{"更多","yyyy/MM/dd HH:mm"} 
		};
		ArrayList<DataInfo> Child1 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child2 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child3 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child4 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child5 = new ArrayList<DataInfo>();
		Map<Integer, ArrayList> infolist = new HashMap<Integer, ArrayList>();
		list = RemindManager.getValidRemind();
		if(list != null){
			Iterator<DataInfo> it = list.iterator();
			while(it.hasNext()) {
				DataInfo info = it.next();
				// The next remind time is refreshed before it is read, so the bucketing uses the
				// updated value.
				RemindManager.updateRemindNexttime(info);
				// Buckets by calendar day: 0 is today, 1 is tomorrow, 2–7 and 8–30 go to the
				// middle groups, and 31+ or the -1 that calDiffDays returns for a time not after
				// now falls into the last group.
				long days = calDiffDays(info.metaDataNewNoteInfo.remindInfo.nextRemindTime);
				if(days == 0){
					Child1.add(info);
				}else if(days == 1){
					Child2.add(info);
				}else if(days > 0 && days < 8){
					Child3.add(info);
				}else if(days > 0 && days < 31){
					Child4.add(info);
				}else{
					Child5.add(info);
				}	
			}
			infolist.put(0, Child1);
			infolist.put(1, Child2);
			infolist.put(2, Child3);
			infolist.put(3, Child4);
			infolist.put(4, Child5);

		}
		// Map keys match the rows of groupNameArray. Empty buckets produce no group, and if the
		// manager returns null the map is empty and the result is an empty list.
		for (int i = 0; i < groupNameArray.length; i++) {
			if (infolist.get(i) != null && infolist.get(i).size() != 0){
				RemindListInfo groupStatusEntity = new RemindListInfo();
				groupStatusEntity.setGroupName(groupNameArray[i][0]);
				groupStatusEntity.setTimeFormat(groupNameArray[i][1]);
				groupStatusEntity.setChildList(infolist.get(i));
				// Only the today group is flagged for the countdown, and only when it has items.
				if(i == 0){
					groupStatusEntity.setShowCountdown(true);
				}
				groupList.add(groupStatusEntity);
			}
		}
		return groupList;
	}

	/**
	 * 获取无效提醒列表
	 * @return
	 */
	public List<RemindListInfo> getInvalidRemindList(){
		List<RemindListInfo> groupList = new ArrayList<RemindListInfo>();
		String[][] groupNameArray = { { "已关闭", "yyyy/MM/dd HH:mm" },{ "已过期","yyyy/MM/dd HH:mm" }, };
		ArrayList<DataInfo> Child1 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child2 = new ArrayList<DataInfo>();
		Map<Integer, ArrayList> infolist = new HashMap<Integer, ArrayList>();
		list = RemindManager.getInvalidRemind();
		if(list != null){
			Iterator<DataInfo> it = list.iterator();
			while(it.hasNext()) {
				DataInfo info = it.next();
				// A time still in the future (0 or more) counts as closed; a time that is not
				// after now gives -1 and counts as expired.
				if (calDiffDays(info.metaDataNewNoteInfo.remindInfo.nextRemindTime) >= 0) {
					Child1.add(info);
				} else {
					Child2.add(info);
				}
			}
			infolist.put(0, Child1);
			infolist.put(1, Child2);
		}
		for (int i = 0; i < groupNameArray.length; i++) {
			if (infolist.get(i) != null && infolist.get(i).size() != 0){
				RemindListInfo groupStatusEntity = new RemindListInfo();
				groupStatusEntity.setGroupName(groupNameArray[i][0]);
				groupStatusEntity.setTimeFormat(groupNameArray[i][1]);
				groupStatusEntity.setChildList(infolist.get(i));
				groupList.add(groupStatusEntity);
			}
		}
		return groupList;
	}

	/**
	 * 获取其他提醒列表
	 * @return
	 */
	public List<RemindListInfo> getOtherRemindList(){
		List<RemindListInfo> groupList = new ArrayList<RemindListInfo>();
		String[][] groupNameArray = { { "今天", "HH:mm" },{ "明天","HH:mm" }, { "7天内","yyyy/MM/dd HH:mm" },
				{"30天内","yyyy/MM/dd HH:mm"},{"更多","yyyy/MM/dd HH:mm"} 
		};
		ArrayList<DataInfo> Child1 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child2 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child3 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child4 = new ArrayList<DataInfo>();
		ArrayList<DataInfo> Child5 = new ArrayList<DataInfo>();
		Map<Integer, ArrayList> infolist = new HashMap<Integer, ArrayList>();
		list = RemindManager.getAllRemind();
		if(list != null){
			UserManager.getInstance();
			UserInfo user = UserManager.getUserInfo();
			Iterator<DataInfo> it = list.iterator();
			while(it.hasNext()) {
				DataInfo info = it.next();
				remove = true;
				isSelf = false;
				// A reminder is kept only when the current user's email is in its fromFriendList
				// and RemindManager.isRemindOther accepts it.
				ArrayList<String> fromFriendlist = info.fromFriendList;
				if(fromFriendlist != null && !fromFriendlist.isEmpty()){
					for(String mailfrom:fromFriendlist){
						if(mailfrom.equals(user.email)){
							isSelf = true;
							break;
						}
					}
				}
				if(!isSelf || !RemindManager.isRemindOther(info)){
					// Removal goes through the iterator, so the list can be changed while it is
					// walked; the dropped item is taken out of the list held in the list field.
					it.remove();
					remove = false;
				}
				// Kept items are bucketed with the same day thresholds as getValidRemindList, but
				// no group here is flagged for a countdown.
				if(remove){
					long days = calDiffDays(info.metaDataNewNoteInfo.remindInfo.nextRemindTime);
					if(days == 0){
						Child1.add(info);
					}else if(days == 1){
						Child2.add(info);
					}else if(days > 0 && days < 8){
						Child3.add(info);
					}else if(days > 0 && days < 31){
						Child4.add(info);
					}else{
						Child5.add(info);
					}
				}
			}
			infolist.put(0, Child1);
			infolist.put(1, Child2);
			infolist.put(2, Child3);
			infolist.put(3, Child4);
			infolist.put(4, Child5);
		}
		for (int i = 0; i < groupNameArray.length; i++) {
			if (infolist.get(i) != null && infolist.get(i).size() != 0){
				RemindListInfo groupStatusEntity = new RemindListInfo();
				groupStatusEntity.setGroupName(groupNameArray[i][0]);
				groupStatusEntity.setTimeFormat(groupNameArray[i][1]);
				groupStatusEntity.setChildList(infolist.get(i));
				groupList.add(groupStatusEntity);
			}
		}
		return groupList;
	}

	/**
	 * 相差天数
	 * 
	 * @param timestamp
	 * @return
	 */
	private long calDiffDays(Long timestamp) {

		Calendar calendar = Calendar.getInstance();
		long currentTimestamp = calendar.getTimeInMillis();
		// Clearing the time fields moves the calendar to local midnight today, so the difference
		// is counted in calendar days, not in 24-hour spans from now.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long start = calendar.getTimeInMillis();
		if (timestamp > currentTimestamp) {
			// Integer division already floors. For example, at 10:00 a reminder tomorrow at 09:00
			// is 33 hours after midnight, so the result is 1; today at 23:00 gives 0.
			return (int) (Math.floor((timestamp - start) / (1000 * 60 * 60 * 24)));
		}
		// Any time at or before now gives -1, whatever the date.
		return -1L;
	}
	@Override
	public void processMainHandleMessage(Message msg) {
		super.processMainHandleMessage(msg);
		switch ( msg.what )
		{
			// Both list-ready cases choose between the empty view and the rendered list by the
			// size of remindList alone.
			case GET_VALID_REMIND_OK:
				if ( remindList == null || remindList.size() < 1 ){ 
					showNoValidRemind(); 
				}
				else{
					showValidRemind();
					renderExpandListView();
				}
				break;
			case GET_INVALID_REMIND_OK:
				if ( remindList == null || remindList.size() < 1 ){
					showNoInvalidRemind();
				}
				else{
					showInvalidRemind();
					renderExpandListView();
				}
				break;
			case TIMER_START:
				// Each tick first shows the current value, then takes off one minute. Example:
				// days 0, hours 1, minutes 0 shows 1小时0分, then minutes becomes 60 and hours 0, and
				// the final decrement leaves 0 hours 59 minutes.
				if (days == 0){
					if(hours == 0){
						if(minutes == 0){
							// When every field reaches zero the timer is cancelled and both
							// references are dropped, so later ticks cannot arrive from this
							// timer.
							if(timer != null){
								timer.cancel();
								timer = null;
							}
							if(timerTask != null){
								timerTask = null;
							}
							remind_tv_nexttime.setText("已过期");
						}else{
							String holder = "距下次提醒："+minutes+"分";
							if(remind_tv_nexttime != null){
								remind_tv_nexttime.setText(holder);
							}
							minutes--;
						}
					}else{
						remind_tv_nexttime.setText("距下次提醒："+hours+"小时"+minutes+"分");
						if(minutes == 0){
							// Setting 60 and then decrementing below borrows one hour and gives
							// 59.
							minutes = 60;
							hours--;
						}
						minutes--;
					}
				}else{
					remind_tv_nexttime.setText("距下次提醒："+days+"天"+hours+"小时"+minutes+"分");
					if(minutes == 0){
						minutes = 60;
						hours--;
					}
					// Hours that drop below zero wrap to 23 and a day is borrowed, then the minute
					// decrement applies as usual.
					if(hours < 0){
						hours = 23;
						days--;
					}
					minutes--;
				}
				// Logs the value after the decrement, which is the value the next tick will show.
				CommLog.e("距下次提醒："+days+"天"+hours+"小时"+minutes+"分");
				break;
		}
	}

	/**
	 * 显示列表视图
	 */
	public void renderExpandListView(){
		if ( mAdapter == null )
		{			
			// The adapter is created once and reused afterwards, with only its list swapped.
			mAdapter = new RemindListNewAdapter(activity, remindList, activity);			
		}
		else 
		{
			mAdapter.setList(remindList);
			mAdapter.notifyDataSetChanged();			
		}
		// The adapter is set again even when reused, which resets expansion state, so every group
		// is expanded again just below.
		expandlistView.setAdapter(mAdapter);
		expandlistView.setGroupIndicator(null);
		expandlistView.setSelection(0);
		// Right after setAdapter no group is expanded, so this flat count equals the number of
		// groups.
		int groupCount = expandlistView.getCount();  
		for(int i=0; i < groupCount; i++) {  
			expandlistView.expandGroup(i);  
		}
		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so users cannot collapse a group.
				return true;
			}

		});
	}


}
