// Stand-in for the Baidu OAuth SDK's sign-in request: how to sign in (oauthType) and the state to send.
package com.baidu.oauth.sdk.dto;

public class BdOauthDTO {
    public int oauthType;
    public String state;
}
