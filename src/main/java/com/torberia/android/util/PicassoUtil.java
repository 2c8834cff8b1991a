/*
 * Builds Picasso transformations that resize decoded bitmaps: one scales to a fixed height and
 * keeps the aspect ratio, the other scales so the shorter side equals a diameter and paints the
 * centre of the image into a circle. Both recycle the bitmap they replace, and both put the size
 * into their cache key.
 */
package com.torberia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Utility class for Picasso only.
 *
 */
public class PicassoUtil {

    public static final String FULL_HEIGHT_TRANSFORMATION_KEY = "full_height_transformation_key";
    public static final String CENTERED_CIRCLE_TRANSFORMATION_KEY = "centered_circle_key";

    /**
     * The width follows the aspect ratio and is truncated by the int cast: a 400x300 source with
     * height 150 gives a ratio of 1.333 and a width of 200.
     */
    public static Transformation getFullHeightTransformation(final int height) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (source == null) {
                    return null;
                }
                double aspectRatio = (double) source.getWidth() / source.getHeight();
                int targetWidth = (int) (height * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, height, false);
                // Recycling when the sizes already match would destroy the bitmap being returned,
                // so only a replaced source is recycled.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // The height is part of the key so Picasso caches each height separately.
                return FULL_HEIGHT_TRANSFORMATION_KEY + "_" + String.valueOf(height);
            }
        };
    }

    public static Transformation getCenteredCircleTransformation(final int diameter) {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (source == null) {
                    return null;
                }
                double aspectRatio = (double) source.getHeight() / source.getWidth();
                int targetWidth, targetHeight;
                // The shorter side is scaled to the diameter. For example, a 400x300 source with
                // diameter 100 has a ratio of 0.75, so the height becomes 100 and the width
                // becomes 133; the extra width is cropped by the circle.
                if (source.getWidth() > source.getHeight()) {
                    targetHeight = diameter;
                    targetWidth = (int) (targetHeight / aspectRatio);
                } else {
                    targetWidth = diameter;
                    targetHeight = (int) (targetWidth * aspectRatio);
                }
                Bitmap scaledSource = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (scaledSource != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                // ARGB_8888 keeps the area outside the circle transparent.
                Bitmap result = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(result);
                final Paint paint = new Paint();
                final BitmapShader shader = new BitmapShader(scaledSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                // The scaled image is shifted so that its middle lies under the circle's centre.
                Matrix matrix = new Matrix();
                // With the 133x100 example, the shift is (-16.5, 0), which crops the overflow
                // evenly on both sides.
                matrix.setTranslate((diameter - targetWidth) / 2f, (diameter - targetHeight) / 2f);
                shader.setLocalMatrix(matrix);
                paint.setShader(shader);
                paint.setAntiAlias(true);
                int cx = diameter / 2;
                int cy = diameter / 2;
                // Integer division makes the radius 50 for a diameter of 101.
                canvas.drawCircle(cx, cy, diameter / 2, paint);
                // The pixels are now copied into the result; if no scaling happened this is the
                // source itself, which is then recycled here.
                scaledSource.recycle();
                return result;
            }

            @Override
            public String key() {
                return CENTERED_CIRCLE_TRANSFORMATION_KEY + "_" + String.valueOf(diameter);
            }
        };
    }

}
