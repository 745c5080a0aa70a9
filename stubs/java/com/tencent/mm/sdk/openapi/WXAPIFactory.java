package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK, which no registry serves and whose app cannot run here. The
 * handle it makes keeps every request sent to it in SENT, in order, instead of opening WeChat.
 */
public class WXAPIFactory {

    public static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registered;

            // This always succeeds, unlike the WeChat SDK's registerApp, which fails when WeChat
            // is not installed.
            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (registered == null) {
                    return false;
                }
                SENT.add(req);
                return true;
            }
        };
    }
}
