/*
 * RecyclerView adapter for picking reminder recipients. Position 0 is a header row for the current
 * user; positions 1..n map to mFriendInfoList index position-1. Friend selection lives in two
 * parallel lists, mCheckedFriendInfoList (public, for the caller) and mCheckedEmail (for lookups),
 * which the checkbox listener updates together. The header's checkbox instead stores its state in
 * the "isCheckedSelf" preference, which defaults to true. The second constructor seeds the
 * selection from an earlier choice.
 */
package com.weldario.mark.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 提醒好友列表
 */

public class ChooseRemindFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;//上下文

    //好友信息链表 ArrayList<FriendInfo>
    private ArrayList<FriendInfo> mFriendInfoList = new ArrayList<>();

    /**
     * Public so the caller can read the final selection; the second constructor stores the
     * caller's own list, so checks and unchecks change that list directly.
     */
    public ArrayList<FriendInfo> mCheckedFriendInfoList = new ArrayList<>();//用来保存check过的列表信息

    //用来保存check过的email信息
    private ArrayList<String> mCheckedEmail = new ArrayList<>();

    /**
     * True only when the adapter was built with a prior selection.
     */
    private boolean isHasChecked = false;
    public ChooseRemindFriendsAdapter(Context context,ArrayList<FriendInfo> friendInfoList) {
        mContext = context;
        mFriendInfoList = friendInfoList;
    }

    public ChooseRemindFriendsAdapter(Context context,ArrayList<FriendInfo> friendInfoList,ArrayList<FriendInfo> checkedFriednInfoList) {
        mContext = context;
        mFriendInfoList = friendInfoList;
        mCheckedFriendInfoList = checkedFriednInfoList;
        isHasChecked = true;
        // Only the emails are copied; the FriendInfo objects stay in the given list.
        for(int i=0;i<checkedFriednInfoList.size();i++){
            mCheckedEmail.add(checkedFriednInfoList.get(i).email);
        }
    }

    private enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_CONTENT
    };

    @Override
    public int getItemViewType(int position) {

        // Only the first row is a header; with 3 friends, getItemCount is 4 and positions 1 to 3
        // are content rows.
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() : ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Both types inflate the same layout; only the holder class and the data bound to it
        // differ.
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_remind_friends_list, parent, false);
            viewHolder = new HeadViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_remind_friends_list, parent, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            //显示好友相关信息
            int pos = position - 1;
            String avaLocalPath = "";
            if(!mFriendInfoList.get(pos).headImgLocal.isEmpty()){
                avaLocalPath = mFriendInfoList.get(pos).headImgLocal;
                ImageLoader
                        .getInstance()
                        .displayImage("file://" + avaLocalPath, ((ContentViewHolder) holder).avaImage, AppApplication.getInstance().getOptions());
            }else{
                ((ContentViewHolder) holder).avaImage.setImageResource(R.mipmap.pic_faces_normal);
            }
            // Shows the part of userName before the first '@'.
            String friendName = mFriendInfoList.get(pos).userName.split("@")[0];
            ((ContentViewHolder) holder).friendName.setText(friendName);
            //判断是否被选中
            //如果是再次选择提醒人，已经有提醒人被选中了
            ((ContentViewHolder) holder).friendCheckBox.setChecked(mCheckedEmail.contains(mFriendInfoList.get(pos).email));
            // tempArray holds only this friend's email, so the loop sets checked when any stored
            // email equals it, which matches the contains test above; it only ever sets true.
            if(isHasChecked){
                ArrayList<String> tempArray = new ArrayList<>();
                tempArray.add(mFriendInfoList.get(pos).email);
                for(int i=0;i<mCheckedEmail.size();i++) {
                    if (tempArray.indexOf(mCheckedEmail.get(i)) != -1) {
                        ((ContentViewHolder) holder).friendCheckBox.setChecked(true);
                    }
                }
            }
        } else if (holder instanceof HeadViewHolder) {
            //显示我自己相关信息
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // The user's avatar path comes from the stored profile, and it is shown with
            // getHeadOptions rather than the options used for friend rows.
            String userHeadImagePath = DataInfo.ofProfile(ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid)).metaDataProfileInfo.headImg;
            String userName = userInfo.username;
            // TextUtils.isEmpty treats both null and "" as missing, so either falls back to the
            // default face.
            if (!TextUtils.isEmpty(userHeadImagePath)) {
                ImageLoader
                        .getInstance()
                        .displayImage("file://" + userHeadImagePath, ((HeadViewHolder) holder).avaImage,AppApplication.getInstance().getHeadOptions());

            } else {
                ((HeadViewHolder) holder).avaImage.setImageResource(R.mipmap.pic_faces_normal);
            }
            ((HeadViewHolder) holder).friendName.setText(userName);
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the header; with an empty friend list only the header row shows.
        return mFriendInfoList.size() + 1;
    }

    //用来显示内容信息
    public class ContentViewHolder extends RecyclerView.ViewHolder{
        //总布局
        public LinearLayout mainLinearLayout;
        public ImageView avaImage;//头像
        public TextView friendName;//好友姓名
        public CheckBox friendCheckBox;//好友是否被选择

        public ContentViewHolder(View view){
            super(view);
            mainLinearLayout = (LinearLayout)view.findViewById(R.id.choose_remind_friends_main);
            avaImage = (ImageView)view.findViewById(R.id.friend_avatar);
            friendName = (TextView)view.findViewById(R.id.friend_name);
            friendCheckBox = (CheckBox)view.findViewById(R.id.check_friend);
            // Tapping anywhere on the row toggles the checkbox, so all bookkeeping stays in the
            // checkbox listener.
            mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!friendCheckBox.isChecked()){
                        friendCheckBox.setChecked(true);
                    }else{
                        friendCheckBox.setChecked(false);
                    }
                }
            });


            friendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     // Converts the adapter position to a friend index with the same -1 offset as
                     // onBindViewHolder.
                     int pos = getLayoutPosition() - 1;
                     if(isChecked){
                         // Adds the friend only when the email is absent, so repeated check events
                         // never add a duplicate.
                         if (mCheckedEmail.indexOf(mFriendInfoList.get(pos).email) == -1) {
                           mCheckedFriendInfoList.add(mFriendInfoList.get(pos));//将点击的用户添加到选中列表
                           mCheckedEmail.add(mFriendInfoList.get(pos).email);
                         }
                     }else{
                         // Removal matches the FriendInfo with equals, as List.contains does; the
                         // email is removed only if that object was found.
                         if(mCheckedFriendInfoList.contains(mFriendInfoList.get(pos))){
                             mCheckedFriendInfoList.remove(mFriendInfoList.get(pos));
                             mCheckedEmail.remove(mFriendInfoList.get(pos).email);
                         }
                     }


                }
            });
        }
    }

    //用来显示自己信息
    public class HeadViewHolder extends RecyclerView.ViewHolder{

        //总布局
        public LinearLayout mainLinearLayout;
        public ImageView avaImage;//头像
        public TextView friendName;//好友姓名
        public CheckBox friendCheckBox;//好友是否被选择

        public HeadViewHolder(View view){
            super(view);
            mainLinearLayout = (LinearLayout)view.findViewById(R.id.choose_remind_friends_main);
            avaImage = (ImageView)view.findViewById(R.id.friend_avatar);
            friendName = (TextView)view.findViewById(R.id.friend_name);
            friendCheckBox = (CheckBox)view.findViewById(R.id.check_friend);

            //从本地储存中读取上一次对自己的选定
            if (CommUtils.getPreferenceBoolean("isCheckedSelf", true)){
               //表明上一次勾选了自己
                friendCheckBox.setChecked(true);
            }

            //点击界面与点击checkbox产生的效果相同
            mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!friendCheckBox.isChecked()){
                        friendCheckBox.setChecked(true);
                    }else{
                        friendCheckBox.setChecked(false);
                    }
                }
            });

            // Each change is written to preferences at once, so the choice carries over to the
            // next time the screen opens.
            friendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //点击了自己，设置本地储存
                     if(isChecked){
                        CommUtils.savePreference("isCheckedSelf",true);
                     }else{
                        CommUtils.savePreference("isCheckedSelf",false);
                     }
                }
            });



        }
    }




}
