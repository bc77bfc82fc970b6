package com.velrira.photwrp.PhotoWrapEffect;

import android.graphics.Bitmap;

/**
 * Hands bitmaps from one screen to the next.
 */
public class SavedBitmapHolder {
    /** The picked photo, which PhotoWrap starts from. */
    public static Bitmap originalBitmap;
    /** The snapshot that the current mesh view warps. */
    public static Bitmap bitmap;
    /** The picture that ImageEditingActivity edits. */
    public static Bitmap save_bitmap;
}
