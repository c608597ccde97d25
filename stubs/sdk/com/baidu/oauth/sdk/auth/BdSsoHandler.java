// Stand-in for the Baidu OAuth SDK's sign-in handler, a plain stand-in for the sign-in service: authorize()
// answers at once as a signed-in user who agrees would, with a newly generated authorization code. It fails
// (onFailure) only when BdOauthSdk.init was not given an app key.
package com.baidu.oauth.sdk.auth;

import android.app.Activity;
import android.content.Intent;

import com.baidu.oauth.sdk.callback.BdOauthCallback;
import com.baidu.oauth.sdk.dto.BdOauthDTO;
import com.baidu.oauth.sdk.result.BdOauthResult;

import java.util.UUID;

public class BdSsoHandler {

    public BdSsoHandler(Activity activity) {
    }

    public void authorize(BdOauthDTO dto, BdOauthCallback callback) {
        AuthInfo info = BdOauthSdk.authInfo;
        if (info == null || info.appKey == null || info.appKey.isEmpty()) {
            callback.onFailure(new BdOauthResult(null, "invalid app key: BdOauthSdk.init not called"));
            return;
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        callback.onSuccess(new BdOauthResult(code, "success"));
    }

    /** The answer above comes without another screen, so no activity result belongs to the sign-in. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
