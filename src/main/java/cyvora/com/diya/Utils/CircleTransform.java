/*
 * Takes the largest centred square of the source image. It paints that square through a clamped
 * bitmap shader as a circle on a new ARGB_8888 bitmap of the same side, so the corners stay
 * transparent.
 */
package cyvora.com.diya.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 300×200 source, size is 200 and the crop starts at x 50, y 0.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (squared != source) {
            source.recycle();
        }

        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        // The square is no longer needed once drawn; only the circle bitmap is returned.
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso caches transformed images by this key; one fixed key fits because the output
        // depends only on the source.
        return "circle";
    }
}
