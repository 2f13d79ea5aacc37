/*
 * Sends a webpage card to WeChat through the SDK's IWXAPI object created in the constructor. start
 * reads the configured share description from Constants.Config and, if there is one, hands its
 * url, title, text and thumbnail bytes to shareWeb, which wraps them in a SendMessageToWX request.
 */
package com.cyrofen.cams.helper;

import android.content.Context;

import com.cyrofen.cams.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareUtils {
    private IWXAPI wxApi;

    public WxShareUtils(Context context) {

        String APP_ID = "YOUR_WECHAT_APP_ID";// 微信分配的appid
        // The final false turns off the SDK's signature check when the API object is created.
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
    }

    public void start(int shareTo) {

        // 得到分享内容
        Constants.WxShareModel wxShare = Constants.Config.getWxShare();
        // If no share content is configured, nothing is sent and the caller gets no feedback.
        if (wxShare != null)
            shareWeb(shareTo, wxShare.getUrl(), wxShare.getTitle(), wxShare.getContent(), wxShare.getThumb());
    }

    public void shareWeb(int shareTo, String url, String title, String content, byte[] image) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage webmsg = new WXMediaMessage(webpage);
        webmsg.title = title;
        webmsg.description = content;
        webmsg.thumbData = image;
        SendMessageToWX.Req msgReq = new SendMessageToWX.Req();
        msgReq.transaction = this.buildTransaction("webpage");
        msgReq.message = webmsg;
        // shareTo 2 (ShareDialog's 朋友圈) sends to the timeline; any other value sends to a chat session.
        msgReq.scene = shareTo == 2 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(msgReq);
    }

    private String buildTransaction(final String type) {
        // The tag is the type followed by the millisecond clock, so each request gets a distinct
        // tag unless two are built in the same millisecond.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
