/*
 * EditText used for each text item of the editor list. It takes the editor's current shared
 * typeface on creation and can report the length of its first line. Context-menu, editor-action
 * and drag activity is logged before being passed to the platform. It also offers a focus listener
 * that shows or hides its cursor and saves or restores a selection range kept in static fields of
 * ListViewAdapter.
 */
package com.weldario.mark.yinjieditor.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.weldario.mark.yinjieditor.content.EditTextContent;
import com.weldario.mark.yinjieditor.listview.ListViewAdapter;
import com.weldario.mark.yinjieditor.listview.ListViewManager;

/**
 * 单项EditText内容的Manager 统一进行编辑，方便获得相关信息。
 */
public class ItemEditText extends EditText {
    private int curOff;
    private int off;
    private boolean isSetting = true;
    private static final int ID_PASTE = android.R.id.paste;

    public ItemEditText(Context context) {
        super(context);
        init(context);
    }

    public ItemEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so each new item picks up ListViewManager's static typeface if
     * one is set; items created before it is set keep the default face.
     */
    private void init(Context context) {
        if (ListViewManager.currentFontTypeFace != null) {
            setTypeface(ListViewManager.currentFontTypeFace);
        }
    }

    /**
     * 返回到第一个换行符（含）为止的长度，没有换行符时返回整个长度
     */
    public int getMatchLenth(String pString) {
        // For "ab\ncd" indexOf gives 2, so the result is 3; for "abc" indexOf gives -1, the sum is
        // 0 and the full length 3 is used; an empty string yields 0.
        String input = pString;
        int fullMatchLength = 0;
        if ((fullMatchLength = input.indexOf("\n") + 1) == 0) {
            fullMatchLength = input.length();
        }
        return fullMatchLength;
    }


    /**
     * Only logs the menu id, with an extra line for paste, and then leaves the action to EditText.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == ID_PASTE) {
            Log.e("tag", "粘帖了");
        }
        Log.e("tag", "id:" + id);
        return super.onTextContextMenuItem(id);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        Log.e("tag", "AccessibilityEvent");
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public boolean showContextMenu() {
        return super.showContextMenu();
    }

    @Override
    public void onEditorAction(int actionCode) {
        Log.e("itemedittext", "actionCode:" + actionCode);
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        Log.e("itemedittext", "event:" + event.getAction());
        return super.onDragEvent(event);
    }

    @Override
    public void setOnDragListener(OnDragListener l) {
        Log.e("itemedittext", "OnDragListener:" + l);
        super.setOnDragListener(l);
    }

    /**
     * Inner class, so it must be created through an ItemEditText instance, and setCursorVisible
     * acts on that instance rather than on the view passed to onFocusChange.
     */
    public class ItemEditTextOnFocusChangeListener implements OnFocusChangeListener {

        /**
         * Room Content Manager
         */
        private EditTextContent content;

        public ItemEditTextOnFocusChangeListener(EditTextContent content) {
            this.content = content;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                setCursorVisible(true);
                int start = content.itemEditText.getSelectionStart();
                int end = content.itemEditText.getSelectionEnd();
                // A non-empty selection is copied into the static range only while the adapter is
                // not in its clicked state, so a click elsewhere keeps the last saved range.
                if (start != end && !content.getListviewAdapter().getClicked()) {
                    ListViewAdapter.mStart = start;
                    ListViewAdapter.mEnd = end;
                }
                Log.e("tag", "得到焦点,bu位置:::Start:" + start + ",End:" + end);
                // The length check keeps the restored end inside the current text, and the mStart
                // > -1 test skips restoring while the saved start is negative.
                if (content.getListviewAdapter() != null && content.getListviewAdapter().getClicked() && content.itemEditText.getText().length() >= ListViewAdapter.mEnd && ListViewAdapter.mStart > -1) {
                    // 恢复之前保存的选中范围
                    content.itemEditText.setSelection(ListViewAdapter.mStart, ListViewAdapter.mEnd);
                }

            } else {
                setCursorVisible(false);
                Log.e("tag", "失去焦点");
            }
        }
    }
}
