// Stand-in for sardine-android's OkHttpSardine: a small WebDAV client over OkHttp with basic auth.
// exists = PROPFIND Depth 0, list = PROPFIND Depth 1 (the hrefs of the multistatus answer), createDirectory =
// MKCOL, put = PUT, get = GET. A failed request throws an IOException with the HTTP status.
package com.thegrizzlylabs.sardineandroid.impl;

import android.util.Xml;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Only a no-argument constructor exists, so no OkHttpClient can be passed in as sardine-android's
 * OkHttpSardine(OkHttpClient) allows.
 */
public class OkHttpSardine implements Sardine {

    private static final String PROPFIND = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

    private final OkHttpClient client = new OkHttpClient();
    private String authorization;

    @Override
    public void setCredentials(String username, String password) {
        authorization = Credentials.basic(username, password, StandardCharsets.UTF_8);
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response r = call(propfind(url, "0"))) {
            if (r.code() == 404) {
                return false;
            }
            check(r);
            return true;
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        try (Response r = call(request(url).method("MKCOL", null))) {
            check(r);
        }
    }

    @Override
    public void put(String url, byte[] data) throws IOException {
        try (Response r = call(request(url).put(RequestBody.create(data, null)))) {
            check(r);
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response r = call(request(url).get());
        try {
            check(r);
        } catch (IOException e) {
            r.close();
            throw e;
        }
        return r.body().byteStream();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        try (Response r = call(propfind(url, "1"))) {
            check(r);
            List<DavResource> list = new ArrayList<>();
            XmlPullParser p = Xml.newPullParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(r.body().byteStream(), null);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                // Any DAV:href element in the answer, at any depth, becomes a DavResource holding
                // only its trimmed, undecoded text; sardine-android builds one per response
                // element, with its properties.
                if (e == XmlPullParser.START_TAG && "DAV:".equals(p.getNamespace()) && "href".equals(p.getName())) {
                    list.add(new DavResource(p.nextText().trim()));
                }
            }
            return list;
        } catch (XmlPullParserException e) {
            throw new IOException("bad PROPFIND answer", e);
        }
    }

    private Request.Builder propfind(String url, String depth) {
        return request(url).header("Depth", depth)
                .method("PROPFIND", RequestBody.create(PROPFIND, MediaType.get("application/xml; charset=utf-8")));
    }

    private Request.Builder request(String url) {
        Request.Builder b = new Request.Builder().url(url);
        if (authorization != null) {
            b.header("Authorization", authorization);
        }
        return b;
    }

    private Response call(Request.Builder b) throws IOException {
        return client.newCall(b.build()).execute();
    }

    private static void check(Response r) throws IOException {
        if (!r.isSuccessful()) {
            throw new IOException("WebDAV " + r.request().method() + ": " + r.code() + " " + r.message());
        }
    }
}
