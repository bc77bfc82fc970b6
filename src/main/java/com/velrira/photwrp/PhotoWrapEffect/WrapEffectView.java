/*
 * Shows one bitmap scaled to fit inside the view, centred and with its aspect ratio kept. The
 * bitmap is fixed at construction, and each draw works the fit out again from the current size.
 */
package com.velrira.photwrp.PhotoWrapEffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws its bitmap fitted into the view, centred and with its aspect ratio kept.
 */
public class WrapEffectView extends View {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public WrapEffectView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    protected void onDraw(Canvas canvas) {
        // The smaller ratio makes both sides fit: a 60x80 bitmap in a 1080x1920 view gets min(18,
        // 24) = 18, so it draws at 1080x1440 with 240 px bands above and below.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float left = (getWidth() - bitmap.getWidth() * scale) / 2;
        float top = (getHeight() - bitmap.getHeight() * scale) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), paint);
    }
}
