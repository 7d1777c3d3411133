// Stand-in for com.github.chrisbanes.photoview.PhotoView (PhotoView, which no registry here serves); the app
// uses it only as an ImageView that shows a whole picture, so this is an ImageView fitted to its bounds.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
