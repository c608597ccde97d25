// Stand-in for sardine-android's Sardine: a WebDAV client (see impl.OkHttpSardine).
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Only six methods; the real interface also has delete.
 */
public interface Sardine {
    void setCredentials(String username, String password);

    boolean exists(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    void put(String url, byte[] data) throws IOException;

    InputStream get(String url) throws IOException;

    List<DavResource> list(String url) throws IOException;
}
