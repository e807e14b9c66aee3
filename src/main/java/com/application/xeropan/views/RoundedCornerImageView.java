/*
 * Draws the image of its BitmapDrawable masked to a rounded rectangle the size of the view. onDraw
 * copies the bitmap and passes it to getRoundedCornerBitmap. That method paints an opaque
 * round-rect mask, fills chosen quarters square, and draws the input, scaled by scaleBitmap, into
 * the mask. With the flags onDraw passes, the top corners get a 5 dp radius and the bottom corners
 * stay square.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundedCornerImageView extends AppCompatImageView {
    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    /**
     * Stretches the bitmap to exactly wantedWidth by wantedHeight without keeping its aspect
     * ratio: it is drawn centred, then scaled about the centre. For example, 100×50 into 200×200
     * gives scales of 2 and 4; drawn at (50, 75), its left edge maps to 100 − 2·50 = 0 and its top
     * to 100 − 4·25 = 0.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);

        Matrix m = new Matrix();
        float offsetx = wantedWidth / 2.0f;
        float offsety = wantedHeight / 2.0f;
        float scalex = (float) wantedWidth / bitmap.getWidth();
        float scaley = (float) wantedHeight / bitmap.getHeight();

        m.setScale(scalex, scaley, offsetx, offsety);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Canvas canvas = new Canvas(output);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, offsetx - bitmap.getWidth() / 2, offsety - bitmap.getHeight() / 2, paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w,
                                                int h, boolean squareTL, boolean squareTR, boolean squareBL,
                                                boolean squareBR) {

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);
        // The radius is given in dp, so 5 at density 2 becomes 10 px.
        final float roundPx = pixels * densityMultiplier;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // draw rectangles over the corners we want to be square
        if (squareTL) {
            // Because y grows downward, this rectangle covers the lower-left quarter; each flag
            // fills one quarter of the mask solid.
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }

        // SRC_IN keeps the scaled input only where the mask is opaque. The grey mask colour never
        // shows, and the corners outside the mask stay transparent from drawARGB.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmap(input, w, h), 0, 0, paint);
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the masked bitmap is drawn. A drawable that is not a
        // BitmapDrawable draws nothing.
        Drawable d = getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return;
        }
        Bitmap input = ((BitmapDrawable) d).getBitmap();
        if (input != null) {
            input = input.copy(Bitmap.Config.ARGB_8888, true);
            // The mask is sized to the view, not the bitmap, so the image is stretched to fill the
            // view from (0, 0).
            int w = getWidth(), h = getHeight();
            input = getRoundedCornerBitmap(getContext(), input, 5, w, h, true, true, false,
                    false);
            canvas.drawBitmap(input, 0, 0, null);
        }
    }

}
