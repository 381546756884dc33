/*
 * Base for main-screen fragments: the hooks are empty defaults that subclasses may override, and
 * one static connection is shared by all of them.
 */
package com.weldario.app.note.fragment;

import com.weldario.app.unit.connection.DataCheckConnectionNote;
import com.weldario.mark.common.base.BaseFragment;

public abstract class MainFragment extends BaseFragment {
    public static DataCheckConnectionNote dataConnection;

    protected void clearFragment() {
    }

    protected void setMoveDone() {
    }

    protected void setEditingTopUI(Boolean editing) {
    }

    protected void setOnRefreshListener(OnRefreshListener onListenter) {

    }

    protected void setOnRefreshMemoListener(OnRefreshMemoListener onListenter) {
    }

    /**
     * The two listener interfaces have the same method, so notes and memos can register separate
     * refresh callbacks.
     */
    public interface OnRefreshListener {
        public void onRefreshPullNotify();
    }

    public interface OnRefreshMemoListener {
        public void onRefreshPullNotify();
    }
}
