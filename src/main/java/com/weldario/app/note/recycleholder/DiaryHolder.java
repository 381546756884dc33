/*
 * Binds a diary row. The date views are filled from createTime, and the background view gets a
 * fixed height derived from the screen width. For JsonDataInfo notes, the background image and
 * text colour come from a theme folder under ResourceManager.THEME_PATH chosen by ntype and
 * templateName, and the description comes from the DiaryContent key. When there is no content, the
 * description falls back to a picture hint, then a voice hint, then no-data text, in that order.
 * Other note types get only the dates and the height.
 */
package com.weldario.app.note.recycleholder;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.note.R;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.ScreenUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.NoteWorker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * item 图片内容UI
 */
public class DiaryHolder extends BaseHolder {

    TextView tv_week;
    TextView tv_day;
    ImageView iv_diary_bg;
    TextView tv_des;

    public DiaryHolder(View itemView) {
        super(itemView);

        tv_day = (TextView) itemView.findViewById(R.id.tv_day);
        tv_week = (TextView) itemView.findViewById(R.id.tv_week);
        tv_des = (TextView) itemView.findViewById(R.id.tv_des);
        iv_diary_bg = (ImageView) itemView.findViewById(R.id.iv_diary_bg);
    }

    @Override
    public void setDataToViewItem(BaseDataInfo note) {

        final String week = CommUtils.getWeekOfDate(note.createTime);
        // The "d" pattern gives the day of the month without a leading zero.
        final String day = CommUtils.formatDate(note.createTime, "d");
        final String month = CommUtils.formatDate(note.createTime, mContent.getResources().getString(R.string.year_month_time));

        tv_date.setText(month);
        tv_day.setText(day);
        tv_week.setText(week);

        ViewGroup.LayoutParams lp = iv_diary_bg.getLayoutParams();
        // Half the screen width minus 15dp, times 1.42. For example, a 1080px-wide screen where
        // dip2px returns 45 gives (540 − 45) × 1.42 = 702.9, which is cast to 702.
        float height = (ScreenUtils.getScreenWidth(CommUtils.getContext()) / 2 - ScreenUtils.dip2px(CommUtils.getContext(), 15.0f)) * 1.42f;
        lp.height = (int) height;
        iv_diary_bg.setLayoutParams(lp);
        String imgUrl = NoteWorker.getFirstPicPath(note);
        boolean isHaveVoice = isHaveVoice(note);
        if (note instanceof JsonDataInfo) {
            JsonDataInfo jNote = (JsonDataInfo) note;
            // The trailing separator lets the file names rendering.png and info.json be appended
            // directly.
            String jsonpath = ResourceManager.THEME_PATH + File.separator + jNote.ntype + File.separator + jNote.templateName + File.separator;
            String iconPath = jsonpath + "rendering.png";
            if (new File(iconPath).exists()) {
                setItemBgImage(iv_diary_bg, iconPath);
            } else {
                // Resource 0 clears the image, so a recycled row does not keep another theme's
                // background.
                iv_diary_bg.setImageResource(0);
            }
            int textColor;
            try {
                File jsonFile = new File(jsonpath + "info.json");
                // If info.json is missing or has no titlecolor, the four text views keep the
                // colours this holder had before.
                if (jsonFile.exists()) {
                    String jsonString = FileUtils.getJsonFromSD(jsonFile);
                    JSONObject jsonobject = new JSONObject(jsonString);
                    if (jsonobject.has("titlecolor")) {
                        String iconcolor = jsonobject.getString("titlecolor");
                        if (iconcolor == null || iconcolor.isEmpty()) {
                            //是否存在颜色，不存在 默认黑色
                            textColor = Color.parseColor("#2a3033");
                        } else {
                            //存在 解析颜色
                            textColor = Color.parseColor(iconcolor);
                        }
                        tv_des.setTextColor(textColor);
                        tv_day.setTextColor(textColor);
                        tv_week.setTextColor(textColor);
                        tv_date.setTextColor(textColor);
                    }
                }
            } catch (Exception e) {
                // A failure while reading the file, building the JSONObject or parsing the colour
                // is printed and skipped; the colours are set only after parsing succeeds.
                e.printStackTrace();
            }

            HashMap<String, Object> map = jNote.jsonDescription;
            if (map.containsKey("DiaryContent")) {
                String diaryContent = (String) map.get("DiaryContent");
                // &nbsp; becomes a space before trim, so content made only of such entities counts
                // as empty.
                diaryContent = diaryContent.replace("&nbsp;", " ").trim();
                if (diaryContent.isEmpty()) {
                    if (imgUrl != null) {
                        tv_des.setText(" " + mContent.getResources().getString(R.string.item_have_pic));
                    } else if (isHaveVoice) {
                        tv_des.setText(" " + mContent.getResources().getString(R.string.item_have_voice));
                    } else {
                        tv_des.setText(" " + mContent.getResources().getString(R.string.item_no_data));
                    }
                } else {
                    // HTML tags are removed after the entity replacement, then the text is cut to
                    // 140 characters; for example, 200 characters of text keep their first 140.
                    String diaryContentStr = CommUtils.deleteHTMLTag(diaryContent);
                    if (diaryContentStr.length() > 140) {
                        diaryContentStr = diaryContentStr.substring(0, 140);
                    }
                    if (imgUrl != null) {
                        // With a picture the hint comes first, then a newline, then the text, and
                        // there is no leading space, unlike the hint-only branches.
                        tv_des.setText("" + mContent.getResources().getString(R.string.item_have_pic) + "\n" + diaryContentStr);
                    } else {
                        tv_des.setText(diaryContentStr);
                    }
                }

            } else {
                // With no DiaryContent key the same fallback order applies: picture, then voice,
                // then no data.
                if (imgUrl != null) {
                    tv_des.setText(" " + mContent.getResources().getString(R.string.item_have_pic));
                } else if (isHaveVoice) {
                    tv_des.setText(" " + mContent.getResources().getString(R.string.item_have_voice));
                } else {
                    tv_des.setText(" " + mContent.getResources().getString(R.string.item_no_data));
                }
            }
        }
    }

    /**
     * Returns true only for a NoteDataInfo with at least one file whose type is "aac" or "mp3",
     * compared without regard to case; a null note or any other type returns false.
     */
    private boolean isHaveVoice(BaseDataInfo note) {
        if (note == null) return false;
        if (note instanceof NoteDataInfo) {
            NoteDataInfo nNote = (NoteDataInfo) note;
            if (nNote.filelist.size() != 0) {
                for (FileInfo file : nNote.filelist) {
                    if (file.filetype.equalsIgnoreCase("aac")
                            || file.filetype.equalsIgnoreCase("mp3")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
