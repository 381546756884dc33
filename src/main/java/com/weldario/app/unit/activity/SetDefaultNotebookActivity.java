/*
 * Lists the user's notebooks so that one can be chosen as the default. Each onResume fetches the
 * list through NotebookManager. On success, the callback posts message 201601 with the list to the
 * main handler, and processMainHandleMessage replaces mList and gives it to the adapter. Tapping
 * an item marks the notebook as the main one, raises the application's reload flag, shows a toast
 * and fetches the list again, so the marked default shows up. A failed fetch is ignored and the
 * previous list stays on screen.
 */
package com.weldario.app.unit.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.adapter.SetDefNotebookAdapter;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.manager.NotebookManager;

import java.util.ArrayList;

/**
 * 设置默认笔记本
 */

public class SetDefaultNotebookActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private RecyclerView rv_container;
    private RecyclerView.LayoutManager mLayoutManager;

    private ArrayList<NoteBookInfo> mList;

    private SetDefNotebookAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_set_def_notebook);

        // Vertical scrolling is turned off, so the RecyclerView never scrolls its rows by itself.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mAdapter = new SetDefNotebookAdapter(this);
        mList = new ArrayList<>();

        initView();
        initEvent();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.title_set_default_notebook);

        rv_container = (RecyclerView) findViewById(R.id.rv_container);
        rv_container.setHasFixedSize(true);
        rv_container.setLayoutManager(mLayoutManager);
        rv_container.setAdapter(mAdapter);
    }

    private void initEvent() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from other screens.
        initData();
    }

    private void initData() {
        NotebookManager.asyncGetNotebookListNew("", new ICallBack() {
            @Override
            public void onSuccess(Object... params) {
                // The result goes through the main handler instead of touching the views directly.
                // params[0] is expected to be an ArrayList of NoteBookInfo, because it is cast
                // that way when the message is handled.
                sendMainHandlerMessage(201601, params[0]);
            }

            @Override
            public void onFailed(Object... params) {

            }
        });
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case 201601:
                // The list is cleared first so that a repeated load replaces the rows instead of
                // adding them again.
                mList.clear();
                mList.addAll((ArrayList<NoteBookInfo>) msg.obj);
                setData();
                break;
        }
    }

    private void setData() {
        mAdapter.setAdapterData(mList);
        // The item listener is installed again after each load. It reads the tapped model
        // directly, so the position is not needed.
        mAdapter.setOnItemListener(new SetDefNotebookAdapter.ItemListener() {
            @Override
            public void OnItemClick(View view, final int position, final NoteBookInfo model) {
                // A static flag on the application object, set so that other code can see that
                // notebooks need loading again.
                YinjiApplication.should_load_note_book_again = true;
                NotebookManager.setMainNoteBook(model.dataId);
                ToastUtil.makeText(getApplicationContext(), R.string.set_success);
                initData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
