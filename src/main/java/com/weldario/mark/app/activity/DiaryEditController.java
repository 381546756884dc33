/*
 * Loads an existing diary for editing: the DataInfo comes from the launching intent's dataInfo
 * extra, and saving goes through NoteManager.editNote. Once the editor width is known,
 * setDataToView restores the tags and the stored full text. Each image placeholder gets an
 * ImageSpan decoded from its saved path and is recorded in mBitmaps, so saving can reuse the
 * bitmap.
 */
package com.weldario.mark.app.activity;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.weldario.app.unit.compoment.BitmapProcessor;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.NoteManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Des:编辑日记页面业务逻辑类
 */
public class DiaryEditController extends DiaryEditBaseController {

    public DiaryEditController(BaseActivity act) {
		super(act);
	}

	@Override
	public void submitInfo2NoteManager() {
		NoteManager.editNote(currentDataInfo);
    }

    @Override
    public void setCurrentDataInfo() {
        currentDataInfo = (DataInfo) activity.getIntent().getSerializableExtra("dataInfo");
    }

    @Override
    protected void setDataToView() {
        activity.tv_tagView.setTagNames(currentDataInfo.dataTags);
        String dataContent = currentDataInfo.fullContent;
        SpannableString ss = new SpannableString(dataContent);

        //获取多媒体占位符
        Pattern p = Pattern.compile("(<attach type=\"image\".*?/>)");
        Matcher m = p.matcher(dataContent);

        //第几个图片资源的索引
        int i = 0;

        //循环获取图片资源
        Bitmap bitmap;
        // The i-th placeholder is paired with the i-th saved attachment, so i advances even when
        // decoding fails, which keeps that pairing.
        while (m.find()) {
            String path;

            // If the saved list has fewer entries than there are placeholders, the lookup throws
            // and the path is parsed from the placeholder text between path= and the first />.
            try {
                //获取图片的静态所在路径
                path = currentDataInfo.metaDataNoteInfos.get(i).path;
            } catch (Exception e) {
                path = m.group().substring(m.group().indexOf("path=") + 5, m.group().indexOf("/>"));
            }

            // A decode that throws leaves that placeholder as plain text with no image.
            try {
                bitmap = BitmapProcessor.decodeSampledBitmapFromPath(path, activity.imageView_width, 0);
            } catch (Exception e) {
                e.printStackTrace();
                i++;
                continue;
            }

            BitmapInfo binfo = new BitmapInfo();
            binfo.bitmap = bitmap;
            binfo.path = path;

            mBitmaps.put(m.group(), binfo);

            ImageSpan span = new ImageSpan(activity, bitmap);
            ss.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i++;
        }

        activity.et_diary_container.setText(ss);
        // Two trailing newlines leave room to type below a final image; text that already ends in
        // a newline is left as it is.
        if (!dataContent.endsWith("\n")) {
            activity.et_diary_container.append("\n\n");
        }

        //重定位光标
        Editable eText = activity.et_diary_container.getText();
        Selection.setSelection(eText, eText.length());
    }
}
