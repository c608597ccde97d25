/*
 * Delegates each check to the platform's default verifier, fetched at call time, so it accepts
 * exactly what that verifier accepts.
 */
package cn.ms.util.okhttp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 主机名按系统默认的规则校验，证书须属于所连的主机
 */
public class TrustAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
