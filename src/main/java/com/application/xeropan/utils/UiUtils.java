package com.application.xeropan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.application.xeropan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Small helpers for the screen: sizes, resource lookups by name, bitmaps and image loading.
 */
public class UiUtils {

    /**
     * How an image loaded from a URL is shown.
     */
    public enum ImageOption {
        RECTANGLE,
        SQUARE,
        ROUNDED_RECTANGLE
    }

    private static final float STAR_OFF_ALPHA = 0.3f;

    public static String getDensityName(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            return "xxxhdpi";
        } else if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        }
        return "ldpi";
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The id of the string resource of that name, or 0 when there is none.
     */
    public static int getStringResName(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * The id of the drawable resource of that name, or 0 when there is none.
     */
    public static int getDrawableResName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * True unless the system's animator duration scale is switched off.
     */
    public static boolean isAnimationEnabled(Context context) {
        float scale = android.provider.Settings.Global.getFloat(context.getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale != 0f;
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scales the bitmap down to fit in maxWidth x maxHeight, keeping its proportions. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
    }

    /**
     * The drawable as a bitmap as wide as the dimension, keeping its proportions.
     */
    public static Bitmap getScaledDrawable(Resources resources, int drawable, int dimen) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawable);
        int width = resources.getDimensionPixelSize(dimen);
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap cropped to the circle in its centre.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayImage(String url, ImageView imageView, ImageOption imageOption) {
        displayImage(url, imageView, null, imageOption);
    }

    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }

    /**
     * Loads the image into the view; ROUNDED_RECTANGLE rounds its corners. The listener, when
     * given, hears the load.
     */
    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener, ImageOption imageOption) {
        if (imageOption == ImageOption.ROUNDED_RECTANGLE) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(imageView.getResources().getDimensionPixelSize(R.dimen.imageCornerRadius)))
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, options, listener);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, listener);
        }
    }

    /**
     * Shows a lesson's best result on its three stars: one star lights the first, two light the
     * first and the third, three light all. The others are dimmed.
     */
    public static void setupStars(Context context, ImageView star1, ImageView star2, ImageView star3, int stars) {
        star1.setImageResource(R.drawable.star);
        star2.setImageResource(R.drawable.star);
        star3.setImageResource(R.drawable.star);
        star1.setAlpha(stars >= 1 ? 1f : STAR_OFF_ALPHA);
        star3.setAlpha(stars >= 2 ? 1f : STAR_OFF_ALPHA);
        star2.setAlpha(stars >= 3 ? 1f : STAR_OFF_ALPHA);
    }
}
