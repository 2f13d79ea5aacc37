/*
 * Sets up the shared services at process start and holds the one current-user object. onCreate
 * stores itself in mInstance, opens the database, loads the config from it, and fills the user
 * from the stored row. It then creates the Volley queue, image loader, WeChat API and location
 * service. Logins and profile edits go through setUser, which writes the allowed fields to the
 * database and then rereads the selected row into mUser, so mUser follows the database after each
 * write.
 */
package com.cyrofen.cams;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyrofen.cams.helper.DatabaseService;
import com.cyrofen.cams.helper.JsonUtils;
import com.cyrofen.cams.location.LocationService;
import com.cyrofen.cams.model.GConfigModel;
import com.cyrofen.cams.model.GUserModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Set in onCreate and null before the application object has been created.
     */
    private static MyApplication mInstance;
    private DatabaseService mDbService;
    private GConfigModel mConfig;
    // 当前用户：唯一的实例，登录、退出只改它的字段
    private static final GUserModel mUser = new GUserModel();
    private RequestQueue mRequestQueue;
    private IWXAPI mWxApi;
    public LocationService locationService;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mDbService = new DatabaseService(this);

        // 配置：数据库 config 表中的一行
        mConfig = JsonUtils.jsonToBean(mDbService.getConfigData().toString(), GConfigModel.class);
        mConfig.setBundleName(getPackageName());
        try {
            // If the lookup fails, the version keeps whatever the row held, and only a log line is
            // written.
            mConfig.setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, e.getMessage());
        }

        // 当前用户：users 表中 selected = 1 的一行
        JSONObject user = mDbService.getLastUserData();
        // With no selected user, mUser keeps the field values it was constructed with.
        if (user != null) {
            readUser(user);
        }

        mRequestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
        locationService = new LocationService(this);
    }

    public GConfigModel getConfig() {
        return mConfig;
    }

    public GUserModel getUser_2() {
        return mUser;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    /**
     * 保存登录后的完整用户信息，并设为当前用户
     */
    public void setUser(JSONObject userInfo) throws JSONException {
        // Stamps the save time in milliseconds, which readUser later loads as the timestamp. A
        // userInfo without "userId" makes getString throw before anything is saved.
        userInfo.put("timestamp", System.currentTimeMillis());
        setUser(userInfo.getString("userId"), userInfo);
    }

    /**
     * 合并部分用户信息到数据库和当前用户
     */
    public void setUser(String userId, JSONObject partial) {
        // A null id returns without writing anything, and mUser is left unchanged.
        if (userId == null) return;
        // Only keys listed by getUserFields are copied. For example, {"nickName":"A","foo":1}
        // writes only nickName.
        List<String> fields = Arrays.asList(mDbService.getUserFields());
        JSONObject row = new JSONObject();
        for (Iterator<String> keys = partial.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (fields.contains(key)) {
                try {
                    row.put(key, partial.get(key));
                } catch (JSONException ignore) {
                }
            }
        }
        mDbService.setUserData(userId, row);
        // Rereads the selected row instead of applying partial directly, so mUser reflects the
        // merged database state.
        JSONObject user = mDbService.getLastUserData();
        if (user != null) {
            readUser(user);
        }
    }

    /**
     * Every field is read with opt*, so missing keys become "" or 0 instead of throwing. The face
     * is decoded only when it is stored as a byte array; otherwise the previous face bitmap stays.
     */
    private void readUser(JSONObject user) {
        mUser.setUserId(user.optString("userId"));
        mUser.setUserName(user.optString("userName"));
        mUser.setNickName(user.optString("nickName"));
        mUser.setRealName(user.optString("realName"));
        mUser.setPhoneNumber(user.optString("phoneNumber"));
        mUser.setRoles(user.optString("roles"));
        mUser.setToken(new String(user.optString("token")));
        mUser.setSecret(user.optString("secret"));
        mUser.setTimestamp(user.optLong("timestamp"));
        Object face = user.opt("face");
        if (face instanceof byte[]) {
            mUser.setFace(BitmapFactory.decodeByteArray((byte[]) face, 0, ((byte[]) face).length));
        }
    }
}
