/*
 * Lazily created singleton that tells the English variant apart by comparing the application's
 * main action with a fixed action string. It picks the matching H5 base URL and formats VIP dates
 * for that variant only.
 */
package com.weldario.app.unit.compoment;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.utils.CommUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JudgementLanguages {
    private static JudgementLanguages mInstance;
    /**
     * Double-checked locking, so only the first calls can enter the synchronized block.
     */
    public static JudgementLanguages getInstance() {
        if (mInstance == null) {
            synchronized (JudgementLanguages.class) {
                if (mInstance == null)
                    mInstance = new JudgementLanguages();
            }
        }
        return mInstance;
    }
    private JudgementLanguages(){

    }
    public boolean isEnVersion(){
        if("com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction()))
            return true;
        return false;
    }

    public String getH5Base(){
        String url;
        if("com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction()))
            url = "https://m.usa.note.example/";
        else
            url = "https://m.note.example/";
        return url;
    }

    /**
     * Returns an empty string unless the English variant is running. Otherwise the "yyyy-MM-dd
     * HH:mm:ss" input is reformatted as day, English short month name and year, a comma, then
     * hours and minutes.
     */
    public static String getVIPDateFormat(String data){
        // The input is parsed with a 24-hour "HH" and the output uses a 24-hour "HH".
        long time = CommUtils.stringToTime(data,"yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("",Locale.ENGLISH);
        String language="";
        if("com.weldario.app.en.note.MAIN".equals(YinjiApplication.getmMainAction())) {
            format.applyPattern("d MMM yyyy , HH:mm");
            language = format.format(new Date(time));
        }
        return language;
    }
}
