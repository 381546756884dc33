/*
 * Shows a friend's profile card from a FriendInfo passed in the intent and, when the caller asks
 * for it, lets the user delete that friend. onCreate reads the extras, then initView binds the
 * views, loads the avatar and wires the buttons; after that the gender, star-sign and text fields
 * are filled. Deleting runs in this order: a network check, then a confirm dialog, then a
 * background thread that calls NetManager.deleteFriend. The result returns to the UI thread, which
 * shows a toast and, on success, removes the local record through FriendManager.
 */
package com.weldario.mark.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.FriendInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.FriendManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

public class FriendInfoActivity extends Activity{
    private ImageView back;
    private TextView tv_user_name;
    private TextView tv_user_sign;
    private TextView tv_user_profession;
    private ImageView avatar;
    private TextView name;
    private TextView gender;
    private TextView horoscope;
    private ImageView gender_image;
    private ImageView horoscope_image;
    private TextView delete;
    /**
     * Deserialized from the "friendinfo" extra and read by every init method, so the extra must be
     * present; a null here makes the first field access throw NullPointerException.
     */
    private FriendInfo friendInfo;
    /**
     * Taken from the "showdeleltebutton" extra, defaulting to false; it only decides whether the
     * delete button is shown and gets a listener.
     */
    private boolean show = false;
    /**
     * Written by the worker thread in deleteFriend and read afterwards inside the runOnUiThread
     * block that the same thread posts.
     */
    private boolean is_delete_ok = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        friendInfo = (FriendInfo)getIntent().getSerializableExtra("friendinfo");
        show = getIntent().getBooleanExtra("showdeleltebutton", false);
        // Must run first, because it binds the views that initGenderImage, initHoroScopeImage and
        // initOtherInfo write into.
        initView();
        initGenderImage();
        initHoroScopeImage();
        initOtherInfo();
    }

    private void initOtherInfo() {
        tv_user_name.setText(friendInfo.nickName);
        tv_user_profession.setText(friendInfo.profession);
        tv_user_sign.setText(friendInfo.intro);
    }


    private void initHoroScopeImage() {
        // A switch on a String throws NullPointerException when star is null; a value matching
        // none of the twelve cases leaves horoscope_image unchanged, since there is no default
        // branch.
        switch(friendInfo.star){
            case "水瓶座" :
                horoscope_image.setImageResource(R.mipmap.btn_picaquarius);
                break;
            case "白羊座" :
                horoscope_image.setImageResource(R.mipmap.btn_picaries);
                break;
            case "巨蟹座" :
                horoscope_image.setImageResource(R.mipmap.btn_piccancer);
                break;
            case "摩羯座" :
                horoscope_image.setImageResource(R.mipmap.btn_piccapricorn);
                break;
            case "双子座" :
                horoscope_image.setImageResource(R.mipmap.btn_picgemini);
                break;
            case "狮子座" :
                horoscope_image.setImageResource(R.mipmap.btn_picleo);
                break;
            case "天秤座" :
                horoscope_image.setImageResource(R.mipmap.btn_piclibra);
                break;
            case "双鱼座" :
                horoscope_image.setImageResource(R.mipmap.btn_picpisces);
                break;
            case "射手座" :
                horoscope_image.setImageResource(R.mipmap.btn_picsagittarius);
                break;
            case "天蝎座" :
                horoscope_image.setImageResource(R.mipmap.btn_picscorpio);
                break;
            case "金牛座" :
                horoscope_image.setImageResource(R.mipmap.btn_pictaurus);
                break;
            case "处女座" :
                horoscope_image.setImageResource(R.mipmap.btn_picvirgo);
                break;
        }
    }

    private void initGenderImage() {
        // The two listed values choose the man or woman icon; any other non-null value, including
        // an empty string, falls to the secrecy icon.
        switch (friendInfo.gender){
            case "男" :
                gender_image.setImageResource(R.mipmap.btn_gender_man);
                break;
            case "女" :
                gender_image.setImageResource(R.mipmap.btn_gender_woman);
                break;
            default:
                gender_image.setImageResource(R.mipmap.btn_gender_secrecy);
                break;
        }
    }

    private void initView() {
        back = (ImageView)findViewById(R.id.iv_back);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);
        tv_user_profession = (TextView) findViewById(R.id.tv_user_profession);

        avatar = (ImageView)findViewById(R.id.avatar);
        name = (TextView)findViewById(R.id.name);
        gender = (TextView)findViewById(R.id.gender);
        horoscope = (TextView)findViewById(R.id.horoscope);
        gender_image = (ImageView)findViewById(R.id.gender_image);
        horoscope_image = (ImageView)findViewById(R.id.horoscope_image);
        delete = (TextView)findViewById(R.id.delete);

        // The URI passed to the loader comes from headImgUri(), but the check below tests the raw
        // headImg field, so an empty headImg skips loading altogether.
        String headImg = friendInfo.headImgUri();
        if (!("").equals(friendInfo.headImg)){
            try {
                // Any exception from the loader is only printed, and the avatar keeps whatever
                // image it already had.
                ImageLoader.getInstance().displayImage(headImg, avatar, AppApplication.getInstance().getOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        name.setText(friendInfo.userName);
        gender.setText(friendInfo.gender);
        horoscope.setText(friendInfo.star);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FriendInfoActivity.this.finish();
            }
        });
        // When show is false, the delete view keeps its layout visibility and gets no click
        // listener.
        if (show){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When offline, the user gets a toast saying that deleting a friend needs a
                    // network connection, and no dialog opens.
                    if(!CommUtils.isNetAvailable(FriendInfoActivity.this)){
                        Toast.makeText(FriendInfoActivity.this,"删除好友需联网", Toast.LENGTH_SHORT).show();
                    }else {
                        final Dialog myDialog = new Dialog(FriendInfoActivity.this,R.style.fullandTransDialog);
                        myDialog.setContentView(R.layout.whether_sure_to_delete);
                        final EditText content =(EditText)myDialog.findViewById(R.id.code);

                        myDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // deleteFriend only starts a thread and returns at once, so the
                                // dialog is dismissed before the server replies.
                                deleteFriend();
                                myDialog.dismiss();
                            }
                        });
                        myDialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Sends the delete request off the UI thread and then posts the outcome back with
     * runOnUiThread, because the Toast and the FriendManager update have to run on the UI thread.
     */
    private void deleteFriend(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserManager um = UserManager.getInstance();
                final UserInfo user = um.getUserInfo();
                try {
                    // The friend's userName plus a fixed domain suffix forms the identifier sent
                    // to the server.
                    is_delete_ok = NetManager.deleteFriend(user, friendInfo.userName + "@mail.example");
                } catch (IOException e) {
                    e.printStackTrace();
                    // is_delete_ok is not touched here; the UI block below shows this errorMsg
                    // whenever is_delete_ok is false.
                    user.errorMsg = "删除好友失败，网络错误";
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (is_delete_ok){
                            Toast.makeText(FriendInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            // The local friend record is removed only after the server reports
                            // success.
                            FriendManager.deleteFriendInfo(friendInfo);
                        }else{
                            Toast.makeText(FriendInfoActivity.this,user.errorMsg, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }).start();

    }

}
