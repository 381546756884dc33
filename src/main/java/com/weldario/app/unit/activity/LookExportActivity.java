/*
 * Shows an exported diary file in a DiaryViewer and labels the screen with an export location
 * built from the current user's id. The file comes from the "path" intent extra and is loaded as a
 * file URL. The back key first walks back through the viewer's history and only then falls through
 * to the default handling.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.app.unit.view.DiaryViewer;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.manager.UserManager;

import java.util.ArrayList;

public class LookExportActivity extends BaseActivity {

    private DiaryViewer diaryViewer;
    private String exportTemplatePath = "";
    private TextView export_path;

    ArrayList<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_look_export);

        initView();
        initData();
    }


    private void initView() {
        exportTemplatePath = getIntent().getStringExtra("path");
        diaryViewer = (DiaryViewer) findViewById(R.id.diary_export_container);
        export_path = (TextView) findViewById(R.id.export_path);
        String loginname = UserManager.getInstance().getUserInfo().loginname;
        String userid = UserManager.getInstance().getUserInfo().userid;
        // The account_dialog_export_path format string is filled with the user id.
        String path = getString(R.string.account_dialog_export_path, userid);
        export_path.setText(path);
    }



    private void initData() {
        // A missing or empty path leaves the viewer without content.
        if (exportTemplatePath == null || exportTemplatePath.isEmpty()) return;
        diaryViewer.loadUrl("file://" + exportTemplatePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the viewer has history, back steps within it and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && diaryViewer.canGoBack()) {
            diaryViewer.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
