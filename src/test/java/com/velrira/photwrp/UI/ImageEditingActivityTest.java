/*
 * Robolectric tests of ImageEditingActivity. Each test starts it with a single-colour 4x3 photo in
 * SavedBitmapHolder.save_bitmap, runs AsyncTasks inline, and idles the main looper so that work
 * has finished before any assertion. Sticker and text tests go through the real StickerAvtivity
 * and TextActivity and relay their results back. Touch tests dispatch events to rl_sticker.
 */
package com.velrira.photwrp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;
import com.velrira.photwrp.R;
import com.velrira.photwrp.StickerView.StickerView;
import com.velrira.photwrp.Utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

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
        // AsyncTask work then runs on the posting thread, so idle() also delivers its results.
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
        // RecyclerView only creates holders for laid-out rows, so the position is scrolled into
        // view first; otherwise findViewHolderForAdapterPosition gives null.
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
        // Inverting 200, 100, 50 gives 255 minus each value, which is 55, 155, 205. The lookup is
        // allowed 2 levels of error.
        assertEquals(55, Color.red(inverted), 2);
        assertEquals(155, Color.green(inverted), 2);
        assertEquals(205, Color.blue(inverted), 2);
        // Tapping the same effect again gives the same pixel, so each effect starts from the
        // untouched photo and not from the last result.
        assertEquals(inverted, tapEffect(3).getPixel(1, 1));
        assertNotEquals(inverted, tapEffect(20).getPixel(1, 1));
        // Effect 0 shows the very same bitmap object.
        assertSame(SavedBitmapHolder.save_bitmap, tapEffect(0));
    }

    @Test
    public void brightnessBarLightensOrDarkensThePhoto() {
        click(R.id.img_contrast);
        assertEquals(View.VISIBLE, visibility(R.id.rl_britghness_image));
        SeekBar bar = activity.findViewById(R.id.seek_bar);
        assertEquals(200, bar.getMax());
        assertEquals(125, bar.getProgress());
        // Setting the progress fires the bar's listener, which puts the setBrightness filter for
        // that value on the photo view.
        bar.setProgress(40);
        assertEquals(ImageEditingActivity.setBrightness(40), photo.getColorFilter());
    }

    @Test
    public void setBrightnessLaysWhiteAboveAndBlackBelowAHundred() {
        PorterDuffColorFilter lighter = ImageEditingActivity.setBrightness(150);
        // Brightness is measured from 100. At 150, white is laid over the photo at alpha 127. At
        // 50, black is laid at alpha 127 with SRC_ATOP, so it darkens only where the photo has
        // pixels. At 100 the alpha is 0 and nothing changes.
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
        // Back first closes an open panel instead of leaving.
        assertEquals(View.GONE, visibility(R.id.rl_britghness_image));
        click(R.id.img_effect);
        click(R.id.imgBack);
        assertEquals(View.GONE, visibility(R.id.rl_effect));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Picks sticker `position` on the real picker, or leaves it with back for -1; the picker's answer comes back. */
    void pickSticker(int position) {
        click(R.id.img_sticker);
        // The started intent is reused to build the picker, so the result can be matched to its
        // request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        StickerAvtivity picker = Robolectric.buildActivity(StickerAvtivity.class, request).setup().get();
        idle();
        if (position < 0) {
            picker.onBackPressed();
        } else {
            // The picker's RecyclerView is the only child of the content frame.
            RecyclerView stickers = (RecyclerView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            stickers.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        assertTrue(picker.isFinishing());
        // After back, the picker has the default cancelled code and no intent; the test then
        // expects nothing added.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Types `text` on the real text screen; its answer comes back. */
    void typeText(String text) {
        click(R.id.img_sticker_text);
        Intent request = shadowOf(activity).getNextStartedActivity();
        TextActivity textScreen = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        // The field is set directly, then the layout's second child, the Done button, is clicked,
        // which runs TextActivity's own done path.
        textScreen.textInput.setText(text);
        ((ViewGroup) textScreen.textInput.getParent()).getChildAt(1).performClick();
        assertTrue(textScreen.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(textScreen).getResultCode(), shadowOf(textScreen).getResultIntent());
        idle();
    }

    /** A drag from (x, y) by (dx, dy) on rl_sticker; a tap when both are 0. */
    void drag(float x, float y, float dx, float dy) {
        View stickers = activity.findViewById(R.id.rl_sticker);
        long now = SystemClock.uptimeMillis();
        // All three events share one time stamp. With dx and dy at zero the move changes nothing,
        // so the gesture is a tap.
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void pickedStickerAppearsInEditAndBackAddsNone() {
        pickSticker(-1);
        RelativeLayout stickers = activity.findViewById(R.id.rl_sticker);
        // rl_sticker holds one child before any sticker is added, and a cancelled pick adds none.
        assertEquals(1, stickers.getChildCount());
        pickSticker(2);
        assertEquals(R.drawable.sticker_3, StickerAvtivity.stiker_image);
        assertTrue(stickers.getChildAt(1) instanceof StickerView);
    }

    @Test
    public void typedTextAppearsAsAStickerAndEmptyTextAddsNone() {
        RelativeLayout stickers = activity.findViewById(R.id.rl_sticker);
        typeText("");
        assertEquals(1, stickers.getChildCount());
        typeText("Hello");
        assertTrue(stickers.getChildAt(1) instanceof StickerView);
    }

    @Test
    public void touchSelectsMovesAndDeletesStickers() throws Exception {
        RelativeLayout stickers = activity.findViewById(R.id.rl_sticker);
        pickSticker(0);
        pickSticker(1);
        View first = stickers.getChildAt(1);
        View second = stickers.getChildAt(2);
        // mViews is read by reflection; below, its order is expected to list the topmost sticker
        // last.
        java.lang.reflect.Field field = ImageEditingActivity.class.getDeclaredField("mViews");
        field.setAccessible(true);
        java.util.List<?> mViews = (java.util.List<?>) field.get(activity);
        // Both 128 px stickers start centred; the second, on top and in edit, is dragged aside.
        float half = Math.min(128, Math.min(stickers.getWidth(), stickers.getHeight()) / 2F) / 2;
        // half is half of the drawn side: in a 480x800 layout, min(128, 240) / 2 = 64. cornerX and
        // cornerY sit 2 px inside the top-left corner, within the delete radius.
        float cornerX = stickers.getWidth() / 2F - half + 2;
        float cornerY = stickers.getHeight() / 2F - half + 2;
        // Starts at the centre, so it grabs the top sticker and moves it 60 px right and 60 px
        // down.
        drag(cornerX + half, cornerY + half, 60, 60);
        // Touching the first selects it and puts it on top.
        drag(cornerX + 10, cornerY + 10, 0, 0);
        assertEquals(java.util.Arrays.asList(second, first), mViews);
        // Touching the photo takes it out of edit, so its delete corner selects it, not deletes it.
        drag(2, 2, 0, 0);
        // Out of edit, the corner tap falls through to the bounds check and only reselects the
        // sticker.
        drag(cornerX, cornerY, 0, 0);
        assertEquals(3, stickers.getChildCount());
        // Dragged, its corner moves with it, and there it deletes it.
        drag(cornerX + 20, cornerY + 20, 30, 40);
        // The drag above moved the first sticker by (30, 40), so this tap lands 2 px right of and
        // below its moved corner, inside the delete radius.
        drag(cornerX + 30, cornerY + 40, 0, 0);
        assertEquals(null, first.getParent());
        assertEquals(java.util.Arrays.asList(second), mViews);
    }

    @Test
    public void saveWritesThePhotoWithStickersAndOpensTheShareScreen() {
        pickSticker(0);
        click(R.id.img_take_screen_shot);
        View stickers = activity.findViewById(R.id.rl_sticker);
        // Saving writes a PNG into this folder of external storage and records the file in
        // Utility.shareFile.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FaceChnage"), Utility.shareFile.getParentFile());
        assertTrue(Utility.shareFile.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(Utility.shareFile.getPath());
        // The file has the size of rl_sticker, so the saved picture is that layout with its
        // stickers.
        assertEquals(stickers.getWidth(), saved.getWidth());
        assertEquals(stickers.getHeight(), saved.getHeight());
        assertEquals(ShareImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
