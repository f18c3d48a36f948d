package com.fenrano.fenrano.mapping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws views that are not attached to a window, such as the map's marker view, into bitmaps.
 */
public class BitmapUtils {

    /**
     * Measures the view at its LayoutParams size (wrap content when it has none or asks for it),
     * lays it out and draws it into a new ARGB_8888 bitmap of that size (at least 1x1).
     */
    public static Bitmap createFromView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(measureSpec(width), measureSpec(height));
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int measureSpec(int size) {
        return size >= 0
                ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
