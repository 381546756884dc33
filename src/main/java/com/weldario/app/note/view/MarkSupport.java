/*
 * Links text selection in a WebView page to a native popup menu. Page scripts call two objects
 * registered on the WebView: the show callback keeps the raw selection JSON, parses it on the UI
 * thread, converts its coordinates from dp to pixels and places the popup centred on the
 * selection, with a placement chosen by whether the selection is already highlighted. The hide
 * callback dismisses the popup. Afterwards getResultJson and getmJsonStringId read that same
 * stored JSON to build the reply for the chosen action.
 */
package com.weldario.app.note.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.MarkMenuInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView内容操作相关.
 */
public class MarkSupport {
    public static final String  HIGHTLIGHT = "highlight";//高亮
    public static final String  COMMENT = "comment"; //评论
    /**
     * Set directly by the script callbacks on the bridge thread, before the UI-thread work they
     * post has run.
     */
    public boolean isShowMenu = false;
    /**
     * These coordinates are stored in pixels after conversion and are read by show and show2 when
     * they place the popup.
     */
    private int x1;//菜单的位置坐标x1
    private int y1;//菜单的位置坐标y1
    private int x2;//菜单的位置坐标x2
    //选中内容后显示的菜单
    private BtPopWindowLikeNum popWindow;
    private WebView mWebView;
    private FragmentActivity mContext;
    /**
     * Raw JSON from the latest show callback; both JSON helpers parse it, so they only ever
     * reflect the most recent selection.
     */
    private String mJsonString = "";
    /**
     * Set to 1 when the selection was already highlighted and to 0 otherwise; show2 reads it.
     */
    private int tag;
    private Gson gson;

    public MarkSupport(WebView webView, BtPopWindowLikeNum btPopWindow, FragmentActivity context){
        mWebView = webView;
        popWindow = btPopWindow;
        mContext = context;
        gson= new Gson();
        init();
    }

    private void init(){
        // Page scripts reach these objects by the names given here, and objects added this way are
        // exposed to pages loaded afterwards.
        mWebView.addJavascriptInterface(new ShowContentMenu(), "ShowContentMenu");
        mWebView.addJavascriptInterface(new HideContentMenu(), "HideContentMenu");
    }

    /**
     *
     * 显示菜单.
     */
    private void showPopuWindow(float x1, float y1, float x2, float y2, int tag) {
        // Dismissing first lets a new selection reposition a popup that is already showing.
        popWindow.dismiss();
        this.x1 = (int) getDensityDependentValue(x1,mContext);
        this.y1 = (int)getDensityDependentValue(y1, mContext);
        this.x2 = (int)getDensityDependentValue(x2, mContext);
        this.tag = tag;
        if(tag == 1){//区分高亮和非高亮菜单显示位置
            show();
        }else{
            show2();
        }
    }
    /**
     * The x offset centres the popup on the midpoint of x1 and x2: with x1 = 100, x2 = 300 and a
     * popup 200 wide, it lands at 200 - 100 = 100. The y offset is y1 moved down by the popup's
     * height.
     */
    public void show(){
        //计算偏移量之后在显示菜单
        popWindow.showAtLocation(mWebView, Gravity.NO_GRAVITY,
                (this.x1 + this.x2)/2 - popWindow.getWidth(mWebView.getWidth(),mWebView.getHeight()) / 2,
                y1 + popWindow.getHeight(mWebView.getWidth(),mWebView.getHeight()));
    }
    /**
     * Uses the same placement as show but subtracts the WebView's vertical scroll. Because it is
     * public, it returns early when tag is 1, the value set for an already-highlighted selection.
     */
    public void show2(){
        if(tag == 1){
            return;
        }
        //计算偏移量之后在显示菜单
        //改变popuWindow的位置，-mWebView.getScrollY()减去scrollview的偏移量
        popWindow.showAtLocation(mWebView, Gravity.NO_GRAVITY,
                (this.x1 + this.x2)/2 - popWindow.getWidth(mWebView.getWidth(),mWebView.getHeight())/ 2,
                y1-mWebView.getScrollY() + popWindow.getHeight(mWebView.getWidth(),mWebView.getHeight()) );
    }
    /**
     * 隐藏菜单popuWindow.
     */
    public void hidePopuWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    /**
     * 将dp值转换为px值
     */
    private float getDensityDependentValue(final float dpValue, final Context context) {
        Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi, a value of 10 becomes 10 * 3
        // = 30.
        return dpValue * ( displayMetrics.densityDpi / 160f);
    }

    /**
     * 将px值转换为dp值
     */
    private float getDensityIndependentValue(final float pxValue, final Context context) {
        Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Inverse of the conversion above: at 480 dpi, 30 becomes 10.
        return pxValue / ( displayMetrics.densityDpi / 160f);
    }

    /**
     * 显示菜单，js回调
     */
    public class ShowContentMenu {
        @JavascriptInterface
        public void showContentMenu(final String resultstr) {
            isShowMenu = true;
            mJsonString = resultstr;
            // Bridge methods are called off the UI thread, so the parsing and all popup work are
            // posted to it.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MarkMenuInfo info = gson.fromJson(resultstr, MarkMenuInfo.class);
                    // A highlight value of "1" turns the highlight label off and uses tag 1; any
                    // other value turns it on and uses tag 0.
                    if (info.highlight.equals("1")) {//已经是高亮
                        popWindow.setLightText(false);
                        showPopuWindow(info.x1, info.y1, info.x2, info.y2, 1);
                    } else {
                        popWindow.setLightText(true);
                        showPopuWindow(info.x1, info.y1, info.x2, info.y2, 0);
                    }
                    CommLog.e("x1",info.x1+"");
                    CommLog.e("y1---------",info.y1+"");
                    CommLog.e("x2",info.x2+"");
                    CommLog.e("y2---------",info.y2+"");
                }
            });
        }
    }

    /**
     * 隐藏菜单，js回调
     */
    public class HideContentMenu {
        @JavascriptInterface
        public void hideContentMenu() {
            isShowMenu = false;
            // Dismissal touches the popup, so it also runs on the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hidePopuWindow();
                }
            });
        }
    }

    /**
     * 返回Json字符串.
     *
     * @param event 需要返回的事件
     * @return Json字符串
     */
    public String getResultJson(String event) {
        String result="";
        try {
            // If the stored string does not parse, the exception is printed and the empty result
            // is returned.
            JSONObject jsonObject = new JSONObject(mJsonString);
            // Only the two known events add an "event" key; any other value returns the selection
            // JSON unchanged.
            if(event.equals(HIGHTLIGHT)) {
                jsonObject.put("event", HIGHTLIGHT);
            }else if(event.equals(COMMENT)) {
                jsonObject.put("event", COMMENT);
            }
            result=jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 返回id.
     *
     * @return mJsonString的id
     */
    public String getmJsonStringId() {
        String id="";
        try {
            JSONObject jsonObject = new JSONObject(mJsonString);
            // A missing id key, or JSON that fails to parse, leaves the empty string as the
            // result.
            if(jsonObject.has("id")){
                id=jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }
}
