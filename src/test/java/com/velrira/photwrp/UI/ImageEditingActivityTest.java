package com.velrira.photwrp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;
import com.velrira.photwrp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingActivityTest {
    static final int PHOTO_COLOR = Color.rgb(200, 100, 50);
    ImageEditingActivity activity;
    ImageView photo;

    @Before
    public void open() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[12];
        java.util.Arrays.fill(pixels, PHOTO_COLOR);
        bitmap.setPixels(pixels, 0, 4, 0, 0, 4, 3);
        SavedBitmapHolder.save_bitmap = bitmap;
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        activity = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        photo = activity.findViewById(R.id.img_image_editing);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    Bitmap tapEffect(int position) {
        RecyclerView effects = activity.findViewById(R.id.recy_effect);
        effects.scrollToPosition(position);
        idle();
        effects.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void effectsLookUpThePhotoAndReplaceEachOther() {
        click(R.id.img_effect);
        assertEquals(View.VISIBLE, visibility(R.id.rl_effect));
        assertEquals(21, ((RecyclerView) activity.findViewById(R.id.recy_effect)).getAdapter().getItemCount());
        // Table 3 inverts the colours.
        int inverted = tapEffect(3).getPixel(1, 1);
        assertEquals(55, Color.red(inverted), 2);
        assertEquals(155, Color.green(inverted), 2);
        assertEquals(205, Color.blue(inverted), 2);
        assertEquals(inverted, tapEffect(3).getPixel(1, 1));
        assertNotEquals(inverted, tapEffect(20).getPixel(1, 1));
        assertSame(SavedBitmapHolder.save_bitmap, tapEffect(0));
    }

    @Test
    public void brightnessBarLightensOrDarkensThePhoto() {
        click(R.id.img_contrast);
        assertEquals(View.VISIBLE, visibility(R.id.rl_britghness_image));
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        assertEquals(200, bar.getMax());
        assertEquals(125, bar.getProgress());
        bar.setProgress(40);
        assertEquals(ImageEditingActivity.setBrightness(40), photo.getColorFilter());
    }

    @Test
    public void setBrightnessLaysWhiteAboveAndBlackBelowAHundred() {
        PorterDuffColorFilter lighter = ImageEditingActivity.setBrightness(150);
        assertEquals(Color.argb(127, 255, 255, 255), lighter.getColor());
        assertEquals(PorterDuff.Mode.SRC_OVER, lighter.getMode());
        PorterDuffColorFilter darker = ImageEditingActivity.setBrightness(50);
        assertEquals(Color.argb(127, 0, 0, 0), darker.getColor());
        assertEquals(PorterDuff.Mode.SRC_ATOP, darker.getMode());
        assertEquals(0, Color.alpha(ImageEditingActivity.setBrightness(100).getColor()));
    }

    @Test
    public void backClosesAnOpenPanelFirstThenLeaves() {
        click(R.id.img_effect);
        click(R.id.img_contrast);
        assertEquals(View.GONE, visibility(R.id.rl_effect));
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.rl_britghness_image));
        click(R.id.img_effect);
        click(R.id.imgBack);
        assertEquals(View.GONE, visibility(R.id.rl_effect));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
