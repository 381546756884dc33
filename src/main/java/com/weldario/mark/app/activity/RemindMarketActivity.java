/*
 * Shows a list of reminder templates fetched from the network. If the fetch fails, it shows three
 * built-in templates parsed from embedded JSON instead. onCreate binds the views, wires the back
 * and custom-add buttons, then calls initData. initData parses the fallback list first and then
 * runs the fetch as a background task. The task reports back through sendMainHandlerMessage with
 * one of two codes, and processMainHandleMessage fills or refreshes the adapter, or reveals an
 * empty-content view. Returning from the add-reminder screen with a finish result also closes this
 * screen.
 */
package com.weldario.mark.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.weldario.mark.app.R;
import com.weldario.mark.app.adapter.RemindMarketAdapter;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindMarketInfo;
import com.weldario.mark.model.entity.RemindMarketList;
import com.weldario.mark.model.manager.NetManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提醒广场的页面
 */
public class RemindMarketActivity extends BaseActivity {

    //成功取到提醒广场中默认的几个模板
    private static final int SHOW_SQUARE_LIST = 2001;//sendMainHandlerMessage使用的int值
    //失败取到提醒广场中默认的几个模板
    private static final int SHOW_SQUARE_DEFAULT = 2002;

    private ListView lv_remind_list;
    private RelativeLayout remind_custom_add;
    private ImageView remind_back;
    /**
     * Holds the fetched list, or defaultList when the fetch returns null. It is written by the
     * background task and read only after the SHOW_SQUARE_LIST message arrives.
     */
    private RemindMarketList marketList;
    /**
     * Created on the first handled message and reused after that, so later messages swap its list
     * instead of re-attaching an adapter.
     */
    private RemindMarketAdapter marketAdapter;


    /**
     * Filled from defaultListJson before the fetch starts, so it is ready for both the null-result
     * path and the failure path.
     */
    private RemindMarketList defaultList;


    private ArrayList<DataInfo> list;
    /**
     * Null until the ViewStub is first inflated in showNoContentLayout.
     */
    private View no_content_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_market);
        lv_remind_list = (ListView) findViewById(R.id.lv_remind_list);
        remind_custom_add = (RelativeLayout) findViewById(R.id.remind_custom_add);
        remind_back = (ImageView) findViewById(R.id.iv_back);
        initEventListener();
        initData();
    }

    protected void initEventListener() {
        remind_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemindMarketActivity.this.finish();
            }
        });
        remind_custom_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so onActivityResult can close this screen once a custom
                // reminder has been added.
                Intent timeadd = new Intent(RemindMarketActivity.this,
                        RemindAddNewActivity.class);
                startActivityForResult(timeadd, RemindAddNewActivity.START);
            }
        });
    }

    /**
     * Three templates, each with a title, HTML content, a thumbnail path, a templateid and a
     * remind_info array. Each array element is handed to RemindMarketInfo.parseJSONObject.
     */
    private String defaultListJson = "[{\n" +
            "  \"title\": \"早起\",\n" +
            "  \"content\": \"<p>早起<br>\n一日之计在于晨，试试做个勤奋的“早起人”：<br>\n晨练，早餐，畅通的交通......<br>\n早起开启愉快又健康的一天!</p>\",\n" +
            "  \"thumbnail\": \"images/list_thumbnail.png\",\n" +
            "  \"templateid\": \"remind_get_up_early\",\n" +
            "  \"remind_info\": [\n" +
            "    {\n" +
            "      \"remindTime\": \"-3600\",\n" +
            "      \"remindFrequency\": 2,\n" +
            "      \"isAddSystemAlarm\": 0,\n" +
            "      \"remindDays\": [1,2,3,4,5]\n" +
            "    }\n" +
            "  ]\n" +
            "},\n" +
            "{\n" +
            "  \"title\": \"每天写日记\",\n" +
            "  \"content\":\"<p>写日记<br>\n听到一首动听的歌曲、做一道喜欢的菜、许久不见的朋友再相聚......<br>\n即便是再平淡琐屑的生活中也能发现细节之美，记录则让记忆封存，让回忆绵长。<br>\n今天也别忘了记日记哦。</p>\",\n" +
            "  \"thumbnail\": \"images/list_thumbnail.png\",\n" +
            "  \"templateid\": \"remind_write_diary\",\n" +
            "  \"remind_info\": [\n" +
            "    {\n" +
            "      \"isAddSystemAlarm\": 0,\n" +
            "      \"remindTime\": \"43200\",\n" +
            "      \"remindFrequency\": 1\n" +
            "    }\n" +
            "  ]\n" +
            "},\n" +
            "{\n" +
            "  \"title\": \"早睡\",\n" +
            "  \"content\":\"<p>早睡<br>\n养成早睡习惯，意想不到8好处：<br>\n养精蓄锐，头脑清醒，减缓压力，心态平和，养颜护肤，有益心脏，保持体型，远离疾病。<br>\n更多好处，先添加印记早睡提醒吧!\n</p>\",\n" +
            "  \"thumbnail\": \"images/list_thumbnail.png\",\n" +
            "  \"templateid\": \"remind_drink_water_sleep_early\",\n" +
            "  \"remind_info\": [\n" +
            "    {\n" +
            "      \"isAddSystemAlarm\": 0,\n" +
            "      \"remindTime\": \"52200\",\n" +
            "      \"remindFrequency\": 1\n" +
            "    }\n" +
            "  ]\n" +
            "}]";



    //准备网络获取不到数据时使用的默认数据，并从网络获取提醒广场列表
    private void initData(){
        defaultList = new RemindMarketList();
       // Any parse exception is only printed, and entries added before the failure are kept. So
       // defaultList can end up partial or empty without any error reaching the screen.
       try {
           JSONArray dataJson = new JSONArray(defaultListJson);
           for(int i=0;i<dataJson.length();i++) {
               RemindMarketInfo remindMarketInfo = new RemindMarketInfo();
               JSONObject jsonObject = dataJson.getJSONObject(i);
               remindMarketInfo.parseJSONObject(jsonObject);
               defaultList.remindMarketInfoList.add(remindMarketInfo);
           }
       }catch(Exception e){
           e.printStackTrace();
       }

        // The fetch runs through AsyncTaskUtils. A null result is replaced by defaultList, so
        // SHOW_SQUARE_LIST never sees a null marketList. An IOException sends SHOW_SQUARE_DEFAULT,
        // and other exception types are not caught here.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    marketList = NetManager.getRemindMarketList();
                    if(marketList==null){
                        marketList = defaultList;
                    }
                    sendMainHandlerMessage(SHOW_SQUARE_LIST,null);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendMainHandlerMessage(SHOW_SQUARE_DEFAULT,null);
                }
            }
        });
    }

    @Override
    public void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch(msg.what){
            case SHOW_SQUARE_LIST:
                // A null or empty template list shows the no-content view and leaves the adapter
                // untouched.
                if(marketList.remindMarketInfoList==null||marketList.remindMarketInfoList.size()<1){
                    showNoContentLayout();
                }else{
                    showNormal();
                    // The first message creates and attaches the adapter; later messages replace
                    // its list and call notifyDataSetChanged so the ListView redraws.
                    if(null==marketAdapter){
                        marketAdapter = new RemindMarketAdapter(marketList.remindMarketInfoList,this);
                        lv_remind_list.setAdapter(marketAdapter);
                    }else{
                        marketAdapter.setList(marketList.remindMarketInfoList);
                        marketAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // This failure path shows defaultList without checking whether it is empty, unlike the
            // SHOW_SQUARE_LIST branch.
            case SHOW_SQUARE_DEFAULT:
                showNormal();
                if(null==marketAdapter){
                    marketAdapter = new RemindMarketAdapter(defaultList.remindMarketInfoList,this);
                    lv_remind_list.setAdapter(marketAdapter);
                }else{
                    marketAdapter.setList(defaultList.remindMarketInfoList);
                    marketAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void showNormal(){
        // Before the stub has been inflated there is no view to hide, so nothing is done.
        if(no_content_layout!=null){
            no_content_layout.setVisibility(View.GONE);
        }
    }

    private void showNoContentLayout(){
        if(no_content_layout!=null){
            no_content_layout.setVisibility(View.VISIBLE);
        }else{
            // ViewStub.inflate replaces the stub in the layout and shows the inflated view. A
            // later findViewById on the stub id would no longer find a ViewStub, which is why the
            // inflated view is cached in no_content_layout.
            ViewStub stub = ((ViewStub)findViewById(R.id.no_content_layout));
            no_content_layout = stub.inflate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, and requestCode is checked inside each case. Either
        // matching pair closes this screen as well.
        switch (resultCode) {
            case RemindAddNewActivity.FINISH:
                if (requestCode == RemindAddNewActivity.START) {// 添加自定义提醒后返回
                    finish();
                }
                break;
            // The literal pair 502 and 503 is handled the same way as the FINISH and START pair.
            case 502:
                if (requestCode == 503) {
                    finish();
                }
                break;
        }
    }
}
