// Stand-in for sardine-android's DavResource: one entry of a WebDAV folder listing, named by its href.
package com.thegrizzlylabs.sardineandroid;

public class DavResource {

    private final String href;

    public DavResource(String href) {
        this.href = href;
    }

    @Override
    public String toString() {
        return href;
    }
}
