/*
 * Wraps an AlertDialog around a custom layout with a title, a content text and two text buttons,
 * and passes button clicks to an optional listener. The constructor builds the dialog and binds
 * all views, so the text setters work before showDialog. Clicks do nothing while no listener is
 * set. The class is marked deprecated.
 */
package com.weldario.app.unit.compoment;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.unit.R;

@Deprecated
public class SampleDialog implements View.OnClickListener {
    private static final String TAG = SampleDialog.class.getSimpleName();
    private Context mContext;
    private View mParentView;
    private AlertDialog mDialogContainer;
    private TextView btn_positive, btn_negative, tv_sample_dialog_title, tv_sample_dialog_content;
    private DialogClickListener mDialogClickListener;

    public SampleDialog(Context context) {
        mContext = context;
        // create() builds the dialog without showing it. showDialog shows it later.
        mDialogContainer = new AlertDialog.Builder(mContext).create();
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mParentView = inflater.inflate(R.layout.dialog_sample_universal, null);
        btn_positive = (TextView) mParentView.findViewById(R.id.btn_positive);
        btn_negative = (TextView) mParentView.findViewById(R.id.btn_negative);
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);
        tv_sample_dialog_title = (TextView) mParentView.findViewById(R.id.tv_sample_dialog_title);
        tv_sample_dialog_content = (TextView) mParentView.findViewById(R.id.tv_sample_dialog_content);
        // The custom view must be set before the first show for the layout to be used.
        mDialogContainer.setView(mParentView);
    }

    public void setPositiveText(String positiveText) {
        btn_positive.setText(positiveText);
    }

    public void setNegativeText(String negativeText) {
        btn_negative.setText(negativeText);
    }

    public void setDialogTitle(String dialogTitle) {
        tv_sample_dialog_title.setText(dialogTitle);
    }

    public void setDialogContent(String dialogContent) {
        tv_sample_dialog_content.setText(dialogContent);
    }

    public void showDialog() {
        mDialogContainer.show();
    }

    public void dismissDialog() {
        // Guarded so calling dismiss on a dialog that is not showing is avoided.
        if (mDialogContainer.isShowing())
            mDialogContainer.dismiss();
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons and tells them apart by view id.
        int id = v.getId();
        if (id == R.id.btn_positive) {
            if (mDialogClickListener != null) {
                mDialogClickListener.positiveClick(v);
            }
        }
        if (id == R.id.btn_negative) {
            if (mDialogClickListener != null) {
                mDialogClickListener.negativeClick(v);
            }
        }
    }

    /**
     * Can be replaced or set to null at any time. The next click uses whatever listener is
     * current.
     */
    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }

    public interface DialogClickListener {
        void positiveClick(View v);

        void negativeClick(View v);
    }
}
