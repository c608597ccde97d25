// Stand-in for the Baidu OAuth SDK entry point: keeps the registration that BdSsoHandler signs in with.
package com.baidu.oauth.sdk.auth;

public class BdOauthSdk {

    static AuthInfo authInfo;

    public static void init(AuthInfo info) {
        authInfo = info;
    }
}
