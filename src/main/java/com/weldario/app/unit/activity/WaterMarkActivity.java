/*
 * Screen that edits the watermark setting: an on/off switch, the watermark text, and a choice
 * between two styles shown in a two-column grid. onCreate loads the stored values from
 * SettingManager into the views, builds the style items from a JSON constant and marks the stored
 * style. Edits collect in the shared settingInfo object. Whether the watermark counts as on is
 * read from the visibility of ll_open_water_mark, which becomes visible on switching on only when
 * the tip dialog's close button is tapped. Both the back arrow and the hardware back key call
 * saveWaterMark, which persists settingInfo.
 */
package com.weldario.app.unit.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.adapter.WaterMarkAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.entity.WaterMarkModel;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.SettingInfo;
import com.weldario.mark.model.manager.SettingManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:水印设置
 */
public class WaterMarkActivity extends BaseActivity {

    private LinearLayout ll_open_water_mark;
    private EditText et_water_mark;
    private String waterMarkText;
    /**
     * Collects the edited style, status and text. Only saveWaterMark hands it to SettingManager,
     * so nothing is stored until the screen is left.
     */
    private SettingInfo settingInfo;
    private CheckBox cb_open_water_mark;
    private Dialog myDialog;
    private RecyclerView rv_water_mark;
    private WaterMarkAdapter waterMarkAdapter;
    private ArrayList<WaterMarkModel> modelArrayList;
    private SettingManager settingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes against the current theme.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_water_mark);
        settingInfo = new SettingInfo();
        settingManager = SettingManager.getInstance("");
        modelArrayList = new ArrayList<>();
        // initView must run first because initData writes into the views it looks up. initItemData
        // must fill modelArrayList before initRecycle gives it to the adapter.
        initView();
        initData();
        initItemData(WaterMarkModel.WATER_MARK_ITEM_JSON, modelArrayList);
        initRecycle();
    }

    private void initRecycle() {
        NoScrollLayoutManager layoutManager = new NoScrollLayoutManager(this, 2);
        waterMarkAdapter = new WaterMarkAdapter(this);
        waterMarkAdapter.setList(modelArrayList);
        rv_water_mark.setHasFixedSize(true);
        rv_water_mark.setLayoutManager(layoutManager);
        rv_water_mark.setAdapter(waterMarkAdapter);
        // Marks the stored style as selected. A stored value other than "1" or "2" selects nothing
        // and leaves settingInfo.waterMarkStyle untouched.
        String waterMarkStyle = settingManager.getWaterMarkStyle();
        clickWaterMarkItem(waterMarkStyle);
        waterMarkAdapter.setOnItemListener(new WaterMarkAdapter.ItemListener() {
            @Override
            public void onClick(View view, String tag) {
                clickWaterMarkItem(tag);
            }
        });
    }

    /**
     * Expects an object shaped like {"data":[{"tag":...,"icon":...}]}. A missing "data" key yields
     * no items, and a missing "tag" or "icon" leaves that field at its default. On a parse error
     * the items added so far are kept and a toast is shown.
     */
    private void initItemData(String json, ArrayList<WaterMarkModel> models) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("data")) {
                JSONArray jsonArray = object.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    WaterMarkModel model = new WaterMarkModel();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    if (jsonObject.has("tag")) {
                        model.tag = (String) jsonObject.get("tag");
                    }
                    if (jsonObject.has("icon")) {
                        model.icon = jsonObject.getInt("icon");
                    }
                    models.add(model);
                }
            }
        } catch (JSONException e) {
            ToastUtil.makeText(this, "json parse error");
        }
    }

    /**
     * Each handled tag both marks the adapter item and records the style; any other tag is
     * ignored.
     */
    private void clickWaterMarkItem(String tag) {
        switch (tag) {
            case "1":
                waterMarkAdapter.setSelectPosition("1");
                settingInfo.waterMarkStyle = "1";
                break;
            case "2":
                waterMarkAdapter.setSelectPosition("2");
                settingInfo.waterMarkStyle = "2";
                break;
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWaterMark();
                finish();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.open_water_mark_title));

        cb_open_water_mark = (CheckBox) findViewById(R.id.cb_open_water_mark);
        ll_open_water_mark = (LinearLayout) findViewById(R.id.ll_open_water_mark);
        et_water_mark = (EditText) findViewById(R.id.et_water_mark);
        rv_water_mark = (RecyclerView) findViewById(R.id.rv_water_mark);
    }

    private void initData() {
        waterMarkText = settingManager.getWaterMarkText();
        String waterMarkStatus = settingManager.getWaterMarkStatus();
        et_water_mark.setText(waterMarkText);
        // Puts the cursor after the loaded text.
        et_water_mark.setSelection(waterMarkText.length());
        // The listener is attached only after the checked state is restored, so restoring "1" does
        // not open the tip dialog.
        if ("1".equals(waterMarkStatus)) {
            cb_open_water_mark.setChecked(true);
            ll_open_water_mark.setVisibility(View.VISIBLE);
        }

        cb_open_water_mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The panel is not shown here. It becomes visible, and the status becomes "1",
                    // only once the dialog's close button is tapped.
                    showTipDialog();
                } else {
                    ll_open_water_mark.setVisibility(View.GONE);
                    settingInfo.waterMarkStatus = "0";
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves before the default handling, which finishes the activity for the back key.
            saveWaterMark();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTipDialog() {
        // Each call builds a new dialog. Because it cannot be cancelled by the back key or an
        // outside touch, tv_close is the only way to dismiss it.
        myDialog = new Dialog(this, R.style.sharedialog);
        View myView = LayoutInflater.from(this).inflate(R.layout.dialog_water_mark_tip, null);
        TextView tv_close = (TextView) myView.findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_open_water_mark.setVisibility(View.VISIBLE);
                settingInfo.waterMarkStatus = "1";
                dismissTipDialog();
            }
        });
        myDialog.setContentView(myView);
        myDialog.getWindow().setGravity(Gravity.CENTER);
        myDialog.show();
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissTipDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
            // Cleared so that a second call finds no dialog and does nothing.
            myDialog = null;
        }
    }

    private void saveWaterMark() {
        // The saved status follows the panel's visibility, not the checkbox. For example,
        // unchecking hides the panel and the save writes "0", while the text is saved in both
        // cases.
        if (ll_open_water_mark.getVisibility() == View.VISIBLE) {
            settingInfo.waterMarkText = et_water_mark.getText().toString();
            settingInfo.waterMarkStatus = "1";
            SettingManager.getInstance("").setWaterMarkSetting(settingInfo);
        } else {
            settingInfo.waterMarkText = et_water_mark.getText().toString();
            settingInfo.waterMarkStatus = "0";
            SettingManager.getInstance("").setWaterMarkSetting(settingInfo);
        }
    }

    /**
     * Two-column grid whose canScrollVertically returns false while isScrollEnabled is false, so
     * the style grid does not scroll. No code in this activity sets that field to true.
     */
    public class NoScrollLayoutManager extends GridLayoutManager {
        public NoScrollLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        private boolean isScrollEnabled = false;

        @Override
        public boolean canScrollVertically() {
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}
