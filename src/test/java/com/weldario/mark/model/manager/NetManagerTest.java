package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.stubserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** NetManager against the app server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetManagerTest {
    private AppServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        CommUtils.initUitls(RuntimeEnvironment.getApplication());
        server = new AppServer(0, Files.createTempDirectory("appserver").toFile());
        base = server.start();
        NetManager.init(base);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserInfo register(String phone, String password) throws IOException {
        UserInfo user = new UserInfo();
        user.phoneNumber = phone;
        user.password = CommUtils.md5(password);
        assertTrue(NetManager.sendRegisterPhoneNumber(user));
        assertFalse(NetManager.phoneCheckAndRegister(user, "wrong"));
        assertTrue(NetManager.phoneCheckAndRegister(user, server.smsCode(phone)));
        return user;
    }

    @Test
    public void registersWithSmsCodeAndLogsInByPassword() throws IOException {
        UserInfo registered = register("13800000001", "secret");
        assertTrue(registered.email.endsWith("@" + AppServer.MAIL_DOMAIN));

        UserInfo user = new UserInfo();
        user.loginname = "13800000001";
        user.password = CommUtils.md5("wrong");
        assertFalse(NetManager.login(user));
        assertEquals("wrong password", user.errorMsg);
        user.password = CommUtils.md5("secret");
        assertTrue(NetManager.login(user));
        assertEquals(registered.userid, user.userid);
        assertFalse(NetManager.getTokenByUserInfo(user).isEmpty());
    }

    @Test
    public void sharedNoteIsPostedAsFavouriteAndListed() throws IOException {
        UserInfo user = register("13800000002", "secret");
        NoteDataInfo note = new NoteDataInfo();
        note.dataId = "1001_1500000000000";
        note.dataTitle = "Trip";
        assertTrue(NetManager.shareUrl(user, note));
        assertTrue(note.shareUrl.startsWith(base.replace("/index.php", "/share/")));

        assertTrue(NetManager.postCollection(user, note.shareUrl, "web"));
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(user, 0);
        assertEquals(1, changes.size());
        assertEquals("1006", changes.get(0).getCategoryIdBydataId());
        assertEquals("a", changes.get(0).operate);
        assertTrue(NetManager.checkoutNewData(user, changes.get(0).version).isEmpty());
        assertFalse(NetManager.postCollection(user, base.replace("/index.php", "/share/none"), "web"));
    }

    @Test
    public void listsThemesAndTemplatesWithTheirZips() throws IOException {
        ArrayList<ThemeInfo> themes = NetManager.getThemeList();
        assertEquals("travel", themes.get(0).theme_id);
        assertEquals(1, NetManager.getTemplateListByThemeId("travel").size());

        TemplateInfo white = NetManager.getTemplateByName("TheWhite");
        ArrayList<String> names = new ArrayList<String>();
        try (ZipInputStream zip = new ZipInputStream(new URL(white.down_url).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertTrue(names.contains("info.json") && names.contains("index.html"));
    }

    @Test
    public void tokenReplacedByNewerLoginAnswers2400() throws IOException {
        UserInfo user = register("13800000003", "secret");
        NetManager.checkoutOldData(user, 0);

        HttpURLConnection other = (HttpURLConnection) new URL(base).openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write(("a=login&loginname=13800000003&password=" + CommUtils.md5("secret")).getBytes("UTF-8"));
        }
        assertEquals(200, other.getResponseCode());
        try {
            NetManager.checkoutOldData(user, 0);
            fail();
        } catch (IOException e) {
            assertEquals("2400", e.getMessage());
        }
    }
}
