// Stand-in for the Baidu OAuth SDK's sign-in callback.
package com.baidu.oauth.sdk.callback;

import com.baidu.oauth.sdk.result.BdOauthResult;

public interface BdOauthCallback {
    void onSuccess(BdOauthResult result);

    void onFailure(BdOauthResult result);
}
