/*
 * Shows and edits the current user's profile: nickname, signature, gender, constellation,
 * profession, avatar and phone binding state. Each time the activity resumes, a background thread
 * loads the profile for the current username and posts GET_USER_INFO_OK to the main handler. The
 * handler stores it in mDataInfo, clears isEdited and runs initView, which fills the views through
 * setContent and showPhoneIsBind. Dialog edits change mDataInfo in place and then call setContent,
 * which saves through ProfileManager.editProfile only when isEdited is set, so onClick must set
 * that flag before any dialog opens. Avatar changes go through the gallery picker, an app-owned
 * copy and, for larger images, the crop screen, and end by posting GET_USER_INFO_OK again.
 */
package com.weldario.mark.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.mark.app.AppApplication;
import com.weldario.mark.app.R;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.imageeditor.crop.CropImageActivity;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that both the rows of its own layout and the constellation
 * buttons inside the selector dialog report to the single onClick below.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for a loaded or updated DataInfo; it is posted from the loader thread in
     * onResume and after each avatar change, and handled in processMainHandleMessage.
     */
    private static final int GET_USER_INFO_OK = 0X41;
    /**
     * Request code for CropImageActivity; the gallery picker uses the literal request code 1
     * instead.
     */
    private static final int CROP_IMAGE = 66;
    /**
     * Profile being shown and edited; it is null until the first GET_USER_INFO_OK message arrives
     * and is replaced by each later one, so dialogs write into whichever instance is current.
     */
    private DataInfo mDataInfo;
    private TextView tv_user_name;
    private TextView tv_user_sign;
    private TextView tv_user_sex;
    private TextView tv_user_constellation;
    private TextView tv_user_profession;
    private TextView tv_user_phone;
    /**
     * Shows the bound phone number; it is hidden when no number is bound.
     */
    private TextView tv_user_phone2;
    /**
     * Header label filled from UserManager's username at the end of setContent.
     */
    private TextView tv_user_name_head;
    private ImageView iv_user_image;
    private ImageView iv_user_sex;
    private ImageView iv_user_constellation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is inflated here; views are looked up and filled later in initView,
        // after the profile has loaded, so the view fields stay null until then.
        setContentView(R.layout.act_user_info);
    }

    /**
     * 隐藏键盘
     */
    private void hintKbTwo(EditText edit) {
        // Uses the EditText's window token so the keyboard opened for the edit dialog is closed;
        // both dialog buttons in doEdit call this.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * EditText获取焦点并显示软件盘
     */
    private void showKeyboard() {
        // Works on the editText field, which holds the input created by the latest doEdit call, so
        // this does nothing before the first edit dialog.
        if (editText != null) {
            //设置可获得焦点
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            //请求获得焦点
            editText.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard without the implicit or forced options.
            inputManager.showSoftInput(editText, 0);
        }
    }

    //显示键盘
    private void showKbTwo(EditText edit) {
        // Blocks the calling thread for 200 ms before asking for the keyboard, so calling this on
        // the main thread freezes the UI for that long.
        SystemClock.sleep(200);
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInputFromInputMethod(edit.getWindowToken(), 0);
        }
    }

    private void showPhoneIsBind(){
        UserManager.getInstance();
        // Reads the phone number from a fresh ProfileManager lookup rather than from mDataInfo, so
        // it reflects what is stored for the current username.
        String phone = ProfileManager.getProfile(UserManager.getUserInfo().username).metaDataProfileInfo.phoneNumber;
        // An empty number means no phone is bound: "" hides the second line and shows the unbound
        // prompt, while a stored number is shown there beside the bound label.
        if(phone.length() != 0) {
            tv_user_phone.setText("已绑定");
            tv_user_phone.setTextColor(getResources().getColor(R.color.safe_high));
            tv_user_phone2.setVisibility(View.VISIBLE);
            tv_user_phone2.setText(phone);
        } else {
            tv_user_phone2.setVisibility(View.GONE);
            tv_user_phone.setText("未绑定    (绑定手机，帮助找回密码)");
        }
    }

    /**
     * Runs on every GET_USER_INFO_OK message, so listeners and view lookups are repeated each time
     * the profile reloads.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_user_name).setOnClickListener(this);
        findViewById(R.id.rl_user_sign).setOnClickListener(this);
        findViewById(R.id.rl_user_sex).setOnClickListener(this);
        findViewById(R.id.rl_user_constellation).setOnClickListener(this);
        findViewById(R.id.rl_user_profession).setOnClickListener(this);
        findViewById(R.id.rl_user_phone).setOnClickListener(this);
        findViewById(R.id.tv_change_pw).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_user_constellation = (TextView) findViewById(R.id.tv_user_constellation);
        tv_user_profession = (TextView) findViewById(R.id.tv_user_profession);
        tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
        tv_user_phone2 = (TextView) findViewById(R.id.tv_user_phone2);
        tv_user_name_head = (TextView) findViewById(R.id.tv_user_name_head);
        iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
        iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
        iv_user_constellation = (ImageView) findViewById(R.id.iv_user_constellation);
        iv_user_image.setOnClickListener(this);
        // setContent must run after the lookups above because it writes into these fields;
        // showPhoneIsBind follows it and does its own profile lookup.
        setContent();
        showPhoneIsBind();
    }

    private void setContent() {
        //保存信息之后
        if(isEdited == true){
        ProfileManager.editProfile(mDataInfo);
    }
        // Each text field follows the same rule: null leaves the view as it was, an empty string
        // shows a hint in italic monospace, and any other value is shown in the normal typeface.
        if (mDataInfo != null) {
            if(mDataInfo.metaDataProfileInfo.nickName != null) {
            if (mDataInfo.metaDataProfileInfo.nickName.length() < 1) {
                tv_user_name.setText("");
                tv_user_name.setHint("点击设置昵称");
                tv_user_name.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                tv_user_name.setText(mDataInfo.metaDataProfileInfo.nickName);
                tv_user_name.setTypeface(null, Typeface.NORMAL);
            }
        }
            if(mDataInfo.metaDataProfileInfo.intro != null) {
            if (mDataInfo.metaDataProfileInfo.intro.length() < 1) {
                tv_user_sign.setText("");
                tv_user_sign.setHint("点击设置签名");
                tv_user_sign.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                tv_user_sign.setText(mDataInfo.metaDataProfileInfo.intro);
                tv_user_sign.setTypeface(null, Typeface.NORMAL);
            }
        }
            if(mDataInfo.metaDataProfileInfo.headImg != null) {
            // The avatar path is shown only if it names an existing file; a missing file or a null
            // path falls back to the default face image.
            if (new File(mDataInfo.metaDataProfileInfo.headImg).isFile()) {
                // ImageLoader needs a URI, so the local path is prefixed with the file scheme.
                ImageLoader.getInstance().displayImage("file://" + mDataInfo.metaDataProfileInfo.headImg, iv_user_image, AppApplication.getInstance().getHeadOptions());
            } else {
                iv_user_image.setImageResource(R.mipmap.pic_faces_normal);
            }
        } else {
            iv_user_image.setImageResource(R.mipmap.pic_faces_normal);
        }
            if(mDataInfo.metaDataProfileInfo.gender != null ){
            // Unlike the other fields, an empty gender shows the text 保密 rather than a hint, and
            // selectSex runs only for a non-empty stored value, so the icon keeps its previous
            // image when the value is empty.
            if (mDataInfo.metaDataProfileInfo.gender.length() < 1) {
                tv_user_sex.setText("保密");
                tv_user_sex.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                tv_user_sex.setText(mDataInfo.metaDataProfileInfo.gender);
                tv_user_sex.setTypeface(null, Typeface.NORMAL);
                selectSex();
            }
        }
            if(mDataInfo.metaDataProfileInfo.profession != null ){
            if (mDataInfo.metaDataProfileInfo.profession.length() < 1) {
                tv_user_profession.setText("");
                tv_user_profession.setHint("点击设置职业");
                tv_user_profession.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                tv_user_profession.setText(mDataInfo.metaDataProfileInfo.profession);
                tv_user_profession.setTypeface(null, Typeface.NORMAL);
            }
        }
            if(mDataInfo.metaDataProfileInfo.star != null){
            // An empty constellation shows 肉做的 as text without calling selectConstellation, so the
            // icon is left unchanged in that case.
            if (mDataInfo.metaDataProfileInfo.star.length() < 1) {
                tv_user_constellation.setText("肉做的");
                tv_user_constellation.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
            } else {
                tv_user_constellation.setText(mDataInfo.metaDataProfileInfo.star);
                tv_user_constellation.setTypeface(null, Typeface.NORMAL);
                selectConstellation();
            }
        }
            UserManager.getInstance();
        // The header and the userName field both take the username from UserManager, so whatever
        // userName the loaded profile carried is replaced in memory here.
        tv_user_name_head.setText(UserManager.getUserInfo().username);
            UserManager.getInstance();
            mDataInfo.metaDataProfileInfo.userName = UserManager.getUserInfo().username;
    }
}

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_USER_INFO_OK:
        // The cast assumes msg.obj is the DataInfo posted with GET_USER_INFO_OK; isEdited is
        // cleared before initView so the refresh that follows a load does not save the profile
        // back.
        mDataInfo = (DataInfo)msg.obj;
                isEdited = false;
        initView();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the displayed text back into the profile, so placeholder text such as 保密 or 肉做的 is
     * stored as a real value, whereas hints are not part of getText and leave those fields empty.
     */
    private void subMitUserInfo() {
        mDataInfo.metaDataProfileInfo.nickName = tv_user_name.getText().toString().trim();
        mDataInfo.metaDataProfileInfo.intro = tv_user_sign.getText().toString().trim();
        mDataInfo.metaDataProfileInfo.gender = tv_user_sex.getText().toString().trim();
        mDataInfo.metaDataProfileInfo.star = tv_user_constellation.getText().toString().trim();
        mDataInfo.metaDataProfileInfo.profession = tv_user_profession.getText().toString().trim();
        ProfileManager.editProfile(mDataInfo);
        toast("保存成功！");
    }

    // 标记变量：为true时setContent会保存资料
    private static boolean isEdited = false;
    /**
     * Every click, including back and logout, sets isEdited before dispatch, so the next
     * setContent call saves.
     */
    @Override
    public void onClick(View v) {
        // The flag is static, so all instances of this activity share it; setting it here is what
        // lets the dialogs opened below persist their changes when they call setContent.
        isEdited = true;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_user_name:
                doEdit("请输入昵称", "nickName", tv_user_name.getText().toString().trim());
                break;
            case R.id.iv_user_image:
                if(CommUtils.hasSDCard()){
                    selectPicForUser();
                }else{
                    CommUtils.showToast("没有找到SD卡储存信息！");
                }
                break;
            case R.id.rl_user_sex:
                showSexSelectorDialog();
                break;
            case R.id.rl_user_constellation:
                showConstellationSelectorDialog();
                break;
            case R.id.rl_user_profession:
                doEdit("请输入职业", "profession", tv_user_profession.getText().toString().trim());
                break;
            case R.id.rl_user_sign:
                doEdit("请输入个性签名", "intro", tv_user_sign.getText().toString().trim());
                break;
            case R.id.rl_user_phone:
                startDataActivity(BindingPhoneActivity.class);
                break;
            case R.id.tv_logout:
                logOut();
                break;
            case R.id.tv_change_pw:
                startDataActivity(ModifyPwdActivity.class);
                break;
        }
        // Runs after the switch for every click; only the constellation button ids registered in
        // initDialogListener match there, and none of them appears in the switch above.
        selectConstellationOnClick(v);
    }

    /**
     * Input of the most recent edit dialog; it is kept as a field so the dialog callbacks and the
     * delayed showKeyboard call reach the same view.
     */
    private EditText editText;
    /**
     * dataSave selects which profile field the confirmed text goes to; an unknown key changes
     * nothing but still refreshes through setContent.
     */
    private void doEdit(String hint, final String dataSave, String text) {
        editText = new EditText(this);
        //消去边框
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHint(hint);
        //设置点击可获得焦点
        editText.setFocusable(true);
        editText.setClickable(true);
        editText.requestFocus();
        // Existing text is prefilled with the cursor placed after its last character; for "abc"
        // the selection is set to index 3. Empty text leaves the field blank so the hint shows.
        if (!text.isEmpty()) {
            editText.setText(text);
            Selection.setSelection(editText.getText(), text.length());
        }
        // Size 17 is in scaled pixels, the padding values are raw pixels, and setMaxEms caps the
        // width at 12 ems.
        editText.setTextSize(17);
        editText.setPadding(30, 40, 20, 10);
        editText.setMaxEms(12);
        new MaterialDialog.Builder(this)
                .positiveText("确定")
                .positiveColor(getResources().getColor(R.color.common_green))
                .negativeText("取消")
                .customView(editText, false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Text is trimmed before storing, so "  Tom " becomes "Tom" and
                        // whitespace-only input becomes an empty string, which setContent then
                        // shows as a hint.
                        switch (dataSave) {
                            case "nickName":
                                mDataInfo.metaDataProfileInfo.nickName = editText.getText().toString().trim();
                                break;
                            case "intro":
                                mDataInfo.metaDataProfileInfo.intro = editText.getText().toString().trim();
                                break;
                            case "profession":
                                mDataInfo.metaDataProfileInfo.profession = editText.getText().toString().trim();
                                break;
                        }
                        // setContent saves here because the click that opened this dialog set
                        // isEdited.
                        setContent();
                        hintKbTwo(editText);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancelling leaves mDataInfo untouched and only closes the keyboard.
                        super.onNegative(dialog);
                        hintKbTwo(editText);
                    }
                }).show();
        //获取焦点，显示键盘，由于显示有延迟，启动定时器
        new Timer().schedule(new TimerTask(){
            // The Timer runs this once on its own background thread, 200 ms after scheduling, by
            // which point the dialog has been shown with the EditText inside it.
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    /**
     * Shared by the gender and constellation selectors; their buttons dismiss whichever dialog was
     * created last.
     */
    private AlertDialog dialog;

    private void showSexSelectorDialog() {
        View contentView = View.inflate(this, R.layout.dialog_sex_selector, null);
        contentView.findViewById(R.id.genderman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // Each gender button writes a fixed value, refreshes through setContent, which saves
        // because the row click set isEdited, and then dismisses the dialog.
        mDataInfo.metaDataProfileInfo.gender = "男";
                setContent();
        dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.gendersecrecy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDataInfo.metaDataProfileInfo.gender = "保密";
                setContent();
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.genderwoman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDataInfo.metaDataProfileInfo.gender = "女";
                setContent();
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The window's content is replaced after show(), once the dialog has built its own layout,
        // so the custom selector view takes its place.
        dialog.getWindow().setContentView(contentView);
    }

    private void showConstellationSelectorDialog() {
        View contentView = View.inflate(this, R.layout.dialog_constellation_selector,null);
        // Constellation buttons get the activity itself as listener, so picks arrive through
        // onClick, which sets isEdited and hands them to selectConstellationOnClick.
        initDialogListener(contentView);
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(contentView);
    }

    private void initDialogListener(View contentView){
        contentView.findViewById(R.id.btn_picaquarius).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picaries).setOnClickListener(this);
        contentView.findViewById(R.id.btn_piccancer).setOnClickListener(this);
        contentView.findViewById(R.id.btn_piccapricorn).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picgemini).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picleo).setOnClickListener(this);
        contentView.findViewById(R.id.btn_piclibra).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picmeat).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picpisces).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picsagittarius).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picscorpio).setOnClickListener(this);
        contentView.findViewById(R.id.btn_pictaurus).setOnClickListener(this);
        contentView.findViewById(R.id.btn_picvirgo).setOnClickListener(this);
    }

    /**
     * Passes mDataInfo as the data extra and finishes this activity, so going back from the edit
     * screen does not return here.
     */
    private void goToEditUserInfo() {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        intent.putExtra("data", mDataInfo);
        startActivity(intent);
        finish();
    }

    private void selectPicForUser() {
        // Request code 1 is the value onActivityResult checks for a gallery pick.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Path of the picked image, taken from the media store's DATA column or from the URI itself.
     */
    String picturePath;
    /**
     * Decoded copy of the picked image; it is kept so onDestroy can recycle it.
     */
    Bitmap bitmap;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the picked image is copied into the app's own folder, then either saved
        // directly or sent to the crop screen depending on its size.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && null != data) {
                // get intent data uri
                Uri selectedImage = data.getData();
                // get file address :MediaStore.Images.Media.DATA
                if(selectedImage == null){
                    return;
                }
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // query
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                // When the query returns no cursor, the URI's own path is used as the file path.
                if(cursor == null){
                    picturePath = selectedImage.getPath();
                }else{
                    // set pointer to first row
                    cursor.moveToFirst();

                    // Column index of file path
                    int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    // Only the first row is read; the DATA column holds the file path.
                    picturePath = cursor.getString(columnIndex);
                }
                long currentTime = System.currentTimeMillis();
                // Do not write directly the original drawing file -- you need to copy.
                String copyPath = Const.FILE_ABSOLUTE_PATH + File.separator + currentTime + ".png";
                File copy_pic = new File(copyPath);
                if (!copy_pic.exists()) {
                    try {
                        copy_pic.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileUtils.fileChannelCopy(new File(picturePath), copy_pic);
                // if call widget that doesn't support cursor, the return value is null
                if (cursor != null) {
                    // should close cursor
                    cursor.close();
                }
                // decode the copied image
                bitmap = CommUtils.getBitmapTo2(copyPath);
                int sizeW = bitmap.getWidth();
                int sizeH = bitmap.getHeight();
                // Both sides must be below 300 pixels to skip cropping: 250x200 is saved as is,
                // while 300x100 or 280x400 goes to the crop screen.
                if (sizeW < 300 && sizeH < 300 ) {
                    mDataInfo.metaDataProfileInfo.headImg = copyPath;
                    ProfileManager.editProfile(mDataInfo);
                    // Posting GET_USER_INFO_OK from a new thread makes the main handler reload the
                    // views with isEdited cleared, so the saved avatar shows without a second
                    // save.
                    new Thread() {
                        public void run() {
                            sendMainHandlerMessage(GET_USER_INFO_OK, mDataInfo);
                        }
                    }.start();
                } else {
                    // Source and destination are the same path, so the crop result replaces the
                    // copy; zero aspect values and scaleUpIfNeeded false are passed as extras to
                    // the crop activity.
                    Intent intent = new Intent(this, CropImageActivity.class)
                            .putExtra("image-source-file", copyPath)
                            .putExtra("image-dest-file", copyPath)
                            .putExtra("scale", true)
                            .putExtra("scaleUpIfNeeded", false)
                            .putExtra("aspectX", 0)
                            .putExtra("aspectY", 0);
                    startActivityForResult(intent, CROP_IMAGE);
                }
            }
        }
        // The crop result is accepted whenever data is present; the path comes from the
        // image-dest-file extra, and a null path leaves the avatar unchanged.
        if ((requestCode == CROP_IMAGE)  && (data != null)) {
            String newHeadImgName = data.getStringExtra("image-dest-file");
            if (newHeadImgName != null) {
                mDataInfo.metaDataProfileInfo.headImg = newHeadImgName;
                ProfileManager.editProfile(mDataInfo);
                new Thread() {
                    public void run() {
                        sendMainHandlerMessage(GET_USER_INFO_OK, mDataInfo);
                    }
                }.start();
            }
        }
    }

    /**
     * Compares the displayed text, not the stored value, with the two fixed labels; anything else,
     * including 保密, gets the secrecy icon.
     */
    private void selectSex(){
        if(tv_user_sex.getText().toString().equals("男")){
            iv_user_sex.setImageResource(R.mipmap.btn_gender_man);
        } else if(tv_user_sex.getText().toString().equals("女")){
            iv_user_sex.setImageResource(R.mipmap.btn_gender_woman);
        } else {
            iv_user_sex.setImageResource(R.mipmap.btn_gender_secrecy);
        }
    }

    /**
     * Maps the displayed constellation name to its icon; text matching none of the thirteen cases
     * leaves the current icon as it was.
     */
    protected void selectConstellation() {
        switch (tv_user_constellation.getText().toString()) {
            case "白羊座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picaries);
                break;
            case "双子座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picgemini);
                break;
            case "狮子座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picleo);
                break;
            case "天秤座":
                iv_user_constellation.setImageResource(R.mipmap.btn_piclibra);
                break;
            case "射手座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picsagittarius);
                break;
            case "水瓶座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picaquarius);
                break;
            case "肉做的":
                iv_user_constellation.setImageResource(R.mipmap.btn_picmeat);
                break;
            case "金牛座":
                iv_user_constellation.setImageResource(R.mipmap.btn_pictaurus);
                break;
            case "巨蟹座":
                iv_user_constellation.setImageResource(R.mipmap.btn_piccancer);
                break;
            case "处女座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picvirgo);
                break;
            case "天蝎座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picscorpio);
                break;
            case "魔蝎座":
                iv_user_constellation.setImageResource(R.mipmap.btn_piccapricorn);
                break;
            case "双鱼座":
                iv_user_constellation.setImageResource(R.mipmap.btn_picpisces);
                break;
            default:
                break;
        }
    }

    /**
     * Each button sets the matching name that selectConstellation expects, refreshes through
     * setContent and closes the dialog; ids not listed fall through without effect, which covers
     * every other click routed here from onClick.
     */
    private void selectConstellationOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_picaries:
                mDataInfo.metaDataProfileInfo.star = "白羊座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picgemini:
                mDataInfo.metaDataProfileInfo.star = "双子座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picleo:
                mDataInfo.metaDataProfileInfo.star = "狮子座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_piclibra:
                mDataInfo.metaDataProfileInfo.star = "天秤座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picsagittarius:
                mDataInfo.metaDataProfileInfo.star = "射手座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picaquarius:
                mDataInfo.metaDataProfileInfo.star = "水瓶座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picmeat:
                mDataInfo.metaDataProfileInfo.star = "肉做的";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_pictaurus:
                mDataInfo.metaDataProfileInfo.star = "金牛座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_piccancer:
                mDataInfo.metaDataProfileInfo.star = "巨蟹座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picvirgo:
                mDataInfo.metaDataProfileInfo.star = "处女座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picscorpio:
                mDataInfo.metaDataProfileInfo.star = "天蝎座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_piccapricorn:
                mDataInfo.metaDataProfileInfo.star = "魔蝎座";
                setContent();
                dialog.dismiss();
                break;
            case R.id.btn_picpisces:
                mDataInfo.metaDataProfileInfo.star = "双鱼座";
                setContent();
                dialog.dismiss();
                break;
        }
    }

    /*注销登录*/
    public void logOut(){
        // Switches UserManager to the device id with false and shows a toast; finish only
        // schedules the close, so the MainController flag set after it still runs.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        toast("注销成功！");
        finish();
        MainController.should_load_data_again = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is loaded off the main thread on every resume, including the return from the
        // phone binding and password screens and from the picker, and is handed to
        // processMainHandleMessage.
        new Thread() {
            public void run() {
                UserManager.getInstance();
                DataInfo info = ProfileManager.getProfile(UserManager.getUserInfo().username);
                sendMainHandlerMessage(GET_USER_INFO_OK, info);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap kept from the last avatar pick; it is null when no image was picked.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }
}
