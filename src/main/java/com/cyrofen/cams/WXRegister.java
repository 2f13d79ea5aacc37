/*
 * On any broadcast it receives, creates a WeChat API object and registers the given app id with
 * WeChat.
 */
package com.cyrofen.cams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        //将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }
}
