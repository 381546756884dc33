/*
 * Binds the main note list. Position 0 is a tools row with album and new-note buttons, and each
 * later position p shows dataInfo entry p-1 as either a text note row or a big picture row, chosen
 * by that entry's dataCategory. setDataInfo hands in the lists and refreshes, getItemViewType
 * picks the row kind, and getView inflates or reuses a holder and fills it; both data row kinds
 * fill their shared date header through adaptPicHeadByCreateTime. Taps open a reminder screen or a
 * paging detail screen, handing the entry and the whole list over through Storage's static fields.
 * Long presses go to longPressDel, which deletes the note and edits dataInfo in place. The adapter
 * must be built with a MainActivity, since it calls that activity's startActivityForResult,
 * startDataActivity, freshRemindbarVp and mainHandler.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.DiaryViewWithViewPagerActivity;
import com.weldario.mark.app.activity.MainActivity;
import com.weldario.mark.app.activity.RemindInfoNewActivity;
import com.weldario.mark.app.activity.YJEditActivity;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.common.base.BaseMarkAdapter;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.BitmapUtils;
import com.weldario.mark.common.utils.ChineseDateUtil;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.LocalLogManager;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.PhotoInfo;
import com.weldario.mark.model.manager.NoteManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MainListAdapter extends BaseMarkAdapter {
    private Context context;
    private SparseArray<View> sparseArray;
    private ArrayList<DataInfo> dataInfo;
    private ArrayList<PhotoInfo> photoInfo;
    /**
     * Row kinds returned by getItemViewType; for the list's view recycling they must stay in the
     * range 0 to TYPE_COUNT-1.
     */
    private final int TYPE_DIARY = 0;
    private final int TYPE_BIG_PIC = 1;
    private final int TYPE_SM_PIC = 2;
    private final int TYPE_COUNT = 3;
    /**
     * The same object as context, cast once so the activity's own methods and mainHandler can be
     * reached.
     */
    private MainActivity activity;

    public MainListAdapter(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
        // Throws ClassCastException if the context is not a MainActivity.
        activity = (MainActivity) context;
    }

    /**
     * Keeps references to the passed lists, so removals in longPressDel act on the caller's list
     * as well.
     */
    public void setDataInfo(ArrayList<DataInfo> dataInfo, ArrayList<PhotoInfo> photoInfos) {
        photoInfo = photoInfos;
        this.dataInfo = dataInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one row for the tools row at position 0. With no data set yet the list has no rows
        // at all, not even the tools row, while an empty list still shows that one row.
        return dataInfo != null ? dataInfo.size() + 1 : 0;

    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not a DataInfo; getView reads dataInfo directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        //0是日记，1是日记的大图片，2是日记的小图片
        int type = -1;
        // Position 0 is always the tools row. For position 5 the category of dataInfo.get(4)
        // decides: "1001" gives the diary row and "1003" the big picture row. Any other category
        // keeps -1, and with no data every position gets -1.
        if (dataInfo != null) {
            if (position == 0) {
                //第一格
                type = TYPE_SM_PIC;
            } else {
                // Reads dataCategory without a null check, so each entry needs a category.
                String catetory = dataInfo.get(position - 1).dataCategory;
                if (catetory.equals("1001"))
                    type = TYPE_DIARY;
                else if (catetory.equals("1003"))
                    type = TYPE_BIG_PIC;
            }
        }
        return type;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommLog.d("con", position + "");
        int type = getItemViewType(position);
        ViewHolderDiary holderDiary = null;
        ViewHolderBigPic holderBigPic = null;
        ViewHolderSMPic holderSMPic = null;
        // A new view is inflated for the row kind, and its child views are looked up once and
        // stored in the tag holder.
        if (convertView == null) {
            switch (type) {
                case TYPE_DIARY:
                    holderDiary = new ViewHolderDiary();
                    convertView = mInflater.inflate(R.layout.item_diary_list, null);
                    holderDiary.is_act = (ImageView) convertView.findViewById(R.id.is_act);

                    holderDiary.tv_item_year_nongli = (TextView) convertView.findViewById(R.id.tv_item_year_nongli);
                    holderDiary.tv_item_week_time = (TextView) convertView.findViewById(R.id.tv_item_week_time);
                    holderDiary.tv_item_date = (TextView) convertView.findViewById(R.id.tv_item_date);
                    holderDiary.tv_diary_content = (TextView) convertView.findViewById(R.id.tv_diary_content);
                    holderDiary.iv_diary_pic = (ImageView) convertView.findViewById(R.id.iv_diary_pic);
                    holderDiary.tv_item_from = (TextView) convertView.findViewById(R.id.tv_item_from);
                    convertView.setTag(holderDiary);
                    break;
                case TYPE_BIG_PIC:
                    holderBigPic = new ViewHolderBigPic();
                    convertView = mInflater.inflate(R.layout.item_diary_pic, null);
                    holderBigPic.tv_item_year_nongli = (TextView) convertView.findViewById(R.id.tv_item_year_nongli);
                    holderBigPic.tv_item_week_time = (TextView) convertView.findViewById(R.id.tv_item_week_time);
                    holderBigPic.tv_item_date = (TextView) convertView.findViewById(R.id.tv_item_date);
                    holderBigPic.iv_main_list_pic_big = (ImageView) convertView.findViewById(R.id.iv_main_list_pic_big);
                    holderBigPic.tv_bottom_text = (TextView) convertView.findViewById(R.id.tv_bottom_text);
                    convertView.setTag(holderBigPic);
                    break;
                case TYPE_SM_PIC:
                    holderSMPic = new ViewHolderSMPic();
                    convertView = mInflater.inflate(R.layout.main_tools_item, null);
                    holderSMPic.main_album = (ImageView) convertView.findViewById(R.id.main_album);
                    holderSMPic.main_diary = (ImageView) convertView.findViewById(R.id.main_diary);
                    convertView.setTag(holderSMPic);
                    break;

            }
        } else {
            // On reuse, the holder class of the recycled view sets type, so the binding below
            // follows the view that was handed back rather than the category at this position.
            Object obj = convertView.getTag();
            if (obj instanceof ViewHolderBigPic)
                type = TYPE_BIG_PIC;
            if (obj instanceof ViewHolderDiary)
                type = TYPE_DIARY;
            if (obj instanceof ViewHolderSMPic)
                type = TYPE_SM_PIC;
            switch (type) {
                case TYPE_BIG_PIC:
                    holderBigPic = (ViewHolderBigPic) obj;
                    break;
                case TYPE_DIARY:
                    holderDiary = (ViewHolderDiary) obj;
                    break;
                case TYPE_SM_PIC:
                    holderSMPic = (ViewHolderSMPic) obj;
                    break;
            }
        }
        switch (type) {
            case TYPE_DIARY:
                // Subtracts one from the adapter position because of the tools row.
                final DataInfo info = dataInfo.get(position - 1);
                // A nonzero remindTime marks a reminder note. isAddSystemAlarm 0 shows the
                // activated icon, -1 shows the normal one, and any other value leaves the icon as
                // the bound view had it.
                if (info.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
                    if (info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == 0) {
                        holderDiary.is_act.setVisibility(View.VISIBLE);
                        holderDiary.is_act.setImageResource(R.mipmap.btn_add_remind_activation);
                    }
                    if (info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm == -1) {
                        holderDiary.is_act.setVisibility(View.VISIBLE);
                        holderDiary.is_act.setImageResource(R.mipmap.btn_add_remind_normal);
                    }
                } else {
                    holderDiary.is_act.setVisibility(View.GONE);
                }

                if (info.metaDataNewNoteInfo.filelist.size() != 0) {
                    for (FileInfo fileInfo : info.metaDataNewNoteInfo.filelist) {
                        if (fileInfo.filetype.equals("png") || fileInfo.filetype.equals("jpg") || fileInfo.filetype.equals("jpeg")) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            // 只读取图片尺寸，不加载图片
                            BitmapFactory.decodeFile(fileInfo.filepath + File.separator + fileInfo.filename, opts);
                            // A file that cannot be decoded leaves outWidth and outHeight at -1,
                            // so it counts as small.
                            if (opts.outWidth > 151 || opts.outHeight > 96) {
                                holderDiary.iv_diary_pic.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage("file://" + fileInfo.filepath + File.separator + fileInfo.filename, holderDiary.iv_diary_pic, AppApplication.getInstance().getOptions());
                                break;
                            } else {
                                holderDiary.iv_diary_pic.setVisibility(View.GONE);
                            }
                        } else {
                            holderDiary.iv_diary_pic.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holderDiary.iv_diary_pic.setVisibility(View.GONE);
                }
                final ViewHolderCommon common = holderDiary;


                // from 发送方
                // 1.判断是否有，有且不是本用户：显示，没有或者是本用户：隐藏。
                if (info.fromFriendList != null && info.fromFriendList.size() > 0) {
                    String myEmail = UserManager.getInstance().getUserInfo().email;
                    if (myEmail != null && !myEmail.isEmpty()) {
                        // Each entry overwrites the visibility, so the last one decides: for the
                        // list [someone else, me] the label is hidden, and for [me, someone else]
                        // it is shown.
                        for (String from : info.fromFriendList) {
                            // Entries equal to the user's email, or matched by isDidUserEmail,
                            // count as the user's own.
                            if (from == null || myEmail.equals(from) || UserManager.getInstance().isDidUserEmail(from)) {
                                holderDiary.tv_item_from.setVisibility(View.GONE);
                            } else {
                                // 不是自己的email，就显示出来。
                                holderDiary.tv_item_from.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        holderDiary.tv_item_from.setVisibility(View.GONE);
                    }
                } else {
                    holderDiary.tv_item_from.setVisibility(View.GONE);
                }

                holderDiary.tv_diary_content.setText(info.dataContent);
                // The listener captures this bind's info and position and replaces any listener
                // left from an earlier bind of the reused view.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果是提醒，跳转到提醒
                        if (info.metaDataNewNoteInfo.remindInfo.remindTime != 0) {
                            Intent intent = new Intent(context, RemindInfoNewActivity.class);
                            Bundle bundle = new Bundle();
                            // The reminder screen gets only the dataId, wrapped in a Bundle under
                            // bundleData, plus from=list.
                            bundle.putSerializable("dataId", info.dataId);
                            bundle.putString("from", "list");
                            intent.putExtra("bundleData", bundle);
                            context.startActivity(intent);
                        } else {
                            //如果不是提醒笔记，跳转到笔记详情
                            Intent intent = new Intent(context, DiaryViewWithViewPagerActivity.class);
                            // The detail screen takes the entry and the whole list through
                            // Storage's static fields, not the intent. The passed position is the
                            // adapter position, one more than info's index in dataInfo.
                            Storage.info = info;
                            Storage.list = dataInfo;
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressDel(info);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                adaptPicHeadByCreateTime(info.createTime, common);
                break;
            case TYPE_BIG_PIC:
                final DataInfo info1 = dataInfo.get(position - 1);
                final ViewHolderCommon common1 = holderBigPic;

                final String temp = info1.metaDataPictureInfo.comPicturePath;

                ViewGroup.LayoutParams para = holderBigPic.iv_main_list_pic_big.getLayoutParams();
                // Layout sizes that are not positive, such as MATCH_PARENT (-1) or WRAP_CONTENT
                // (-2), or that exceed 640 high or 540 wide, fall back to 640 and 540. For
                // example, a view 300 high and -1 wide is sampled at 300 by 540.
                int heigth = para.height;
                if (heigth <= 0 || heigth > 640)
                    heigth = 640;

                int width = para.width;
                if (width <= 0 || width > 540)
                    width = 540;

                // Decodes the picture during getView itself; a null result shows the loading
                // placeholder instead.
                Bitmap bmap = BitmapUtils.getSampledBitmap(temp, heigth, width);
                if (bmap != null) {
                    holderBigPic.iv_main_list_pic_big.setImageBitmap(bmap);
                } else {
                    holderBigPic.iv_main_list_pic_big.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_loading));
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //图片和笔记结合展示
                        Intent intent = new Intent(context, DiaryViewWithViewPagerActivity.class);
                        Storage.info = info1;
                        Storage.list = dataInfo;
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });

                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressDel(info1);

                        return true;
                    }
                });


                // The caption under the picture shows only when markLoaction is 0 and the content
                // is nonempty; otherwise it is hidden.
                if (info1.metaDataPictureInfo.markLoaction == 0 && info1.dataContent.length() > 0) {
                    holderBigPic.tv_bottom_text.setVisibility(View.VISIBLE);
                    holderBigPic.tv_bottom_text.setText(info1.dataContent);
                } else {
                    holderBigPic.tv_bottom_text.setVisibility(View.GONE);
                }

                adaptPicHeadByCreateTime(info1.createTime, common1);
                break;
            case TYPE_SM_PIC:
                //直接放图片，相册和日记
                holderSMPic.main_album.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activity.startActivityForResult(intent, 15);
                    }
                });

                holderSMPic.main_diary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor for a new note through the activity's
                        // startDataActivity.
                        Intent intent = new Intent(activity, YJEditActivity.class);
                        intent.putExtra("isNew", true);
                        activity.startDataActivity(intent);
                    }
                });
                break;

        }

        return convertView;
    }

    /**
     * 长按删除数据
     *
     * @param info
     */
    public void longPressDel(final DataInfo info) {
        // Vibrates once for 150 ms with no delay; the -1 repeat index means the pattern does not
        // loop. Nothing is deleted unless the positive button is pressed.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        vibrator.vibrate(new long[]{0, 150}, -1);
        new MaterialDialog.Builder(activity)
                .content("确定删除么？")
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // On confirm, the note is deleted through NoteManager and the deletion is
                        // logged with the user's name and dataId. The entry is then removed from
                        // the shared dataInfo before the list and the activity's reminder bar
                        // refresh.
                        NoteManager.deleteNote(info);
                        //记录删除的数据
                        LocalLogManager.getInstance().doLogDelMail(UserManager.getInstance().getUserInfo().username, info.dataId, "MainListAdapter.java");
                        dataInfo.remove(info);
                        notifyDataSetChanged();
                        activity.freshRemindbarVp();
                        // Once the last entry is gone, message 88 goes to MainActivity's
                        // mainHandler.
                        if(dataInfo.size()<1)
                            activity.mainHandler.sendEmptyMessage(88);
                    }
                })
                .show();
    }

    /**
     * 设置条目头部显示
     * 把创建的时间戳转成日期，放到对应的地方
     * 如： 2016 年份
     * 5/16 日期
     * 星期一 15:50 时间
     *
     * @param createTimeL
     * @param holder
     */
    private void adaptPicHeadByCreateTime(long createTimeL, ViewHolderCommon holder) {
        // The fixed pattern has one space and two slashes, so every split index below exists.
        // Integer.parseInt turns "05" into 5 for ChineseDateUtil, while the date text keeps the
        // zero, for example "05/06".
        String year_date_time = CommUtils.paserTimeToYMD(createTimeL, "yyyy/MM/dd HH:mm");  //2016/12/12 10:30 这样的格式
        String year_date = year_date_time.split(" ")[0];// 2016/12/12
        String time = year_date_time.split(" ")[1];//10:30
        String[] arr = year_date.split("/");// [0] 2016 [1] 12 [2] 12
        String year = arr[0];// 2016
        String month = arr[1];//12
        String day = arr[2];//12
        String chineseDate = ChineseDateUtil.oneDay(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        String weekDay = CommUtils.getWeekOfDate(createTimeL);
        holder.tv_item_year_nongli.setText(year + " " + chineseDate);
        holder.tv_item_date.setText(month + "/" + day);
        holder.tv_item_week_time.setText(weekDay + " " + time);
    }

    /**
     * The diary and big picture holders extend ViewHolderCommon so that adaptPicHeadByCreateTime
     * can fill the header of either one.
     */
    static class ViewHolderDiary extends ViewHolderCommon {
        ImageView iv_diary_pic;
        ImageView is_act;
        TextView tv_diary_content;
        TextView tv_item_from;
    }

    static class ViewHolderSMPic extends ViewHolderCommon {
        ImageView main_album;
        ImageView main_diary;
    }

    static class ViewHolderBigPic extends ViewHolderCommon {
        TextView tv_bottom_text;
        ImageView iv_main_list_pic_big;

    }

    //日记和图片都有的显示
    static class ViewHolderCommon {
        TextView tv_item_year_nongli;
        TextView tv_item_week_time;
        TextView tv_item_date;
    }
}
