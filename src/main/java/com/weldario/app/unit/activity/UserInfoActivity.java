/*
 * Shows and edits the signed-in user's profile: nickname, signature, gender, constellation,
 * profession and avatar. initData loads the profile on a background thread and posts
 * GET_USER_INFO_OK to the main handler, where setContent fills the views. Row clicks open editor
 * screens through startActivityForResult, and onActivityResult writes the returned values into
 * profileInfo, updates the views and raises isEdited. Nickname changes go to the server through
 * the USER_NICK_NAME_MODIFY message. Other field edits are written by ProfileManager.editProfile
 * when backSave runs, while an avatar change is saved at once by setHeadImg.
 */
package com.weldario.app.unit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.compoment.NightModeToggle;
import com.weldario.mark.common.base.BaseActivity;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.ProfileManager;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.multiphoto.GlideImageLoader;
import com.weldario.multiphoto.crop.CropImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Main-handler message code for a loaded profile. Code 100, used directly in
     * processMainHandleMessage, restores the nickname text after a failed server update.
     */
    private static final int GET_USER_INFO_OK = 65;
    /**
     * Request code for the crop screen. The gallery pick uses 1, the constellation screen 1001 and
     * the field editor 1002.
     */
    private static final int CROP_IMAGE = 66;
    private static final int USER_NICK_NAME_MODIFY = 1003;

    private TextView tv_user_name;
    private TextView tv_user_sign;

    private ImageView iv_user_image;
    private ProfileInfo profileInfo;
    private Bitmap bitmap;
    private String picturePath;
    /**
     * Nickname as it was before the latest edit, so the background update can put it back on
     * IOException.
     */
    private String nickNameBeforeEdit;

    private ImageView iv_user_sex;
    private TextView tv_user_sex;
    private ImageView iv_user_constellation;
    private TextView tv_user_constellation;
    private TextView tv_user_profession;
    private AlertDialog dialog;
    /**
     * Static, so it is shared by every instance of this screen. Field edits set it, and loading
     * the profile or saving the avatar clears it. backSave writes the profile only while it is
     * true.
     */
    private static boolean isEdited;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YinjiApplication.should_load_me_profile_again = true;
        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(NightModeToggle.getCurrentSystemTheme());
        setContentView(R.layout.act_user_info_unit);
        // initView must come first: the loaded profile arrives through the handler and is written
        // straight into the views found here.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // The lookup runs off the main thread. When no user is signed in nothing is posted, so
        // profileInfo stays null and the views keep their layout defaults.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().getUserInfo() != null) {
                    ProfileInfo profile = ProfileManager.getProfile(UserManager.getInstance().getUserInfo().userid);
                    sendMainHandlerMessage(GET_USER_INFO_OK, profile);
                }
            }
        });
    }

    /**
     * Blocks the calling thread for 200 ms before asking the input method to show, using the
     * field's window token.
     */
    private void showKbTwo(final EditText txtSearchKey) {
        SystemClock.sleep(200);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInputFromInputMethod(txtSearchKey.getWindowToken(), 0);
        }
    }

    /**
     * Every row and the avatar route clicks to onClick. The text and icon views are kept in fields
     * for setContent and onActivityResult.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_user_name).setOnClickListener(this);
        findViewById(R.id.rl_user_sign).setOnClickListener(this);
        findViewById(R.id.rl_user_sex).setOnClickListener(this);
        findViewById(R.id.rl_user_constellation).setOnClickListener(this);
        findViewById(R.id.rl_user_profession).setOnClickListener(this);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_user_constellation = (TextView) findViewById(R.id.tv_user_constellation);
        tv_user_profession = (TextView) findViewById(R.id.tv_user_profession);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_personal_information);
        tv_title.setVisibility(View.VISIBLE);

        iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
        iv_user_sex = (ImageView) findViewById(R.id.iv_user_sex);
        iv_user_constellation = (ImageView) findViewById(R.id.iv_user_constellation);

        iv_user_image.setOnClickListener(this);

    }


    /**
     * A pending edit is saved before the views are refreshed. Each view is then filled from
     * profileInfo, and a null field leaves its view as it was.
     */
    private void setContent() {
        if (isEdited) {
            ProfileManager.editProfile(profileInfo);
        }
        if (null != profileInfo) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            // Nickname order: the account's nickname if it is non-empty, then the profile's
            // nickName, then the login name. For example, an empty account nickname and a profile
            // nickName of "Ann" show "Ann".
            if (userInfo.nickname != null && !userInfo.nickname.equals("")) {
                tv_user_name.setText(userInfo.nickname);
            } else if (!profileInfo.nickName.equals("")) {
                tv_user_name.setText(profileInfo.nickName);
                tv_user_name.setTypeface(null, Typeface.NORMAL);
            } else {
                tv_user_name.setText(userInfo.loginname);
            }

            if (profileInfo.intro != null) {
                // An empty signature clears the text and shows a hint instead, so getText later
                // returns "" rather than the hint.
                if (profileInfo.intro.length() < 1) {
                    tv_user_sign.setText("");
                    tv_user_sign.setHint(R.string.set_personal_signature);
                } else {
                    tv_user_sign.setText(profileInfo.intro);
                    tv_user_sign.setTypeface(null, Typeface.NORMAL);
                }
            }
            if (profileInfo.headImg != null) {
                // The stored path is only shown when it names an existing regular file. Otherwise
                // the default avatar is used.
                if (new File(profileInfo.headImg).isFile()) {
                    GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_image);
                } else {
                    iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
                }
            } else {
                iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
            }

            if (profileInfo.gender != null) {
                // An empty gender shows the keep_the_secret string and leaves the icon unchanged.
                if (profileInfo.gender.length() < 1) {
                    tv_user_sex.setText(R.string.keep_the_secret);
                } else {
                    tv_user_sex.setText(profileInfo.gender);
                    tv_user_sex.setTypeface(null, Typeface.NORMAL);
                    // selectSex reads the text just set, so it must follow setText.
                    selectSex();
                }
            }

            if (profileInfo.profession != null) {
                if (profileInfo.profession.length() < 1) {
                    tv_user_profession.setText("");
                    tv_user_profession.setHint(R.string.set_personal_profession);
                } else {
                    tv_user_profession.setText(profileInfo.profession);
                }
            }

            if (profileInfo.star != null) {
                if (profileInfo.star.length() < 1) {
                    // An empty constellation shows the constellation_meat string, and the icon is
                    // not updated.
                    tv_user_constellation.setText(R.string.constellation_meat);
                } else {
                    tv_user_constellation.setText(profileInfo.star);
                    tv_user_constellation.setTypeface(null, Typeface.NORMAL);
                    selectConstellation();
                }
            }
            // Copies the account's login name into the profile on every refresh.
            profileInfo.userName = UserManager.getInstance().getUserInfo().loginname;
        }
    }

    @Override
    protected void processMainHandleMessage(Message msg) {
        super.processMainHandleMessage(msg);
        switch (msg.what) {
            case GET_USER_INFO_OK:
                profileInfo = (com.weldario.mark.model.entity.ProfileInfo) msg.obj;
                // The freshly loaded profile matches what is stored, so nothing is pending.
                isEdited = false;
                setContent();
                break;
            case 100:
                // Puts back the old nickname text after the server update failed.
                tv_user_name.setText((String) msg.obj);
                break;
            case USER_NICK_NAME_MODIFY:
                final UserInfo userInfo = (UserInfo) msg.obj;
                // Copied into a final local so that a later edit, which overwrites
                // nickNameBeforeEdit, cannot change what this task restores.
                final String oldNickName = nickNameBeforeEdit;
                // The network call runs off the main thread. The stored copy is updated only when
                // the server reports success. On IOException the earlier nickname is put back.
                AsyncTaskUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (NetManager.updateUserInfo(userInfo)) {
                                UserManager.modifyUserInfo(userInfo);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            userInfo.nickname = oldNickName;
                            sendMainHandlerMessage(100, oldNickName);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Values are read back from the text views, not from profileInfo, so the saved profile holds
     * exactly what is shown. For example, an empty gender is displayed as keep_the_secret, so that
     * string is what gets saved, and an empty constellation saves constellation_meat.
     */
    private void subMitUserInfo() {
        profileInfo.nickName = tv_user_name.getText().toString().trim();
        profileInfo.intro = tv_user_sign.getText().toString().trim();
        profileInfo.gender = tv_user_sex.getText().toString().trim();
        profileInfo.star = tv_user_constellation.getText().toString().trim();
        profileInfo.profession = tv_user_profession.getText().toString().trim();
        ProfileManager.editProfile(profileInfo);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_user_name) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "nickname");
            intent.putExtra("content", tv_user_name.getText().toString().trim());
            startActivityForResult(intent, 1002);

        } else if (id == R.id.rl_user_sign) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "intro");
            intent.putExtra("content", tv_user_sign.getText().toString().trim());
            startActivityForResult(intent, 1002);

        } else if (id == R.id.rl_user_constellation) {
            Intent intent = new Intent(this, ConstellationActivity.class);
            intent.putExtra("constellation", tv_user_constellation.getText().toString().trim());
            startActivityForResult(intent, 1001);

        } else if (id == R.id.rl_user_sex) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "gender");
            intent.putExtra("content", tv_user_sex.getText().toString().trim());
            startActivityForResult(intent, 1002);
        } else if (id == R.id.rl_user_profession) {
            Intent intent = new Intent(this, UserInfoEditorActivity.class);
            intent.putExtra("property", "profession");
            intent.putExtra("content", tv_user_profession.getText().toString().trim());
            startActivityForResult(intent, 1002);

        } else if (id == R.id.iv_back) {
            backSave();

        } else if (id == R.id.iv_user_image) {
            if (CommUtils.hasSDCard()) {
                selectPicForUser();
            } else {
                CommUtils.showToast(R.string.sdcard_un_mount);
            }

        }
        // Runs for every click. It only acts when the id is one of the constellation buttons,
        // which none of the branches above match.
        selectConstellationOnClick(v);

    }


    /**
     * Each call creates a new Timer that runs after 300 ms on its own thread. "open" forces the
     * keyboard up, and any other status hides it.
     */
    public void KeyBoard(final EditText txtSearchKey, final String status) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) txtSearchKey.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (status.equals("open")) {
                    m.showSoftInput(txtSearchKey, InputMethodManager.SHOW_FORCED);

                } else {
                    m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
                }
            }

        }, 300);
    }

    private void selectPicForUser() {

        // Set here and reset in onDestroy, so the flag is only on while this screen is alive.
        CropImageActivity.crop_need_back = true;
        Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(localIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1) && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                return;
            }
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the media provider for the image's file path. With no cursor, the Uri's own
            // path is used.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) {
                picturePath = selectedImage.getPath();
            } else {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Null when the cursor has no rows or no DATA column, which ends the flow below.
                picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            }
            if (picturePath == null) {
                if (cursor != null)
                    cursor.close();
                return;
            }
            // The copy keeps the source extension, dot included, and falls back to ".png". For
            // example, "IMG_1.jpg" gives ".jpg", while a name without a dot keeps ".png".
            String sufix = ".png";
            if (picturePath != null) {
                File sourFile = new File(picturePath);
                if (sourFile.exists() && sourFile.isFile()) {
                    String fileName = sourFile.getName();
                    int index = fileName.lastIndexOf(".");
                    if (index >= 0) {
                        sufix = fileName.substring(index);
                    }
                }
            }

            // The file name is the current time in milliseconds plus the suffix, so each pick gets
            // a new file instead of overwriting an earlier avatar.
            String userFilePath = ResourceManager.FILES_ABSOLUTE_PATH + File.separator + System.currentTimeMillis() + sufix;
            File destFile = new File(userFilePath);
            if (!destFile.exists()) {
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileUtils.fileChannelCopy(new File(picturePath), destFile);

            // The cursor is only closed once the copy is done. The early return above closes it on
            // its own path.
            if (cursor != null)
                cursor.close();

            // The bitmap is decoded only to check its size, and onDestroy recycles it.
            bitmap = CommUtils.getBitmapTo2(userFilePath);


            if (bitmap == null) {
                return;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // A square image under 300 px per side is used as it is. Anything else, such as
            // 300x300 or 200x150, goes to the crop screen with a fixed 100:100 aspect and the copy
            // as both source and destination.
            if (w < 300 && h < 300 && w == h) {
                if (profileInfo != null) {
                    profileInfo.headImg = userFilePath;
                }
                setHeadImg(userFilePath);
            } else {
                startActivityForResult(new Intent(this, CropImageActivity.class).putExtra("image-source-file", userFilePath).putExtra("image-dest-file", userFilePath).putExtra("scale", true).putExtra("scaleUpIfNeeded", false).putExtra("aspectX", 100).putExtra("aspectY", 100).putExtra("isFixedProportion", true), CROP_IMAGE);
            }
        }

        // A result code of 10014 relaunches the gallery picker, whatever the request.
        if (resultCode == 10014) {
            selectPicForUser();
        }

        // The crop screen returns the written path in "image-dest-file". It is applied only once
        // the profile has loaded.
        if (requestCode == CROP_IMAGE && data != null) {
            String cropImagePath = data.getStringExtra("image-dest-file");
            if (cropImagePath != null) {
                if (profileInfo != null) {
                    profileInfo.headImg = cropImagePath;
                    setHeadImg(cropImagePath);
                }
            }
        } else if (requestCode == 1001) {
            // Only result 110 carries a chosen constellation. Other results leave it unchanged.
            if (resultCode == 110) {
                if (data == null) {
                    return;
                }
                String constellation = data.getStringExtra("constellation");
                profileInfo.star = constellation;
                setConstellation();
            }
        } else if (requestCode == 1002) {
            if (data == null) {
                return;
            }
            // The editor's result code names the field: 112 is the signature, 111 the nickname,
            // 113 the profession and 114 the gender.
            switch (resultCode) {
                case 112:
                    profileInfo.intro = data.getStringExtra("content");
                    if (profileInfo.intro != null) {
                        if (profileInfo.intro.length() < 1) {
                            tv_user_sign.setText("");
                            tv_user_sign.setHint(R.string.set_personal_signature);
                        } else {
                            tv_user_sign.setText(profileInfo.intro);
                        }
                    }
                    isEdited = true;
                    break;
                case 111:
                    String userName = data.getStringExtra("content");
                    UserInfo userInfo = UserManager.getInstance().getUserInfo();
                    // The previous nickname is kept for rollback before the account object is
                    // changed and shown.
                    nickNameBeforeEdit = userInfo.nickname;
                    userInfo.nickname = userName;
                    tv_user_name.setText(userInfo.nickname);
                    // The nickname is saved through the account, not the profile, so isEdited is
                    // not set. The handler starts the network update.
                    sendMainHandlerMessage(USER_NICK_NAME_MODIFY, userInfo);
                    break;
                case 113:
                    profileInfo.profession = data.getStringExtra("content");

                    if (profileInfo.profession != null) {
                        if (profileInfo.profession.length() < 1) {
                            tv_user_profession.setText("");
                            tv_user_profession.setHint(R.string.set_personal_profession);
                        } else {
                            tv_user_profession.setText(profileInfo.profession);
                        }
                    }
                    isEdited = true;
                    break;

                case 114:
                    profileInfo.gender = data.getStringExtra("content");

                    // 修改性别显示内容
                    if (profileInfo.gender != null) {
                        if (profileInfo.gender.length() < 1) {
                            tv_user_sex.setText(R.string.keep_the_secret);
                        } else {
                            tv_user_sex.setText(profileInfo.gender);
                            tv_user_sex.setTypeface(null, Typeface.NORMAL);
                            selectSex();
                        }
                    }
                    // Like the other field cases, the change is only written when backSave runs.
                    isEdited = true;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * ProfileManager.editProfile writes the whole profileInfo, including any earlier unsaved field
     * edits, so the avatar is saved at once and isEdited can be cleared afterwards.
     */
    private void setHeadImg(String path) {
        if (profileInfo != null && path != null) {
            ProfileManager.editProfile(profileInfo);
            if (new File(path).isFile()) {
                // Loads profileInfo.headImg, not path, so callers set headImg to the path before
                // calling.
                GlideImageLoader.displayImage("file://" + profileInfo.headImg, iv_user_image);
            } else {
                iv_user_image.setImageResource(R.mipmap.pic_icon_user_default);
            }
        }

        isEdited = false;
    }

    /**
     * 显示性别选择对话框
     */
    private void showSexSelectorDialog() {
        // Each of the three buttons stores its gender string in the profile and calls setSex,
        // which shows it and dismisses this dialog. setSex is only called from these buttons, so
        // dialog is set by then.
        View ywindow = View.inflate(this, R.layout.dialog_sex_selector_unit, null);
        View mButtonMale = ywindow.findViewById(R.id.genderman);
        mButtonMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileInfo.gender = getResources().getString(R.string.gender_male);
                setSex();
            }
        });
        View mButtonSecret = ywindow.findViewById(R.id.gendersecrecy);
        mButtonSecret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileInfo.gender = getResources().getString(R.string.keep_the_secret);
                setSex();
            }
        });

        View mButtonFeMale = ywindow.findViewById(R.id.genderwoman);
        mButtonFeMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileInfo.gender = getResources().getString(R.string.gender_female);
                setSex();
            }
        });

        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // The custom view is set on the dialog's window after show().
        dialog.getWindow().setContentView(ywindow);

    }

    private void selectSex() {
        // The icon is chosen by comparing the shown text with the localized male and female
        // strings. Any other text, including keep_the_secret, gets the secrecy icon.
        if (tv_user_sex.getText().toString().equals(getResources().getString(R.string.gender_male))) {
            iv_user_sex.setImageResource(R.mipmap.icon_boy);
        } else if (tv_user_sex.getText().toString().equals(getResources().getString(R.string.gender_female))) {
            iv_user_sex.setImageResource(R.mipmap.icon_girl);
        } else {
            iv_user_sex.setImageResource(R.mipmap.btn_gender_secrecy);
        }
    }

    private void setSex() {
        if (null != profileInfo && profileInfo.gender != null) {
            if (profileInfo.gender.length() < 1) {
                tv_user_sex.setText(R.string.keep_the_secret);
            } else {
                tv_user_sex.setText(profileInfo.gender);
                tv_user_sex.setTypeface(null, Typeface.NORMAL);
                selectSex();
            }
        }
        isEdited = true;
        dialog.dismiss();
    }

    private void selectConstellation() {
        // Matches the shown text against 13 localized strings, the 12 signs plus
        // constellation_meat. Text that matches none leaves the icon as it was.
        final String constellation = tv_user_constellation.getText().toString();
        if (getResources().getString(R.string.constellation_aries).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_aries);
        } else if (getResources().getString(R.string.constellation_gemini).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_gemini);
        } else if (getResources().getString(R.string.constellation_leo).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_leo);
        } else if (getResources().getString(R.string.constellation_libra).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_libra);
        } else if (getResources().getString(R.string.constellation_sagittarius).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_sagittarius);
        } else if (getResources().getString(R.string.constellation_aquarius).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_aquarius);
        } else if (getResources().getString(R.string.constellation_meat).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_secret);
        } else if (getResources().getString(R.string.constellation_taurus).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_taurus);
        } else if (getResources().getString(R.string.constellation_cancer).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_cancer);
        } else if (getResources().getString(R.string.constellation_virgo).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_virgo);
        } else if (getResources().getString(R.string.constellation_scorpio).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_scorpio);
        } else if (getResources().getString(R.string.constellation_capricorn).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_capricorn);
        } else if (getResources().getString(R.string.constellation_pisces).equals(constellation)) {
            iv_user_constellation.setImageResource(R.mipmap.icon_constellation_pisces);
        }
    }

    /**
     * Unlike setSex, this checks dialog before dismissing, because it is also reached from the
     * constellation result and from clicks when no dialog is open.
     */
    private void setConstellation() {
        if (profileInfo != null && profileInfo.star != null) {
            if (profileInfo.star.length() < 1) {
                tv_user_constellation.setText(R.string.constellation_meat);
            } else {
                tv_user_constellation.setText(profileInfo.star);
                tv_user_constellation.setTypeface(null, Typeface.NORMAL);
                selectConstellation();
            }
        }
        isEdited = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void selectConstellationOnClick(View view) {
        // Maps each of the 13 constellation button ids to its localized string, then shows it
        // through setConstellation.
        int id = view.getId();
        if (id == R.id.btn_picmeat) {
            profileInfo.star = getResources().getString(R.string.constellation_meat);
            setConstellation();
        } else if (id == R.id.btn_picgemini) {
            profileInfo.star = getResources().getString(R.string.constellation_gemini);
            setConstellation();
        } else if (id == R.id.btn_picsagittarius) {
            profileInfo.star = getResources().getString(R.string.constellation_sagittarius);
            setConstellation();
        } else if (id == R.id.btn_picleo) {
            profileInfo.star = getResources().getString(R.string.constellation_leo);
            setConstellation();
        } else if (id == R.id.btn_pictaurus) {
            profileInfo.star = getResources().getString(R.string.constellation_taurus);
            setConstellation();
        } else if (id == R.id.btn_picaquarius) {
            profileInfo.star = getResources().getString(R.string.constellation_aquarius);
            setConstellation();
        } else if (id == R.id.btn_picvirgo) {
            profileInfo.star = getResources().getString(R.string.constellation_virgo);
            setConstellation();
        } else if (id == R.id.btn_picscorpio) {
            profileInfo.star = getResources().getString(R.string.constellation_scorpio);
            setConstellation();
        } else if (id == R.id.btn_piccancer) {
            profileInfo.star = getResources().getString(R.string.constellation_cancer);
            setConstellation();
        } else if (id == R.id.btn_piccapricorn) {
            profileInfo.star = getResources().getString(R.string.constellation_capricorn);
            setConstellation();
        } else if (id == R.id.btn_picpisces) {
            profileInfo.star = getResources().getString(R.string.constellation_pisces);
            setConstellation();
        } else if (id == R.id.btn_picaries) {
            profileInfo.star = getResources().getString(R.string.constellation_aries);
            setConstellation();
        } else if (id == R.id.btn_piclibra) {
            profileInfo.star = getResources().getString(R.string.constellation_libra);
            setConstellation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set in selectPicForUser and frees the size-check bitmap.
        CropImageActivity.crop_need_back = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }

    }

    /**
     * Saves only when a field edit is pending, then closes the screen.
     */
    private void backSave() {
        if (isEdited) {
            subMitUserInfo();
        }
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so pending edits are still saved when leaving with
        // the back key.
        backSave();
    }


}
