/*
 * Binds a card-style row: the creation date, the first picture when there is one, and the
 * description or a no-data placeholder.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.app.unit.view.XCRoundRectImageView;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

public class CardHolder extends BaseHolder {
    /**
     * Shadows BaseHolder.iv_image; both refer to the view with id iv_image, and this one is typed
     * as the rounded image view used below.
     */
    XCRoundRectImageView iv_image;
    TextView tv_des;

    public CardHolder(View itemView) {
        super(itemView);
        tv_des = (TextView) itemView.findViewById(R.id.tv_des);
        iv_image = (XCRoundRectImageView) itemView.findViewById(R.id.iv_image);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo info) {
        String createTime = CommUtils.paserTimeToYMD(info.createTime, mContent.getResources().getString(R.string.year_month_day));
        tv_date.setText(createTime);
        String picUrl = NoteWorker.getFirstPicPath(info);
        if (picUrl != null) {
            float[] sc = {1.0f, 1.0f};
            // Scales 1.0 and 1.0 with padding 35 go into the height computation in
            // setLoadImageListener, which also makes the view visible again.
            setLoadImageListener(iv_image, picUrl, sc, 35);
        } else {
            // Hidden when there is no picture, so a recycled holder does not show the previous
            // row's image.
            iv_image.setVisibility(View.GONE);

        }

        // An empty description shows the item_no_data string instead.
        if (info.dataDescribe.isEmpty()) {
            tv_des.setText(mContent.getResources().getString(R.string.item_no_data));
        } else {
            tv_des.setText(info.dataDescribe);
        }
    }
}
