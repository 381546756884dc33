/*
 * Turns a Chinese reminder phrase, such as a relative day, a weekday, a month and day, or a time
 * of day, into an epoch timestamp in milliseconds. getRemideTime walks matchConfList in order, and
 * the first regex found anywhere in the text decides the result. The entry's type picks which
 * getTime overload receives the captured numbers, and the entry's weight in seconds is then added
 * on top. For "noon" entries, getWeekTime also scans weekConfList to shift the result by whole
 * days toward a named weekday. Both lists are built by the private constructor, reached through
 * getInstance, and their order matters because an earlier entry shadows any later one that would
 * also match.
 */
package com.weldario.mark.common.media;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextContentProcessor {
	/**
	 * Created lazily by the first getInstance call and returned unchanged by every later call, so
	 * all callers share the same two lists.
	 */
	private static TextContentProcessor processor=null;
	public static TextContentProcessor  getInstance(){
		if(processor==null){
			processor=new TextContentProcessor();
		}
		return processor;
	}
	/**
	 * Both list fields have no initializer and start null, so a new instance always builds both
	 * lists here.
	 */
	private TextContentProcessor(){
		if(weekConfList == null){
			// weight is the target Calendar.DAY_OF_WEEK, plus 7 for the following week
			weekConfList = new ArrayList<TextMachInfo>();
			
			// Forms beginning with 下 come ahead of the bare forms because find() for 星期一 also
			// succeeds inside 下星期一. Reordering them would make next-week phrases resolve to the
			// current week. For example, on a Wednesday (4), 下星期一 gives 9-4=5 days ahead, while
			// 星期一 gives 2-4=-2.
			weekConfList.add(new TextMachInfo("下星期一", "week", (long)9));
			weekConfList.add(new TextMachInfo("下星期二", "week", (long)10));
			weekConfList.add(new TextMachInfo("下星期三", "week", (long)11));
			weekConfList.add(new TextMachInfo("下星期四", "week", (long)12));
			weekConfList.add(new TextMachInfo("下星期五", "week", (long)13));
			weekConfList.add(new TextMachInfo("下星期六", "week", (long)14));
			weekConfList.add(new TextMachInfo("下星期日", "week", (long)15));
			weekConfList.add(new TextMachInfo("下星期天", "week", (long)15));
			
			weekConfList.add(new TextMachInfo("星期一", "week", (long)2));
			weekConfList.add(new TextMachInfo("星期二", "week", (long)3));
			weekConfList.add(new TextMachInfo("星期三", "week", (long)4));
			weekConfList.add(new TextMachInfo("星期四", "week", (long)5));
			weekConfList.add(new TextMachInfo("星期五", "week", (long)6));
			weekConfList.add(new TextMachInfo("星期六", "week", (long)7));
			// Sunday is 8 rather than Calendar.SUNDAY (1) to pair with getWeekDay, which also maps
			// Sunday to 8, so Sunday counts as the day after Saturday in the same week.
			weekConfList.add(new TextMachInfo("星期日", "week", (long)8));
			weekConfList.add(new TextMachInfo("星期天", "week", (long)8));
			
			weekConfList.add(new TextMachInfo("下礼拜一", "week", (long)9));
			weekConfList.add(new TextMachInfo("下礼拜二", "week", (long)10));
			weekConfList.add(new TextMachInfo("下礼拜三", "week", (long)11));
			weekConfList.add(new TextMachInfo("下礼拜四", "week", (long)12));
			weekConfList.add(new TextMachInfo("下礼拜五", "week", (long)13));
			weekConfList.add(new TextMachInfo("下礼拜六", "week", (long)14));
			weekConfList.add(new TextMachInfo("下礼拜天", "week", (long)15));
			
			weekConfList.add(new TextMachInfo("礼拜一", "week", (long)2));
			weekConfList.add(new TextMachInfo("礼拜二", "week", (long)3));
			weekConfList.add(new TextMachInfo("礼拜三", "week", (long)4));
			weekConfList.add(new TextMachInfo("礼拜四", "week", (long)5));
			weekConfList.add(new TextMachInfo("礼拜五", "week", (long)6));
			weekConfList.add(new TextMachInfo("礼拜六", "week", (long)7));
			weekConfList.add(new TextMachInfo("礼拜天", "week", (long)8));
			
			weekConfList.add(new TextMachInfo("下周一", "week", (long)9));
			weekConfList.add(new TextMachInfo("下周二", "week", (long)10));
			weekConfList.add(new TextMachInfo("下周三", "week", (long)11));
			weekConfList.add(new TextMachInfo("下周四", "week", (long)12));
			weekConfList.add(new TextMachInfo("下周五", "week", (long)13));
			weekConfList.add(new TextMachInfo("下周六", "week", (long)14));
			weekConfList.add(new TextMachInfo("下周日", "week", (long)15));
			weekConfList.add(new TextMachInfo("下周天", "week", (long)15));
			weekConfList.add(new TextMachInfo("周一", "week", (long)2));
			weekConfList.add(new TextMachInfo("周二", "week", (long)3));
			weekConfList.add(new TextMachInfo("周三", "week", (long)4));
			weekConfList.add(new TextMachInfo("周四", "week", (long)5));
			weekConfList.add(new TextMachInfo("周五", "week", (long)6));
			weekConfList.add(new TextMachInfo("周六", "week", (long)7));
			weekConfList.add(new TextMachInfo("周日", "week", (long)8));
			weekConfList.add(new TextMachInfo("周天", "week", (long)8));
		}
		
		
		if(matchConfList==null){
			// Within each group the HH:MM form comes first, then 点半, then 点. The order matters
			// because the 点 pattern also finds text like 今天8点半; putting 点半 first lets the half
			// hour count. Prefixed groups also come before the shorter groups they contain, for
			// example 明天中午 before the bare 中午.
			matchConfList = new ArrayList<TextMachInfo>();
			
			//今天
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2}):([0-9]{1,2})", "day", (long)0));
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2})点半", "day", (long)1800));
			matchConfList.add(new TextMachInfo("今天([0-9]{1,2})点", "day", (long)0));
			
			
			//明天
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60));
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2})点半", "day", (long)24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天([0-9]{1,2})点", "day", (long)24*60*60));
			
			// Unlike the other 明天 entries, these 凌晨 entries are typed "noon". That means a weekday
			// word elsewhere in the text shifts them by further days, and the hour is limited to
			// one digit.
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1}):([0-9]{1,2})", "noon", (long)24*60*60));
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1})点半", "noon", (long)24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天凌晨([0-9]{1})点", "noon", (long)24*60*60));
			
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60));
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2})点半", "day", (long)24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天早上([0-9]{1,2})点", "day", (long)24*60*60));
			
			// A two-digit hour built from 0-2 (such as 12) keeps the hour as written, while the
			// one-digit entries below add 12 hours. So 明天中午12点 gives tomorrow 12:00, and 明天中午1点
			// gives tomorrow 13:00.
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2}):([0-9]{1,2})", "noon", (long)24*60*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2})点半", "noon", (long)24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{2})点", "noon", (long)24*60*60));
			
			
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1}):([0-9]{1,2})", "noon", (long)24*60*60+12*60*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1})点半", "noon", (long)24*60*60+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天中午([0-2]{1})点", "noon", (long)24*60*60+12*60*60));

			
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60));
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2})点半", "day", (long)24*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天上午([0-9]{1,2})点", "day", (long)24*60*60));
			
			
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60+12*60*60));
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2})点半", "day", (long)24*60*60+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天下午([0-9]{1,2})点", "day", (long)24*60*60+12*60*60));
			
			
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60+12*60*60));
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2})点半", "day", (long)24*60*60+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("明天晚上([0-9]{1,2})点", "day", (long)24*60*60+12*60*60));
			//后天
			
			
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60*2));
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2})点半", "day", (long)24*60*60*2+30*60));
			matchConfList.add(new TextMachInfo("后天([0-9]{1,2})点", "day", (long)24*60*60*2));
			
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1}):([0-9]{1,2})", "noon", (long)24*60*60*2));
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1})点半", "noon", (long)24*60*60*2+30*60));
			matchConfList.add(new TextMachInfo("后天凌晨([0-9]{1})点", "noon", (long)24*60*60*2));
			
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60*2));
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2})点半", "day", (long)24*60*60*2+30*60));
			matchConfList.add(new TextMachInfo("后天早上([0-9]{1,2})点", "day", (long)24*60*60*2));
			
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2}):([0-9]{1,2})", "noon", (long)24*60*60*2));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2})点半", "noon", (long)24*60*60*2+30*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{2})点", "noon", (long)24*60*60*2));
			
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1}):([0-9]{1,2})", "noon", (long)24*60*60*2+12*60*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1})点半", "noon", (long)24*60*60*2+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天中午([0-2]{1})点", "noon", (long)24*60*60*2+12*60*60));

			
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60*2));
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2})点半", "day", (long)24*60*60*2+30*60));
			matchConfList.add(new TextMachInfo("后天上午([0-9]{1,2})点", "day", (long)24*60*60*2));
			
			
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60*2+12*60*60));
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2})点半", "day", (long)24*60*60*2+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天下午([0-9]{1,2})点", "day", (long)24*60*60*2+12*60*60));
			
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2}):([0-9]{1,2})", "day", (long)24*60*60*2+12*60*60));
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2})点半", "day", (long)24*60*60*2+12*60*60+30*60));
			matchConfList.add(new TextMachInfo("后天晚上([0-9]{1,2})点", "day", (long)24*60*60*2+12*60*60));
			

			
			//任意月日
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1}):([0-9]{1,2})", "month", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1})点半", "month", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号凌晨([0-9]{1})点", "month", (long)0));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2}):([0-9]{1,2})", "month", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2})点半", "month", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号早上([0-9]{1,2})点", "month", (long)0));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2}):([0-9]{1,2})", "month", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2})点半", "month", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{2})点", "month", (long)0));
			
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1}):([0-9]{1,2})", "month", (long)12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1})点半", "month", (long)12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号中午([0-2]{1})点", "month", (long)12*60*60));

			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2}):([0-9]{1,2})", "month", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2})点半", "month", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号上午([0-9]{1,2})点", "month", (long)0));
			
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2}):([0-9]{1,2})", "month", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2})点半", "month", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号下午([0-9]{1,2})点", "month", (long)0+12*60*60));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2}):([0-9]{1,2})", "month", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2})点半", "month", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号晚上([0-9]{1,2})点", "month", (long)0+12*60*60));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2}):([0-9]{1,2})", "month", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2})点半", "month", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号([0-9]{1,2})点", "month", (long)0));
			// This bare month-and-day form has no hour group, so getRemideTime passes hour 0 and
			// this 10-hour weight lands on 10:00 that day. It must come after every timed month
			// form, because it would be found inside each of them.
			matchConfList.add(new TextMachInfo("([0-9]{1,2})月([0-9]{1,2})号", "month", (long)10*60*60));

			//当月
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1}):([0-9]{1,2})", "date", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1})点半", "date", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号凌晨([0-9]{1})点", "date", (long)0));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2}):([0-9]{1,2})", "date", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2})点半", "date", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号早上([0-9]{1,2})点", "date", (long)0));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2}):([0-9]{1,2})", "date", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2})点半", "date", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{2})点", "date", (long)0));
			
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1}):([0-9]{1,2})", "date", (long)12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1})点半", "date", (long)12*60*60+30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号中午([0-2]{1})点", "date", (long)12*60*60));

			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2}):([0-9]{1,2})", "date", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2})点半", "date", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号上午([0-9]{1,2})点", "date", (long)0));
			
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2}):([0-9]{1,2})", "date", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2})点半", "date", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号下午([0-9]{1,2})点", "date", (long)0+12*60*60));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2}):([0-9]{1,2})", "date", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2})点半", "date", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号晚上([0-9]{1,2})点", "date", (long)0+12*60*60));
			
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2}):([0-9]{1,2})", "date", (long)0));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2})点半", "date", (long)30*60));
			matchConfList.add(new TextMachInfo("([0-9]{1,2})号([0-9]{1,2})点", "date", (long)0));
			
			//当天
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1}):([0-9]{1,2})", "noon", (long)0));
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1})点半", "noon", (long)30*60));
			matchConfList.add(new TextMachInfo("凌晨([0-9]{1})点", "noon", (long)0));
			
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2}):([0-9]{1,2})", "noon", (long)0));
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2})点半", "noon", (long)30*60));
			matchConfList.add(new TextMachInfo("早上([0-9]{1,2})点", "noon", (long)0));
			
			matchConfList.add(new TextMachInfo("中午([0-2]{2}):([0-9]{1,2})", "noon", (long)0));
			matchConfList.add(new TextMachInfo("中午([0-2]{2})点半", "noon", (long)30*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{2})点", "noon", (long)0));
			
			
			matchConfList.add(new TextMachInfo("中午([0-2]{1}):([0-9]{1,2})", "noon", (long)12*60*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{1})点半", "noon", (long)12*60*60+30*60));
			matchConfList.add(new TextMachInfo("中午([0-2]{1})点", "noon", (long)12*60*60));

			
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2}):([0-9]{1,2})", "noon", (long)0));
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2})点半", "noon", (long)30*60));
			matchConfList.add(new TextMachInfo("上午([0-9]{1,2})点", "noon", (long)0));
			
			
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2}):([0-9]{1,2})", "noon", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2})点半", "noon", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("下午([0-9]{1,2})点", "noon", (long)0+12*60*60));
			
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2}):([0-9]{1,2})", "noon", (long)0+12*60*60));
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2})点半", "noon", (long)30*60+12*60*60));
			matchConfList.add(new TextMachInfo("晚上([0-9]{1,2})点", "noon", (long)0+12*60*60));
		}
	}
	
	
	/**
	 * Read only through getWeekTime. The first entry found in the text sets the day offset.
	 */
	public ArrayList<TextMachInfo> weekConfList;
	/**
	 * Inner class holding a regex, a type tag and a weight. getRemideTime branches on the tags
	 * "noon", "day", "date" and "month"; "week" appears only in weekConfList.
	 */
	public class TextMachInfo{
		public String matchStr="";
		public String type="";
		// offset in seconds added to the parsed time (day of week for week entries)
		public long weight=0;
		TextMachInfo(String str,String m_type,long m_weight){
			matchStr = str;
			type = m_type;
			weight = m_weight;
		}
	}
	/**
	 * Scanned front to back by getRemideTime, stopping at the first pattern found.
	 */
	public ArrayList<TextMachInfo> matchConfList ;
	/**
	 * Returns epoch milliseconds for the first matching entry, or 0 when no pattern is found in
	 * the text. Each pattern is compiled again on every call. When several type checks could
	 * apply, only the one equal to the entry's type runs, and each assigns remindTime by adding
	 * weight*1000 to a getTime result.
	 */
	public long getRemideTime(String str){
		ArrayList<String> timeStrList=new ArrayList<String>();
		long remindTime = 0;
		for(TextMachInfo info:matchConfList){
			
			Pattern pattern = Pattern.compile(info.matchStr);
			Matcher matcher=pattern.matcher(str);
			// The break at the end of this block means only the first entry found contributes,
			// which is why list order decides how ambiguous text is read.
			if(matcher.find()){
				
				timeStrList.add(matcher.group(1));
				if(info.type.equals("noon")){
					// weekNum is the signed day distance to a weekday named anywhere in the text.
					// It is 0 both when none is named and when the named day is today. For
					// example, on a Wednesday, 周五下午3点 gives weekNum 2, so the result is
					// (43200+172800)*1000 plus today 03:00, which is Friday 15:00.
					int weekNum = getWeekTime(str);
					
					// groupCount counts the groups in the pattern, not those that took part in the
					// match. One group means the text carried only an hour, so the minute becomes
					// 0.
					if(matcher.groupCount()==1){
						if(weekNum == 0){
							remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), 0);
						}else{
							remindTime = (info.weight+weekNum*24*60*60)*1000 + getTime(Integer.parseInt(matcher.group(1)), 0);
						}
					}
					if(matcher.groupCount()==2){
						if(weekNum == 0){
							remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
						}else{
							remindTime = (info.weight+weekNum*24*60*60)*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
						}
						
					}
					
				}
				// No weekday shift applies here; the day offset comes entirely from the weight.
				if(info.type.equals("day")){
					if(matcher.groupCount()==1){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), 0);
					}
					if(matcher.groupCount()==2){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
					}
				}
				// Two groups mean day and hour with minute 0, and three groups add the minute.
				if(info.type.equals("date")){
					if(matcher.groupCount()==2){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) , 0);
					}
					if(matcher.groupCount()==3){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));	
					}
				}
				
				// Two groups occur only for the bare month-and-day entry, which then gets 00:00
				// before its 10-hour weight is added.
				if(info.type.equals("month")){
					if(matcher.groupCount()==2){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), 0,0);
					}
					if(matcher.groupCount()==3){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)),0);
						
					}
					if(matcher.groupCount()==4){
						remindTime = info.weight*1000 + getTime(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)),Integer.parseInt(matcher.group(4)));	
					}
				}
				break;
			}
		}
		
		return remindTime;
	}
	
	
	 /**
	  * Returns the weight of the first weekday entry found, minus today's weekday number. A
	  * negative value points to an earlier day of the current week; for example, on Sunday, 周一
	  * gives 2-8=-6.
	  */
	 public int getWeekTime(String str){
		int result = 0;
		
		for(TextMachInfo info:weekConfList){
		
			Pattern pattern = Pattern.compile(info.matchStr);
			Matcher matcher=pattern.matcher(str);
			if(matcher.find()){
				result = (int) (info.weight-getWeekDay());
				break;
			}
		}
		return result;
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Remapping Sunday to 8 makes
	 * Monday through Sunday run 2 to 8, the same scale as the weekConfList weights.
	 */
	private int getWeekDay(){
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		if(day == Calendar.SUNDAY){
			day = 8;
		}
		return day;
	}
	
	/**
	 * Takes a one-based month and subtracts one for Calendar's zero-based month field.
	 */
	private Long getTime(int y, int m, int d,int h, int mi){
		// set only replaces the fields it is given, so seconds and milliseconds carry over from
		// the current instant in every overload here.
		Calendar c = Calendar.getInstance();
		c.set(y, m-1, d, h, mi);
		return c.getTime().getTime();
	}
	/**
	 * Uses the current year with a one-based month.
	 */
	private Long getTime(int m, int d,int h, int mi){
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		c.set(y, m-1, d, h, mi);
		return c.getTime().getTime();
	}
	/**
	 * MONTH+1-1 leaves Calendar's zero-based month unchanged, so unlike the overloads with a month
	 * parameter, nothing is subtracted before set.
	 */
	private Long getTime(int d,int h, int mi){
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH)+1-1;
		c.set(y, m, d, h, mi);
		return c.getTime().getTime();
	}
	/**
	 * Uses today's date. Calendar is lenient by default, so out-of-range values roll over; for
	 * example, hour 24 becomes 00:00 of the next day.
	 */
	private Long getTime(int h, int mi){
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH)+1-1;
		int d = c.get(Calendar.DATE);
		c.set(y, m, d, h, mi);
		return c.getTime().getTime();
	}
	
}
