/*
 * Feeds an ExpandableListView of reminders, where each RemindListInfo in groupList is a group
 * header and each DataInfo in its child list is a row. getChildView fills a recycled row through
 * renderListView. It then attaches a click listener that opens the reminder's detail screen and a
 * long-click listener that builds an action dialog through initDialogView. The dialog's actions
 * change reminders through RemindManager. The two switch actions then refill groupList from the
 * controller before notifyDataSetChanged, while delete removes the row from the in-memory list in
 * place.
 */
package com.weldario.mark.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.app.R;
import com.weldario.mark.app.activity.ChooseFriendsActivity;
import com.weldario.mark.app.activity.MainController;
import com.weldario.mark.app.activity.RemindInfoActivity;
import com.weldario.mark.app.activity.RemindInfoAddTimeActivity;
import com.weldario.mark.app.activity.RemindInfoNewActivity;
import com.weldario.mark.app.compoment.Storage;
import com.weldario.mark.app.controller.RemindListNewController;
import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.DensityUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.RemindListInfo;
import com.weldario.mark.model.manager.RemindManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RemindListNewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied: setList clears and refills this same object, so the list the
     * caller passed to the constructor changes with it.
     */
    private List<RemindListInfo> groupList;
    private LayoutInflater inflater = null;
    private Activity mActivity;
    private RemindListNewController controller;

    public RemindListNewAdapter(Context context, List<RemindListInfo> group_list, Activity activity) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupList = group_list;
        this.mActivity = activity;
        // The controller is built from mActivity, so the activity passed in must be a
        // BaseFragmentActivity or this cast throws ClassCastException.
        this.controller = new RemindListNewController((BaseFragmentActivity) this.mActivity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having zero children here.
        return groupList.get(groupPosition).getChildList() == null ? 0 : groupList.get(groupPosition).getChildList()
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so after a delete or setList the same id can name a different
        // reminder; false tells the list not to rely on them.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A fresh holder is made on each call and never stored as a tag; only the header text view
        // is looked up and updated.
        GroupViewHolder holder = new GroupViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_remind_list_group, null);
        }
        holder.groupName = (TextView) convertView.findViewById(R.id.one_status_name);
        // Groups with no children hide their header text, so an empty group shows no label.
        if (groupList.get(groupPosition).getChildList().size() == 0) {
            holder.groupName.setVisibility(View.GONE);
        } else {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.groupName.setText(groupList.get(groupPosition).getGroupName());
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildViewHolder viewHolder;

        // Tag holder pattern: a recycled convertView already carries its ChildViewHolder, so
        // findViewById runs only when a row is first inflated.
        if (convertView != null) {
            viewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            viewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_remind_list_child, null);
            viewHolder.show_time = (TextView) convertView.findViewById(R.id.show_time);

            viewHolder.title = (TextView) convertView.findViewById(R.id.title);

            viewHolder.status = (TextView) convertView.findViewById(R.id.status);

            viewHolder.isShare = (TextView) convertView.findViewById(R.id.isShare);
            viewHolder.remind_tv_nexttime = ((TextView) convertView.findViewById(R.id.timeclock));
            viewHolder.iv_thumb = ((ImageView) convertView.findViewById(R.id.iv_thumb));
            viewHolder.iv_bg_remind = ((ImageView) convertView.findViewById(R.id.iv_bg_remind));
            viewHolder.iv_remind_style = ((ImageView) convertView.findViewById(R.id.iv_remind_style));

            convertView.setTag(viewHolder);
        }

        final DataInfo entity;

        entity = (DataInfo) getChild(groupPosition, childPosition);
        // Every displayed field is rewritten in renderListView because a recycled row still shows
        // the previous reminder's values.
        renderListView(viewHolder, groupPosition, childPosition);

        // Listeners are rebound on every call so a recycled row acts on the entity it now shows;
        // the positions captured for the dialog are those at bind time.
        bindClickListener(convertView, entity);
        bindLongClickListener(convertView, entity, groupPosition, childPosition, viewHolder.status);
        return convertView;

    }

    private void renderListView(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
        DataInfo entity = (DataInfo) getChild(groupPosition, childPosition);
        // Default thumbnail, icon and black text are set before the template check, so a recycled
        // row that showed a template earlier does not keep its images or white text when this
        // reminder has none.
        viewHolder.iv_thumb.setImageResource(R.mipmap.template_thumbnail);
        Bitmap btm = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.remind_icon_custom);
        viewHolder.iv_remind_style.setImageBitmap(btm);
        viewHolder.isShare.setTextColor(mContext.getResources().getColor(R.color.black));
        viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.black));
        if (entity.metaDataNewNoteInfo.templateName != null && !entity.metaDataNewNoteInfo.templateName.isEmpty()) {
            // Template images live under REMIND_TEMPLATE_PATH/<templateName>/images/; each image
            // is used only if its file exists, otherwise the defaults set above stay.
            String templateThumbnailPath = ResourceManager.REMIND_TEMPLATE_PATH + File.separator
                    + entity.metaDataNewNoteInfo.templateName + File.separator + "images" + File.separator
                    + "template_thumbnail.png";
            if (new File(templateThumbnailPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(templateThumbnailPath);
                viewHolder.iv_thumb.setImageBitmap(bitmap);
                // White text is applied only together with the template thumbnail; without that
                // file the text stays black.
                viewHolder.isShare.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            String templateIconPath = ResourceManager.REMIND_TEMPLATE_PATH + File.separator
                    + entity.metaDataNewNoteInfo.templateName + File.separator + "images" + File.separator
                    + "template_icon.png";
            if (new File(templateIconPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(templateIconPath);
                viewHolder.iv_remind_style.setImageBitmap(bitmap);
            }
        }
        // The group's own time format replaces this default whenever it is non-empty.
        String pattern = "yyyy/MM/dd";
        if (!groupList.get(groupPosition).getTimeFormat().isEmpty()) {
            pattern = groupList.get(groupPosition).getTimeFormat();
        }
        viewHolder.show_time.setText(CommUtils.paserTimeToYMD(entity.metaDataNewNoteInfo.remindInfo.nextRemindTime,
                pattern));
        viewHolder.title.setText(entity.dataContent);

        // 来自其他真实用户的提醒显示分享标记
        ArrayList<String> fromList = entity.fromFriendList;
        // Hidden by default; shown when some non-null sender email differs from the user's email
        // and isDidUserEmail is false for it. Example: with user email A and fromFriendList [A,
        // B], entry A keeps it hidden and B shows it and ends the loop. With a null or empty user
        // email, it stays hidden.
        viewHolder.isShare.setVisibility(View.GONE);
        if (fromList != null && fromList.size() > 0) {
            String myEmail = UserManager.getInstance().getUserInfo().email;
            if (myEmail != null && !myEmail.isEmpty()) {
                for (String email : fromList) {
                    if (email != null && !myEmail.equals(email)
                            && !UserManager.getInstance().isDidUserEmail(email)) {
                        viewHolder.isShare.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        viewHolder.isShare.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Any non-zero isAddSystemAlarm shows a status label: 已过期 when nextRemindTime is already
        // before the current time, 已关闭 otherwise; zero hides it. The dialog's open action later
        // compares this label's text to choose its path.
        if (entity.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm != 0) {
            viewHolder.status.setVisibility(View.VISIBLE);
            if (entity.metaDataNewNoteInfo.remindInfo.nextRemindTime < Calendar.getInstance().getTimeInMillis()) {
                viewHolder.status.setText("已过期");
            } else {
                viewHolder.status.setText("已关闭");
            }
        } else {
            viewHolder.status.setVisibility(View.GONE);
        }

    }

    /**
     * The listener captures the row's entity, positions and status view so the dialog acts on this
     * row; returning true consumes the long press so the click listener does not also fire.
     */
    private void bindLongClickListener(View convertView, final DataInfo dataInfo, final int Fposition,
            final int Cposition, final TextView view) {
        final DataInfo info = dataInfo;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                View longDialog = View.inflate(mContext, R.layout.dialog_longclick_remind_list, null);

                final Dialog dialog = new Dialog(mContext, R.style.translucent_dialog_style);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(longDialog);
                dialog.setTitle(null);
                dialog.show();
                initDialogView(dialog, longDialog, info, Fposition, Cposition, view);
                return true;

            }
        });

    }

    private void bindClickListener(View convertView, final DataInfo dataInfo) {

        final DataInfo Info = dataInfo;
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent it = new Intent(mContext, RemindInfoNewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
                // Activity context.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // The detail screen gets one bundle under bundleData holding the source tag
                // "list", the dataId and the serialized DataInfo.
                bundle.putString("from", "list");
                bundle.putString("dataId", Info.dataId);
                bundle.putSerializable("dataInfo", Info);
                it.putExtra("bundleData", bundle);
                mContext.startActivity(it);
            }
        });

    }

    /**
     * info is the entity captured when the row was bound, while most actions re-read the child at
     * groupPosition and childPosition when tapped, so those positions must still point at the same
     * reminder.
     */
    private void initDialogView(final Dialog dialog, View view, final DataInfo info, final int groupPosition,
            final int childPosition, final TextView statusView) {
        TextView openRemind = (TextView) view.findViewById(R.id.remind_dialog_open);
        LinearLayout openRemindLayout = (LinearLayout) view.findViewById(R.id.remind_dialog_open_layout);
        TextView disableRemind = (TextView) view.findViewById(R.id.remind_dialog_disable);
        LinearLayout disableRemindLayout = (LinearLayout) view.findViewById(R.id.remind_dialog_disable_layout);
        final DataInfo entity = (DataInfo) getChild(groupPosition, childPosition);
        // A non-zero isAddSystemAlarm offers the open option and hides disable; for zero, both
        // layouts keep the visibility the dialog layout gives them.
        if (info.metaDataNewNoteInfo.remindInfo.isAddSystemAlarm != 0) {
            openRemindLayout.setVisibility(View.VISIBLE);
            disableRemindLayout.setVisibility(View.GONE);
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.dialog_remind_style_icon);
        // Uses the same template folder layout as the row icon; the icon view is set only if the
        // file exists, otherwise it keeps its layout default.
        String templateIconPath = ResourceManager.REMIND_TEMPLATE_PATH + File.separator
                + entity.metaDataNewNoteInfo.templateName + File.separator + "images" + File.separator
                + "template_icon.png";
        if (new File(templateIconPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(templateIconPath);
            Matrix matrix = new Matrix();
            // 将图标缩放到 45dp
            float sx = DensityUtils.dp2px(mContext, 45.0F) / bitmap.getWidth();
            float sy = DensityUtils.dp2px(mContext, 45.0F) / bitmap.getHeight();
            matrix.postScale(sx, sy);
            iconView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true));
        }

        view.findViewById(R.id.remind_dialog_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If UserManager.isDidUser is true for the stored username, the user is sent to
                // LoginRegisterActivity instead; other users can forward only when a network is
                // available.
                String username = CommUtils.getPreference("username");
                boolean isDevUser = UserManager.isDidUser(username);
                if (!isDevUser) {

                    if (CommUtils.isNetAvailable(mActivity)) {
                        Intent repost_it = new Intent(mContext, ChooseFriendsActivity.class);
                        // The reminder is handed to ChooseFriendsActivity through the static
                        // Storage.sharedinfo field rather than as an intent extra.
                        Storage.sharedinfo = info;
                        mContext.startActivity(repost_it);
                        dialog.dismiss();
                    } else {
                        // Without a network, the action dialog closes and a one-button message
                        // dialog is shown instead.
                        dialog.dismiss();
                        new MaterialDialog.Builder(mActivity).content("当前网络不可用").positiveText("确定")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else {
                    mContext.startActivity(new Intent(mContext, LoginRegisterActivity.class));
                    dialog.dismiss();
                }

            }
        });

        view.findViewById(R.id.remind_dialog_edit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent it = new Intent(mContext, RemindInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dataId", info.dataId);
                bundle.putSerializable("dataInfo", info);
                bundle.putString("from", "dialog");
                it.putExtra("bundleData", bundle);
                // Request code 32 returns the result to mActivity's onActivityResult, and
                // MainController.should_load_data_again is flagged before the dialog closes.
                mActivity.startActivityForResult(it, 32);
                MainController.should_load_data_again = true;
                dialog.dismiss();
            }
        });

        openRemind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The label text set by renderListView picks the path. 已过期 leads to
                // RemindInfoAddTimeActivity with the DataInfo as an extra so a new time can be
                // chosen. Any other label changes the alarm flags directly.
                if (statusView.getText().equals("已过期")) {
                    dialog.dismiss();
                    new MaterialDialog.Builder(mContext).content("提示：该提醒已过期，是否重新设置提醒时间").positiveText("是")
                            .negativeText("取消").callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    Intent intent = new Intent(mContext, RemindInfoAddTimeActivity.class);
                                    intent.putExtra("dataInfo", (DataInfo) getChild(groupPosition, childPosition));
                                    mContext.startActivity(intent);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.dismiss();
                                }
                            }).show();
                } else {

                    final DataInfo entity = (DataInfo) getChild(groupPosition, childPosition);
                    // Sets isAddSystemAlarm to 0 on every metaDataNewRemindInfo entry, saves,
                    // reloads the groups from getInvalidRemindList and hides this row's status
                    // label.
                    for (int i = 0; i < entity.metaDataNewRemindInfo.size(); i++) {
                        entity.metaDataNewRemindInfo.get(i).isAddSystemAlarm = 0;
                    }
                    RemindManager.updateRemind(entity);
                    // setList only changes the data; notifyDataSetChanged must follow so the list
                    // redraws.
                    setList(controller.getInvalidRemindList());
                    notifyDataSetChanged();
                    statusView.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }
        });
        disableRemind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DataInfo entity = (DataInfo) getChild(groupPosition, childPosition);
                for (int i = 0; i < entity.metaDataNewRemindInfo.size(); i++) {
                    // Sets every metaDataNewRemindInfo entry to -1, saves, and reloads the groups
                    // from getValidRemindList.
                    entity.metaDataNewRemindInfo.get(i).isAddSystemAlarm = -1;
                }
                RemindManager.updateRemind(entity);
                setList(controller.getValidRemindList());
                notifyDataSetChanged();

                dialog.dismiss();

            }
        });

        view.findViewById(R.id.remind_dialog_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes from storage first, then removes the same index from the in-memory child
                // list so the list updates without a reload; should_load_data_again flags the data
                // for reloading.
                DataInfo entity = (DataInfo) getChild(groupPosition, childPosition);
                RemindManager.deleteRemind(entity);
                groupList.get(groupPosition).getChildList().remove(childPosition);
                notifyDataSetChanged();
                MainController.should_load_data_again = true;
                dialog.dismiss();

            }
        });

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Children are not selectable through the list itself; taps reach the click and long-click
        // listeners that getChildView sets on each row.
        return false;
    }

    /**
     * 用新数据替换分组列表
     * 
     * @param group_list
     */
    public void setList(List<RemindListInfo> group_list) {
        // Empties the held list and copies group_list into it; redrawing is left to the caller
        // through notifyDataSetChanged.
        groupList.clear();
        groupList.addAll(group_list);
    }

    private class GroupViewHolder {

        TextView groupName;

    }

    /**
     * Cached view lookups for one child row, stored as that row view's tag.
     */
    private class ChildViewHolder {
        public TextView show_time;
        public TextView title;
        public TextView status;
        public TextView isShare;
        public TextView remind_tv_nexttime;
        public ImageView iv_thumb;
        public ImageView iv_bg_remind;
        public ImageView iv_remind_style;

    }

}
