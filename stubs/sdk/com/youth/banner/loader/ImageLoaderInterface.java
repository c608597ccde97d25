// Stand-in for youth banner's ImageLoaderInterface: makes the view for one banner image and shows the image in it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface {
    /** May return null: the Banner then uses a plain ImageView. */
    View createImageView(Context context);

    void displayImage(Context context, Object path, View imageView);
}
