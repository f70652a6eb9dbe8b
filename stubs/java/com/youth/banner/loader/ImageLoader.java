// Stand-in for the banner library (com.youth.banner.loader.ImageLoader), which no registry
// serves: the app's way of putting one slide's image (path as given to setImages) into a view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
