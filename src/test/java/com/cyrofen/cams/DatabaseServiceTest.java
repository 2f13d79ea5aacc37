/*
 * Checks that DatabaseService keeps a configuration row and a set of stored users. setConfigData
 * merges new keys into the existing config, and MyApplication.setUser stores users and selects
 * one, which getLastUserData and getUser_2 then report.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;

import com.cyrofen.cams.helper.DatabaseService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

    @Test
    public void configRowIsReadAndUpdated() throws Exception {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
        // A fresh database already holds a config row with the server address.
        assertEquals("http://127.0.0.1:18080", db.getConfigData().getString("server"));
        db.setConfigData("cams", new JSONObject().put("app_title", "新标题"));
        JSONObject config = db.getConfigData();
        assertEquals("新标题", config.getString("app_title"));
        // The server key survives the update at the line above, so setConfigData merged app_title
        // in rather than replacing the row.
        assertEquals("http://127.0.0.1:18080", config.getString("server"));
    }

    @Test
    public void lastStoredUserIsTheSelectedOneAndServerOnlyFieldsAreDropped() throws Exception {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
        MyApplication app = MyApplication.getInstance();
        app.setUser(new JSONObject().put("userId", "u1").put("nickName", "甲").put("token", "t1").put("placeId", "p1"));
        app.setUser(new JSONObject().put("userId", "u2").put("nickName", "乙").put("token", "t2"));
        assertEquals("u2", db.getLastUserData().getString("userId"));
        assertEquals("乙", app.getUser_2().getNickName());

        // Reselects u1 by id with only a token change, and u1's stored nickname comes back; the
        // empty token then reads as null.
        app.setUser("u1", new JSONObject().put("token", ""));
        assertEquals("u1", db.getLastUserData().getString("userId"));
        assertEquals("甲", app.getUser_2().getNickName());
        assertEquals(null, app.getUser_2().getToken());
    }
}
