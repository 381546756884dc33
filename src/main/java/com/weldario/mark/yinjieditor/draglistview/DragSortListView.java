/*
 * Turns a ListView into a reorderable list. A long press records the row's position and dims its
 * view to half opacity. From then on, this view's onTouchEvent swallows every touch until the
 * finger lifts or the gesture is cancelled. On lift it finds the row under the finger, restores
 * the opacity and reports (from, to) to the DropListener when they differ. A plain tap stores the
 * clicked position in a ListViewAdapter and refreshes it. Size changes go to an optional listener,
 * and the ListViewManager is only stored for callers.
 */
package com.weldario.mark.yinjieditor.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weldario.mark.yinjieditor.listview.ListViewAdapter;
import com.weldario.mark.yinjieditor.listview.ListViewManager;

/**
 * A ListView whose rows can be moved: a long press picks a row up, and lifting the finger over
 * another row hands (from, to) to the DropListener. A tap on a picture row opens its tools.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface SizeChangeListener {
        void sizeChanged(int width, int height, int oldw, int oldh);
    }

    private DropListener dropListener;
    private SizeChangeListener sizeChangeListener;
    private ListViewManager listViewManager;
    private boolean dragEnabled = true;
    /**
     * Holds INVALID_POSITION whenever no drag is under way; the touch handler uses it to choose
     * between normal list handling and drag mode.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getAdapter() instanceof ListViewAdapter) {
                    ((ListViewAdapter) getAdapter()).setClickPosition(position);
                    ((ListViewAdapter) getAdapter()).notifyDataSetChanged();
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false lets the long press fall through to the list's default handling
                // instead of starting a drag.
                if (!dragEnabled) {
                    return false;
                }
                dragFrom = position;
                dragView = view;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    public void setListviewManager(ListViewManager manager) {
        listViewManager = manager;
    }

    public ListViewManager getListviewManager() {
        return listViewManager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            dragView.setAlpha(1f);
            // pointToPosition gives INVALID_POSITION above the first row, below the last row or
            // between rows. The next lines clamp a point above the top to row 0 and anything else
            // to the last row, so with 5 rows a lift below the list gives to = 4.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (to == INVALID_POSITION) {
                to = ev.getY() < 0 ? 0 : getCount() - 1;
            }
            // A cancel ends the drag without reporting a move, and dropping a row onto itself
            // reports nothing.
            if (action == MotionEvent.ACTION_UP && to != from && dropListener != null) {
                dropListener.drop(from, to);
            }
            // Hands the ListView a synthetic cancel so its own press and scroll tracking from the
            // long-press gesture is reset.
            super.onTouchEvent(MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0));
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.sizeChanged(w, h, oldw, oldh);
        }
    }
}
