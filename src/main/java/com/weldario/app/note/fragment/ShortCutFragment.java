/*
 * Shows the shortcut notes from NoteManager.getShortcutList in a two-column staggered grid that
 * supports dragging and deleting. Reordering or deleting writes the adapter's
 * mConvertedDataIdsList back through NoteManager.updateShortcut. Pull-to-refresh waits on a
 * background thread, then posts REFRESH_OK to the main handler, which stops the spinner and
 * reloads the list; it also notifies an optional OnRefreshListener. onResume reloads when either
 * application flag is set, and the MainFragment given through setFragment receives the editing
 * state and is cleared once no shortcuts remain.
 */
package com.weldario.app.note.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.note.R;
import com.weldario.app.note.activity.NoteViewFragmentActivity;
import com.weldario.app.note.adapter.MainShortCutAdapter;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.view.rvtouchhelper.SimpleItemTouchHelperCallback;
import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.NoteManager;

import java.util.ArrayList;

public class ShortCutFragment extends BaseFragment {

    /**
     * Message code passed from the refresh worker thread to processMainHandleMessage.
     */
    private static final int REFRESH_OK = 1113;
    private FragmentActivity mActivity;
    private RecyclerView main_recycler_view;
    /**
     * One list instance for the fragment's whole life: loadShortCutData clears and refills it, and
     * the positions reported by the adapter callbacks index into it.
     */
    private ArrayList<BaseDataInfo> dataInfos = new ArrayList<BaseDataInfo>();
    public MainShortCutAdapter mainShortCutAdapter;
    /**
     * Optional: when null, notifyMainChangeUI goes to the parent fragment instead, and emptying
     * the list does not clear anything.
     */
    private MainFragment mainFragment;
    private OnRefreshListener onRefreshListener;

    public SwipeRefreshLayout swipeRefreshLayout;

    public void setFragment(MainFragment f) {
        mainFragment = f;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shote_cut, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView finds swipeRefreshLayout, which initListener uses, and
        // initRecycler creates the adapter that loadShortCutData fills.
        initView(view);
        initRecycler();
        initListener();
        loadShortCutData();
    }

    private void initView(View view) {
        main_recycler_view = (RecyclerView) view.findViewById(R.id.main_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.deep_grey);
        // Returning true while a refresh runs consumes every touch, so the grid cannot be scrolled
        // or tapped until REFRESH_OK stops the spinner.
        main_recycler_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return swipeRefreshLayout.isRefreshing();
            }
        });
    }

    private void initRecycler() {

        mainShortCutAdapter = new MainShortCutAdapter(mActivity);
        main_recycler_view.setHasFixedSize(true);
        mainShortCutAdapter.setOnItemClickLitener(new MyItemListener());
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        main_recycler_view.setLayoutManager(layoutManager);
        main_recycler_view.setAdapter(mainShortCutAdapter);
        // 添加拖动Item帮助类
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mainShortCutAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(main_recycler_view);
    }

    private void showDeleteDialog(final int position) {
        new MaterialDialog.Builder(mActivity)
                .title(R.string.shortcut_frag_del_title)
                .content(R.string.shortcut_frag_del_content)
                .positiveText(R.string.shortcut_frag_del_confirm)
                .positiveColor(Color.RED)
                .negativeText(R.string.template_delete_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Removes the entry at the position captured when the dialog opened, hands
                        // the shortened list to the adapter, then saves the adapter's converted id
                        // list. When the last shortcut is removed, MainFragment is told to clear.
                        dataInfos.remove(position);
                        mainShortCutAdapter.setDataInfos(dataInfos);
                        NoteManager.updateShortcut(mainShortCutAdapter.mConvertedDataIdsList);
                        if (dataInfos.size() == 0 && mainFragment != null) {
                            mainFragment.clearFragment();
                        }
                    }
                })
                .show();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a background thread from AsyncTaskUtils; the 1.5-second sleep
                        // keeps the spinner up before REFRESH_OK is posted, and the listener is
                        // then called on this same background thread.
                        SystemClock.sleep(1500);
                        sendMainHandlerMessage(REFRESH_OK, null);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefreshShortCut();
                        }
                    }
                });
            }
        });
    }

    private void loadShortCutData() {
        // Clearing before addAll keeps repeated reloads from stacking duplicates; the adapter is
        // then handed the same list instance.
        if (dataInfos != null) {
            dataInfos.clear();
        }
        ArrayList<NoteDataInfo> shortcutList = NoteManager.getShortcutList();
        dataInfos.addAll(shortcutList);
        mainShortCutAdapter.setDataInfos(dataInfos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag triggers the same reload and is reset to false after use.
        if (YinjiApplication.should_load_short_cut_again) {
            loadShortCutData();
            YinjiApplication.should_load_short_cut_again = false;
        }
        if (YinjiApplication.should_load_note_again) {
            loadShortCutData();
            YinjiApplication.should_load_note_again = false;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case REFRESH_OK:
                // Runs on the main thread: stopping the spinner also lets touches reach the grid
                // again, then the list is reloaded from NoteManager.
                swipeRefreshLayout.setRefreshing(false);
                loadShortCutData();
                break;
        }
    }

    /**
     * Receives the adapter's click, delete, editing-state and reorder events; each position
     * indexes dataInfos.
     */
    class MyItemListener implements MainShortCutAdapter.OnItemLitener {
        @Override
        public void onItemClick(View view, int position) {

            // The viewer gets only the tapped note, as both "dataId" and a one-element "dataIds"
            // list.
            String dataId = dataInfos.get(position).dataId;
            ArrayList<String> dataIds = new ArrayList<String>();
            dataIds.add(dataId);
            Intent toNoteViewAct = new Intent(mActivity, NoteViewFragmentActivity.class);
            toNoteViewAct.putExtra("dataId", dataId);
            toNoteViewAct.putStringArrayListExtra("dataIds", dataIds);
            mActivity.startActivity(toNoteViewAct);
        }

        @Override
        public void onItemDelete(View view, int position) {
            showDeleteDialog(position);
        }

        @Override
        public void notifyMainChangeUI(boolean isEditing) {
            // If no MainFragment was set, or a refresh is in progress, the parent fragment is cast
            // to MainFragment and used instead.
            if (mainFragment == null || swipeRefreshLayout.isRefreshing()) {
                ((MainFragment) getParentFragment()).setEditingTopUI(isEditing);
            } else {
                mainFragment.setEditingTopUI(isEditing);
            }
        }

        @Override
        public void UpdateListRank() {
            CommLog.d("update shortcut list rank success");
            // Called after a drag reorder; the adapter's converted id list carries the new order
            // to NoteManager.
            NoteManager.updateShortcut(mainShortCutAdapter.mConvertedDataIdsList);
        }
    }

    /**
     * Implemented by the host to learn of a pull-to-refresh; onRefreshShortCut is called from the
     * background refresh thread.
     */
    public interface OnRefreshListener {
        public void onRefreshShortCut();
    }
}
