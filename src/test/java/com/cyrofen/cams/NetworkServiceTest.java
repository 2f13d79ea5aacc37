/*
 * Sends a signed POST through NetworkService.httpPostJsonObjectRequest to the server's my-info
 * endpoint and checks the three ways it can end. The post helper sets the current user's id, token
 * and secret, then idles until the callback stores a response or error, or until an activity is
 * started. A valid session returns the profile, a signature made with the wrong secret reaches
 * onError as ResponseError 1002, and an unknown token opens LoginActivity and clears the stored
 * token without calling onError.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.VolleyError;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    private StandInServer server;
    private MainPagerActivity activity;
    /**
     * Stays null until onSuccess runs; together with error it tells post() which outcome came.
     */
    private JSONObject response;
    private ResponseError error;

    @Before
    public void setUp() {
        server = StandIn.start();
        activity = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    private void post(String token, String secret) throws InterruptedException {
        GUserModel user = MyApplication.getInstance().getUser_2();
        user.setUserId("u1001");
        user.setToken(token);
        user.setSecret(secret);
        Map<String, Object> params = new HashMap<>();
        // A parameter with a slash and Chinese text, so the signed request carries characters that
        // need encoding.
        params.put("note", "a/b 文化");
        NetworkService.httpPostJsonObjectRequest(activity, server.baseUrl() + "/api/my/my-info", "test", params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        response = json;
                    }

                    @Override
                    public void onError(VolleyError volleyError, ResponseError responseError) {
                        error = responseError;
                    }
                });
        // Any of the three ends stops the wait: success, an error callback, or a started screen
        // such as login.
        StandIn.idleUntil(() -> response != null || error != null || shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void signedPostIsAcceptedByTheServer() throws Exception {
        String token = server.store().openSession("u1001", "0123456789abcdef0123456789abcdef");
        post(token, "0123456789abcdef0123456789abcdef");
        assertEquals("张三", response.getJSONObject("data").getString("nickName"));
    }

    @Test
    public void wrongSignatureReachesTheCallbackAsResponseError() throws Exception {
        String token = server.store().openSession("u1001", "0123456789abcdef0123456789abcdef");
        // The token is valid but the request is signed with a secret the server does not hold for
        // it.
        post(token, "another secret");
        assertEquals(1002, error.getCode());
    }

    @Test
    public void expiredTokenOpensLogin() throws Exception {
        post("no-such-token", "0123456789abcdef0123456789abcdef");
        // An unknown token does not reach onError; the user is sent to login instead.
        assertNull(error);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyApplication.getInstance().getUser_2().getToken());
    }
}
