/*
 * Binds a text note row. Whether the note has a first picture decides the layout: with one, the
 * image shows, the description is limited to 2 lines and the divider view is hidden. Without one,
 * the image is hidden, the description gets 8 lines and the divider shows. The title view is
 * hidden when the title is empty.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

/**
 * item 文本内容UI
 */

public class NoteHolder extends BaseHolder {
    TextView tv_des;
    View mView;


    public NoteHolder(View itemView) {
        super(itemView);
        tv_des = (TextView) itemView.findViewById(R.id.tv_des);
        mView = itemView.findViewById(R.id.view);

    }


    @Override
    public void setDataToViewItem(BaseDataInfo note) {

        String createTime = CommUtils.formatDate(note.createTime, mContent.getResources().getString(R.string.year_month_day));
        final String picUrl = NoteWorker.getFirstPicPath(note);

        if (picUrl != null) {
            // Width and height scales 0.747 and 1.1 with padding 15 size the picture through
            // setLoadImageListener.
            float[] sc = {0.747f, 1.1f};
            setLoadImageListener(iv_image, picUrl, sc, 15);
            tv_des.setMaxLines(2);
            mView.setVisibility(View.GONE);

        } else {
            tv_des.setMaxLines(8);
            iv_image.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);

        }


        tv_date.setText(createTime);
        // An empty description is left blank when a picture is shown, and shows the no-data text
        // otherwise.
        if (note.dataDescribe.isEmpty()) {
            //有图片时不显示无内容提示
            if (picUrl != null) {
                tv_des.setText("");
            } else {

                tv_des.setText(" " + mContent.getResources().getString(R.string.item_no_data));
            }
        } else {
            tv_des.setText(note.dataDescribe);
        }

        // Visibility is set in both branches, so a recycled holder never keeps the previous row's
        // state.
        if (note.dataTitle.isEmpty()) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
        }
        tv_title.setText(note.dataTitle);
    }
}
