/*
 * A sticker view that covers its parent and draws one bitmap at its own offset and scale. The
 * first non-zero size places the bitmap, and touches are then tested against its rectangle. Each
 * down event that lands on the sticker reports onEdit and then onTop, so the owner can pick the
 * sticker in edit and restack it. The owner must set the bitmap before layout and the listener
 * before the first touch, and calls setInEdit to show or hide the frame and the delete corner.
 */
package com.velrira.photwrp.StickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the whole parent: its bitmap starts centred and is dragged by touch. In edit
 * it shows a frame and a delete corner at the top left. A touch that misses the sticker is not
 * taken, so the views beneath get it.
 */
public class StickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    private boolean placed;
    private float left;
    private float top;
    private float scale = 1.0F;
    private float lastX;
    private float lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        // 12 dp in pixels; it is both the drawn radius of the red corner and its touch radius.
        this.cornerRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // placed keeps later resizes from moving a sticker that has been dragged. A 128x128 bitmap
        // in a 1000x800 view gets min(1, 3.9, 3.1) = 1 and sits at (436, 336); the cap at 1 means
        // small bitmaps are never enlarged.
        if (!placed && w > 0 && h > 0) {
            // A new sticker fills at most half of the view, centred.
            placed = true;
            scale = Math.min(1.0F, Math.min(w / 2.0F / bitmap.getWidth(), h / 2.0F / bitmap.getHeight()));
            left = (w - bitmap.getWidth() * scale) / 2;
            top = (h - bitmap.getHeight() * scale) / 2;
        }
    }

    private RectF bounds() {
        return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    protected void onDraw(Canvas canvas) {
        RectF bounds = bounds();
        canvas.drawBitmap(bitmap, null, bounds, paint);
        if (inEdit) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(bounds, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(bounds.left, bounds.top, cornerRadius, paint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Checked before the bounds test because the circle reaches outside the rectangle.
                // It is measured from left and top, so it follows drags.
                if (inEdit && Math.hypot(x - left, y - top) <= cornerRadius) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (!bounds().contains(x, y)) {
                    // Refusing the down event lets the touch fall through to the views below, and
                    // the rest of this gesture then skips this view.
                    return false;
                }
                operationListener.onEdit(this);
                operationListener.onTop(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves by the change since the previous event, which is why lastX and lastY are
                // stored on the down event too.
                left += x - lastX;
                top += y - lastY;
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
