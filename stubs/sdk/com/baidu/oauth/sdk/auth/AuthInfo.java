// Stand-in for the Baidu OAuth SDK's AuthInfo: the app's sign-in registration (app key, redirect uri, scope).
package com.baidu.oauth.sdk.auth;

import android.content.Context;

public class AuthInfo {

    final Context context;
    final String appKey;
    final String redirectUri;
    final String scope;

    public AuthInfo(Context context, String appKey, String redirectUri, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }
}
