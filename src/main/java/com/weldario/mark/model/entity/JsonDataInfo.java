/*
 * Extends the note data with a theme id and a map of values drawn from theme-specific content.
 * Loading from a DbDataInfo lets the parent fill the note fields, then reads themeId from
 * metaInfo. It then calls a private parse method chosen by name from ntype, which unwraps nested
 * JSON in dataContent and stores the results in jsonDescription. For countdown themes it also
 * works out the days between today and the event's next occurrence.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.utils.CommUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/*
 * 主题资源数据对象
 */
public class JsonDataInfo extends NoteDataInfo {
    private static final long serialVersionUID = 1981406603404272153L;
    public String themeId;
    public HashMap<String, Object> jsonDescription;

    /**
     * Copies from another note and reads themeId but runs no content parsing, so jsonDescription
     * is left as it was.
     */
    public void init(NoteDataInfo noteinfo) {
        super.init(noteinfo);

        parseNoteDataMetaInfo(noteinfo.metaInfo);
    }

    public void init(DbDataInfo dbinfo) {
        super.init(dbinfo);

        parseNoteDataMetaInfo(metaInfo);

        // 按类型通过反射调用对应的 parse<类型>Content 方法
        if (ntype != null && !ntype.equals("") && !ntype.equals("note")) {
            try {
                String methodname = "parse" + ntype + "Content";
                Method method = getClass().getDeclaredMethod(methodname);
                method.setAccessible(true);
                method.invoke(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JsonDataInfo() {
        themeId = "";
        jsonDescription = new HashMap<>();
    }

    /**
     * Writes only themeId, the one key that parseNoteDataMetaInfo reads back.
     */
    public JSONObject buildNoteDataMetaInfo() {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject();

            jsonObj.put("themeId", themeId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jsonObj;
    }

    public void parseNoteDataMetaInfo(String jsonStr) {
        // Empty input returns at once; unparsable input is ignored silently and themeId keeps its
        // value.
        if (jsonStr.equals("")) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("themeId")) {
                themeId = jsonObj.getString("themeId");
            }
        } catch (Exception e) {
        }
    }

    private void parseCardThemeContent() {
        if (this.dataContent == null || this.dataContent.equals("")) {
            return;
        }
        try {
            // dataContent is JSON whose card entry holds another JSON text; the card text is that
            // inner object's value string.
            JSONObject jsonFirstObj = new JSONObject(this.dataContent);
            if (jsonFirstObj.has("yinji_templates_card_content")) {

                String cardContent = jsonFirstObj.getString("yinji_templates_card_content");
                JSONObject jsonSecondObj = new JSONObject(cardContent);
                String cardContent2 = jsonSecondObj.getString("value");

                jsonDescription.put("CardContent",cardContent2);
            }
        } catch (Exception e) {
        }
    }

    private void parseDiaryThemeContent() {
        // Unlike the card parser, nothing is taken unless dataDescribe is also non-empty; the
        // result goes under DiaryContent.
        if (this.dataDescribe == null || this.dataDescribe.equals("")){
            return;
        }
        if (this.dataContent == null || this.dataContent.equals("")) {
            return;
        }
        try {
            JSONObject jsonFirstObj = new JSONObject(this.dataContent);
            if (jsonFirstObj.has("yinji_templates_card_content")) {

                String cardContent = jsonFirstObj.getString("yinji_templates_card_content");
                JSONObject jsonSecondObj = new JSONObject(cardContent);
                String cardContent2 = jsonSecondObj.getString("value");

                jsonDescription.put("DiaryContent",cardContent2);
            }
        } catch (Exception e) {
        }
    }

    private void parseTodoThemeContent() {
        if (this.dataContent == null || this.dataContent.equals("")) {
            return;
        }
        try {
            JSONObject jsonFirstObj = new JSONObject(this.dataContent);
            if (jsonFirstObj.has("yinji_title")) {
                jsonDescription.put("TodoTitle",jsonFirstObj.getString("yinji_title"));
            }
            if (jsonFirstObj.has("yinji_templates_todo_content")) {
                String todoContent = jsonFirstObj.getString("yinji_templates_todo_content");
                JSONObject jsonSecondObj = new JSONObject(todoContent);
                String value = jsonSecondObj.getString("value");

                JSONObject jsonThirdObj = new JSONObject(value);
                Iterator<String> iterator = jsonThirdObj.keys();
                // 最多取前4项
                int itemCount = 0;
                int maxItems = 4;
                ArrayList<HashMap<String,Object>> result = new ArrayList<>();
                while(iterator.hasNext() && itemCount < maxItems){
                    itemCount++;
                    String key = iterator.next();
                    String keyValue = jsonThirdObj.getString(key);
                    JSONObject value4 = new JSONObject(keyValue);
                    HashMap<String,Object> hashMap = new HashMap<>();
                    hashMap.put("item_text", value4.getString("item_text"));
                    hashMap.put("item_done", value4.getString("item_done"));
                    result.add(hashMap);
                }
                jsonDescription.put("TodoContent",result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void parseCountDownThemeContent() {
        if (this.dataContent == null || this.dataContent.equals("")) {
            return;
        }
        try {
            JSONObject jsonFirstObj = new JSONObject(this.dataContent);
            if (jsonFirstObj.has("yinji_title")) {
                jsonDescription.put("countDownTitle",jsonFirstObj.getString("yinji_title"));
            }
            if (jsonFirstObj.has("yinji_event")) {
                String eventContent = jsonFirstObj.getString("yinji_event");
                JSONObject jsonSecondObj = new JSONObject(eventContent);
                String value = jsonSecondObj.getString("value");

                JSONObject jsonThirdObj = new JSONObject(value);
                if (jsonThirdObj.length() > 0) {
                    // Only the entry under key "0" is read; when the object is empty, no day count
                    // is computed.
                    JSONObject cdObj = new JSONObject(jsonThirdObj.getString("0"));
                    if (cdObj.has("date")) {
                        jsonDescription.put("countDownDate", cdObj.getString("date"));
                    }
                    if (cdObj.has("repeat")) {
                        jsonDescription.put("countDownRepeat", cdObj.getString("repeat"));
                    }
                    proccessCountDownDate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根据日期计算距离当前日期天数
    private void proccessCountDownDate() {
        // countDownTitle, countDownDate and countDownRepeat must all be present; a missing one
        // throws here, and the caller's catch ends parsing without a day count.
        String title = jsonDescription.get("countDownTitle").toString();
        String dateStr = jsonDescription.get("countDownDate").toString();
        String repeatStr = jsonDescription.get("countDownRepeat").toString();

        if (dateStr != null && !dateStr.equals("") && repeatStr != null && !repeatStr.equals("")) {
            long loddate = System.currentTimeMillis();
            Calendar today = Calendar.getInstance();
            // today is cut to midnight so that day differences do not depend on the current hour.
            today.setTimeInMillis(loddate);
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            Calendar editime = Calendar.getInstance();
            // The stored date is text in the year-month-day pattern shown, turned into
            // milliseconds by CommUtils.
            editime.setTimeInMillis(CommUtils.stringToTime(dateStr, "yyyy年MM月dd日"));

            Calendar targetday = Calendar.getInstance();
            // Blanking repeatStr sends future events to the default case, which counts down to the
            // event date itself.
            if (editime.getTimeInMillis() > today.getTimeInMillis()) {
                // 大于当前日期，设置为不重复
                repeatStr = "";
            }

            switch (repeatStr) {
                case "weekrepeat":
                    targetday.setTimeInMillis(loddate);
                    targetday.set(Calendar.HOUR_OF_DAY, 0);
                    targetday.set(Calendar.MINUTE, 0);
                    targetday.set(Calendar.SECOND, 0);
                    targetday.set(Calendar.MILLISECOND, 0);
                    // Moves to the event's weekday in the current week, and adds a week if that
                    // lies before today. For example, today Wednesday with a Monday event gives
                    // the following Monday, 5 days away.
                    targetday.set(Calendar.DAY_OF_WEEK, editime.get(Calendar.DAY_OF_WEEK));
                    if (today.getTimeInMillis() > targetday.getTimeInMillis()) {
                        targetday.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    break;
                case "monthrepeat":
                    targetday.setTimeInMillis(loddate);
                    // The same rule by month: with today the 20th and an event on the 5th, the
                    // target is the 5th of next month.
                    targetday.set(Calendar.DAY_OF_MONTH, editime.get(Calendar.DAY_OF_MONTH));
                    targetday.set(Calendar.HOUR_OF_DAY, 0);
                    targetday.set(Calendar.MINUTE, 0);
                    targetday.set(Calendar.SECOND, 0);
                    targetday.set(Calendar.MILLISECOND, 0);
                    if (today.getTimeInMillis() > targetday.getTimeInMillis()) {
                        targetday.set(Calendar.MONTH, targetday.get(Calendar.MONTH) + 1);
                    }
                    break;
                case "yearrepeat":
                    targetday.setTimeInMillis(loddate);
                    targetday.set(Calendar.MONTH, editime.get(Calendar.MONTH));
                    targetday.set(Calendar.DAY_OF_MONTH, editime.get(Calendar.DAY_OF_MONTH));
                    targetday.set(Calendar.HOUR_OF_DAY, 0);
                    targetday.set(Calendar.MINUTE, 0);
                    targetday.set(Calendar.SECOND, 0);
                    targetday.set(Calendar.MILLISECOND, 0);
                    // 29 February in a year without it rolls to 1 March and is not a target either.
                    if (today.getTimeInMillis() > targetday.getTimeInMillis()
                            || targetday.get(Calendar.DAY_OF_MONTH) != editime.get(Calendar.DAY_OF_MONTH)) {
                        // The loop steps one year at a time until the day of month survives, so a
                        // 29 February event waits for the next leap year. The time fields stay at
                        // midnight from the sets above.
                        int year = today.get(Calendar.YEAR) + 1;
                        targetday.set(year, editime.get(Calendar.MONTH), editime.get(Calendar.DAY_OF_MONTH));
                        while (targetday.get(Calendar.DAY_OF_MONTH) != editime.get(Calendar.DAY_OF_MONTH)) {
                            year++;
                            targetday.set(year, editime.get(Calendar.MONTH), editime.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                    break;
                default:
                    // With no repeat, the target is the event date at midnight, which may lie in
                    // the past.
                    targetday.setTimeInMillis(editime.getTimeInMillis());
                    targetday.set(Calendar.HOUR_OF_DAY, 0);
                    targetday.set(Calendar.MINUTE, 0);
                    targetday.set(Calendar.SECOND, 0);
                    targetday.set(Calendar.MILLISECOND, 0);
                    break;
            }
            long diff = targetday.getTimeInMillis() - today.getTimeInMillis();
            // Whole days, truncated toward zero: a target three days ahead gives 259200000 /
            // 86400000 = 3.
            long dayDiff = diff / 1000 / 60 / 60 / 24;
            // A past target shows the title in the "已经过去" phrase with the positive day count.
            // Today shows the fixed phrase with "今", and a future target wraps the title in the
            // "距…还有" phrase.
            if (dayDiff < 0) {
                jsonDescription.put("countDownTitle", ("**已经过去".replace("**", title)));
                jsonDescription.put("countDownDay", "" + dayDiff * -1);
            } else if (dayDiff == 0) {
                jsonDescription.put("countDownTitle", "发生在");
                jsonDescription.put("countDownDay", "今");
            } else {
                jsonDescription.put("countDownTitle", ("距**还有".replace("**", title)));
                jsonDescription.put("countDownDay", "" + dayDiff);
            }

            // countDownDate is overwritten with the target in milliseconds as text, so it no
            // longer holds the original date string.
            jsonDescription.put("countDownDate", "" + targetday.getTimeInMillis());
        }
    }

    private void parsePictureStoryThemeContent() {
    }
}
