/*
 * Checks that TagManager.addDataTag writes a note's tags through the DBManager of the user passed
 * in, not that of the user stored in the "userid" preference.
 */
package com.weldario.mark.service.manager;

import android.app.Application;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.database.DataTagDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagManagerTest {

    /** A pulled or moved note's tags go to the database of the user being processed, not to the signed-in one. */
    @Test
    public void tagsGoToTheProcessedUsersDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a different signed-in user, so a write that followed the preference would land in
        // that user's table.
        CommUtils.savePreference("userid", "signed-in-user");
        UserInfo user = new UserInfo();
        user.userid = "moved-to-user";
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_1500000000000";
        // Tags are a JSON array string. This one holds a single tag, so exactly one row is
        // expected.
        note.tags = "[\"sea\"]";

        TagManager.addDataTag(new DBManager(app, user), note);

        ArrayList<DataTagInfo> tags = new DataTagDao(app, user.userid).findAllDataTag();
        assertEquals(1, tags.size());
        assertEquals("sea", tags.get(0).tag_name);
        // The signed-in user's tag table must stay empty.
        assertTrue(new DataTagDao(app, "signed-in-user").findAllDataTag().isEmpty());
    }
}
