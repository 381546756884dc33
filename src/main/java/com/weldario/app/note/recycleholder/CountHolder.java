/*
 * Binds a countdown row. The creation date and the optional first picture are handled as in the
 * other holders. The countdown title, day count and target date come from the countDownTitle,
 * countDownDay and countDownDate keys of JsonDataInfo.jsonDescription. For other BaseDataInfo
 * types those three views keep whatever text they had.
 */
package com.weldario.app.note.recycleholder;

import android.view.View;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

import java.util.HashMap;

/**
 * item 倒计时图片内容UI
 */
public class CountHolder extends BaseHolder {

    TextView tv_day;
    TextView tv_create_date;

    public CountHolder(View itemView) {
        super(itemView);

        tv_day = (TextView) itemView.findViewById(R.id.tv_day);
        tv_create_date = (TextView) itemView.findViewById(R.id.tv_create_date);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo note) {

        final String createTime = CommUtils.formatDate(note.createTime, mContent.getResources().getString(R.string.year_month_day));
        String picUrl = NoteWorker.getFirstPicPath(note);

        if (picUrl != null) {
            // Scales 1.48 and 1.48 with padding 15 size the picture through setLoadImageListener.
            float[] sc = {1.48f, 1.48f};
            setLoadImageListener(iv_image, picUrl, sc, 15);
        } else {
            iv_image.setVisibility(View.GONE);

        }

        // The formatted creation date is inserted into the create_to_time format string.
        tv_create_date.setText(mContent.getResources().getString(R.string.create_to_time, createTime));

        if (note instanceof JsonDataInfo) {
            JsonDataInfo jNote = (JsonDataInfo) note;
            HashMap<String, Object> map = jNote.jsonDescription;
            // Each field is set only when its key is present. Fields are cleared first so a
            // missing key leaves them empty for this recycled holder.
            tv_title.setText("");
            tv_day.setText("");
            tv_date.setText("");
            if (map.containsKey("countDownTitle")) {
                String Title = (String) map.get("countDownTitle");
                tv_title.setText(Title);
            }
            if (map.containsKey("countDownDay")) {
                String Day = (String) map.get("countDownDay");
                tv_day.setText(Day + "");
            }
            if (map.containsKey("countDownDate")) {
                String countDownDate = (String) map.get("countDownDate");
                // countDownDate is stored as a numeric string, parsed to a long, formatted with
                // the same year_month_day pattern as createTime and then inserted into
                // target_to_day.
                String targetDate = CommUtils.formatDate(Long.parseLong(countDownDate), mContent.getResources().getString(R.string.year_month_day));
                tv_date.setText(mContent.getResources().getString(R.string.target_to_day, targetDate));
            }
        }
    }
}
