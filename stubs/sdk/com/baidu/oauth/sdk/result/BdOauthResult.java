// Stand-in for the Baidu OAuth SDK's sign-in result: the authorization code, or a message saying why it failed.
package com.baidu.oauth.sdk.result;

public class BdOauthResult {

    private final String code;
    private final String resultMsg;

    public BdOauthResult(String code, String resultMsg) {
        this.code = code;
        this.resultMsg = resultMsg;
    }

    public String getCode() {
        return code;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
