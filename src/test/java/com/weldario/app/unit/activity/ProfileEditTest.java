/*
 * Follows the profile editor from the account screen through the avatar, the text fields, gender
 * and constellation, then checks what was saved locally and on the server. Each child screen is
 * started for a result: the test builds it from the recorded intent, acts on it, and passes its
 * result code and intent back to the profile through ShadowActivity.receiveResult, in place of the
 * framework's own result delivery. Pressing back on the profile is what writes the profile record,
 * which is read back through DBManager. The nickname is checked on the server by a fresh
 * NetManager login.
 */
package com.weldario.app.unit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.unit.R;
import com.weldario.mark.app.TestSupport;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.multiphoto.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /** From the Me hub's profile row: each field edited in its screen, the avatar cropped, all saved on back. */
    @Test
    public void profileEditsFromTheHubAreSaved() throws Exception {
        final UserInfo user = TestSupport.signIn("13800000061");
        AccountActivity hub = Robolectric.buildActivity(AccountActivity.class).setup().get();
        hub.findViewById(R.id.ll_profile).performClick();
        // The profile screen is built from the intent the account screen started for a result.
        final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        final ShadowActivity screen = shadowOf(profile);
        // Editing begins only once the loaded user name is shown.
        TestSupport.waitFor(() -> ((TextView) profile.findViewById(R.id.tv_user_name)).length() > 0);

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 600x400 source gives the later square check meaning, since the saved avatar can
            // only be square if cropping took place.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar flow runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.iv_user_image).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands the picked file back as a RESULT_OK pick result, after which the profile starts
        // the crop screen.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop save sets the cropper's result, which is then relayed to the profile.
        cropper.findViewById(com.weldario.mark.app.R.id.tv_crop_save).performClick();
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        edit(screen, profile, R.id.rl_user_name, R.id.et_nickname, "Tide");
        edit(screen, profile, R.id.rl_user_sign, R.id.et_intro, "Sea notes");
        // The profession editor uses the same et_intro field id as the signature editor.
        edit(screen, profile, R.id.rl_user_profession, R.id.et_intro, "Sailor");
        // Null means the field is a choice to click instead of text to type.
        edit(screen, profile, R.id.rl_user_sex, R.id.gender_female, null);
        profile.findViewById(R.id.rl_user_constellation).performClick();
        ShadowActivity.IntentForResult star = screen.getNextStartedActivityForResult();
        ConstellationActivity stars = Robolectric.buildActivity(ConstellationActivity.class, star.intent).setup().get();
        // Clicks list position 5, which the assertion below matches against entry 5 of the
        // constellation array.
        stars.rv_container.findViewHolderForAdapterPosition(5).itemView.performClick();
        screen.receiveResult(star.intent, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());
        // Leaving the profile through its back button is what stores the edits.
        profile.findViewById(R.id.iv_back).performClick();

        ProfileInfo saved = new ProfileInfo();
        saved.init(DBManager.getDataDAO(profile, user.userid).getProfile());
        assertEquals("Sea notes", saved.intro);
        assertEquals("Sailor", saved.profession);
        assertEquals(profile.getString(R.string.gender_female), saved.gender);
        assertEquals(profile.getResources().getStringArray(R.array.constellation)[5], saved.star);
        // The saved avatar path is the destination file that the crop intent was given.
        assertEquals(crop.intent.getStringExtra("image-dest-file"), saved.headImg);
        Bitmap avatar = BitmapFactory.decodeFile(saved.headImg);
        // The source went in at 600x400 and comes out with equal sides, which proves the crop was
        // applied.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        // The nickname update is asynchronous, so the test waits until the new user record holds
        // it.
        TestSupport.waitFor(() -> "Tide".equals(DBManager.getNewUserDAO(profile, user.userid).getUserInfo().nickname));
        UserInfo server = new UserInfo();
        server.loginname = user.loginname;
        // The login uses the md5 of "secret"; its success and the nickname it returns show that
        // the change reached the server.
        server.password = CommUtils.md5("secret");
        assertTrue(NetManager.login(server));
        assertEquals("Tide", server.nickname);
    }

    /** Opens the field's editor, enters the value (or clicks the choice) and hands the saved result back. */
    private static void edit(ShadowActivity screen, Activity profile, int row, int field, String value) {
        profile.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        UserInfoEditorActivity editor = Robolectric.buildActivity(UserInfoEditorActivity.class, started.intent).setup().get();
        // Text fields get their value typed in, and choice fields are clicked.
        if (value != null) ((EditText) editor.findViewById(field)).setText(value);
        else editor.findViewById(field).performClick();
        editor.tv_save.performClick();
        // Relays the editor's result as the framework would deliver it.
        screen.receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }
}
