/*
 * Horizontal LinearLayout toolbar that, once inflated, finds its image buttons by id, makes itself
 * their click listener, and forwards each click to the matching YjToolbarListener method, passing
 * that button's id. Buttons missing from the layout are skipped, and the picture button is hidden
 * on devices without a camera. Clicks that arrive before a listener is set are dropped.
 */
package com.weldario.webeditor.toolbar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weldario.webeditor.R;

public class HorizontalYJToolbar extends LinearLayout implements ToolbarListener, View.OnClickListener {

    private YjToolbarListener mListener;

    /**
     * The shorter constructors chain to the three-argument form with a null attribute set and
     * style 0.
     */
    public HorizontalYJToolbar(Context context) {
        this(context, null);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalYJToolbar(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored; ids not in this chain are ignored as well.
        if (mListener != null) {
            int id = v.getId();
            if (id == R.id.iv_edit_pic_select) {
                mListener.showSelectPic(R.id.iv_edit_pic_select);
            } else if (id == R.id.iv_edit_record_select) {
                mListener.showSelectRecord(R.id.iv_edit_record_select);
            } else if (id == R.id.iv_edit_template_select) {
                mListener.showSelectTemplate(R.id.iv_edit_template_select);
            } else if (id == R.id.iv_edit_emoj_select) {
                mListener.showSelectEmoj(R.id.iv_edit_emoj_select);
            } else if (id == R.id.iv_edit_size_and_color_select) {
                mListener.showSelectSizeAndColor(R.id.iv_edit_size_and_color_select);
            } else if (id == R.id.iv_edit_board_select) {
                mListener.showBoardKey(R.id.iv_edit_board_select);
            }
        }
    }

    @Override
    public void setToolbarListener(YjToolbarListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Runs after the children are inflated, so findViewById can reach the buttons.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initImageButton(R.id.iv_edit_template_select);
        initImageButton(R.id.iv_edit_emoj_select);
        initImageButton(R.id.iv_edit_size_and_color_select);
        initImageButton(R.id.iv_edit_record_select);
        // The picture button gets a listener only when the device reports a camera; otherwise it
        // is set to GONE and takes no space.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            initImageButton(R.id.iv_edit_pic_select);
        } else {
            View camera = findViewById(R.id.iv_edit_pic_select);
            if (camera != null) {
                camera.setVisibility(GONE);

            }
        }

        initImageButton(R.id.iv_edit_board_select);
    }


    /**
     * Returns the button, or null when the id is not in the layout; the callers here ignore the
     * return value.
     */
    private ImageButton initImageButton(int resId) {
        ImageButton btn = (ImageButton) findViewById(resId);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        return btn;
    }
}
