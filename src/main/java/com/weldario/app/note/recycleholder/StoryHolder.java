/*
 * Binds a story row using only the base views: the first picture, the title or a no-data
 * placeholder, and the creation date in the fixed pattern "yyyy.M.d".
 */
package com.weldario.app.note.recycleholder;

import android.view.View;

import com.weldario.app.note.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.worker.NoteWorker;

/**
 * item 故事内容UI
 */
public class StoryHolder extends BaseHolder {


    public StoryHolder(View itemView) {
        super(itemView);

    }


    @Override
    public void setDataToViewItem(BaseDataInfo note) {

        // The pattern is a fixed literal rather than a string resource like the other holders use.
        String createTime = CommUtils.paserTimeToYMD(note.createTime, "yyyy.M.d");
        String storyTitle = note.dataTitle;
        final String picUrl = NoteWorker.getFirstPicPath(note);

        float[] sc = {0.62f, 0.62f};
        // Called for every story, so setLoadImageListener always makes the image visible, with
        // scales 0.62 and 0.62 and padding 15.
        setLoadImageListener(iv_image, picUrl, sc, 15);

        if (storyTitle.isEmpty()) {
            tv_title.setText(mContent.getResources().getString(R.string.item_no_data));
        } else {
            tv_title.setText(storyTitle);
        }

        tv_date.setText(createTime);
    }
}
