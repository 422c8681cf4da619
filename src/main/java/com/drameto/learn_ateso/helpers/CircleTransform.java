/*
 * Turns any loaded bitmap into a circular image for Glide. The centre square of the source is cut
 * out and painted as a filled circle onto a bitmap taken from Glide's pool, leaving the corners
 * transparent. The id bytes, equals and hashCode let Glide treat every instance as the same
 * transformation in its memory and disk caches.
 */
package com.drameto.learn_ateso.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that crops a picture to a circle (for profile pictures).
 */
public class CircleTransform extends BitmapTransformation {

    private static final String LOG_TAG = CircleTransform.class.getSimpleName();
    /**
     * Keys cached results, so it must stay unique to this class; changing it leaves circles cached
     * under the old key unused.
     */
    private static final String ID = "com.drameto.learn_ateso.helpers.CircleTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Makes the transformation; the context is not needed to crop.
     */
    public CircleTransform(Context context) {
        super();
    }

    /**
     * Crops the picture's centre square to a circle.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, and the result's side is the source's shorter side;
        // for example, a 300x200 source gives 200x200.
        return circleCrop(pool, toTransform);
    }

    /**
     * Draws the centre square of the source through a circular shader onto a pooled bitmap.
     */
    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // Trace for 300x200: size = 200, x = (300 - 200) / 2 = 50 and y = 0, so the middle 200
        // columns are kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // ARGB_8888 keeps an alpha channel so the area outside the circle can be transparent, and
        // pool.get hands back a cleared bitmap, so nothing from its earlier use shows in the
        // corners.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The square and the result are both size by size, so the shader maps pixels one to one,
        // and CLAMP only matters at the very edge.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The centre and the radius are both size / 2, so the circle touches all four sides; with
        // size 200 it is centred at (100, 100) with radius 100.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * Adds this transformation's id to the disk cache key.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    /**
     * Any two CircleTransforms crop the same way, so they are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Glide compares transformations by equals and hashCode when building cache keys, so these
        // must agree with the fixed ID.
        return o instanceof CircleTransform;
    }

    /**
     * Returns the hash of the transformation's id.
     */
    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
