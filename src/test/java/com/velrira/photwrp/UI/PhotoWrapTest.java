/*
 * Robolectric tests of PhotoWrap, which warps a photo through a mesh of points. Each test starts
 * the screen with a 60x80 photo, then drives it by clicking its buttons, answering its dialogs,
 * and sending touches straight to the holder's current child. That child is the plain
 * WrapEffectView, or the mesh view that the wrap button puts in its place. Mesh checks read
 * PhotoWrap's static warpedMesh and originalMesh arrays by reflection. They address points with
 * point, gridX and gridY, which assume 91 columns and 121 rows spread over the holder.
 */
package com.velrira.photwrp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;
import com.velrira.photwrp.PhotoWrapEffect.WrapEffectView;
import com.velrira.photwrp.R;
import com.velrira.photwrp.StickerView.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoWrapTest {
    PhotoWrap activity;
    FrameLayout holder;

    @Before
    public void open() {
        // The screen is built from this field, so it is set first.
        SavedBitmapHolder.originalBitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(PhotoWrap.class).setup().get();
        idle();
        holder = activity.findViewById(R.id.imageHolder);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Events go only to the holder's first child, skipping the buttons and any stickers above
        // it.
        holder.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static float[] mesh(String name) throws Exception {
        java.lang.reflect.Field field = PhotoWrap.class.getDeclaredField(name);
        field.setAccessible(true);
        // get(null) works only because both arrays are static fields.
        return (float[]) field.get(null);
    }

    /** Index of the x of mesh point (row, column); y follows it. */
    static int point(int row, int column) {
        // Points are stored row by row as x, y pairs, 91 to a row: point(60, 45) = (60 * 91 + 45)
        // * 2 = 11010.
        return (row * 91 + column) * 2;
    }

    float gridX(int column) {
        // Columns 0 to 90 span the holder's width: with a 720 px holder, gridX(45) is 360.
        return column * holder.getWidth() / 90F;
    }

    float gridY(int row) {
        return row * holder.getHeight() / 120F;
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    int background(int id) {
        // Compares the resource id the button's background was inflated from, so tests can tell
        // which image a mode button shows.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithPhotoTitleMenuAndAd() {
        assertTrue(holder.getChildAt(0) instanceof WrapEffectView);
        assertTrue(holder.getWidth() > 0 && holder.getHeight() > 0);
        assertEquals("Photo Wrap", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMenuLayout).getVisibility());
        assertTrue(((RelativeLayout) activity.findViewById(R.id.rl_ads)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void wrapDragPushesPictureAlongTheDrag() throws Exception {
        click(R.id.imgWrap);
        assertEquals("MeshWarpView", holder.getChildAt(0).getClass().getSimpleName());
        assertEquals(R.drawable.moveselected, background(R.id.imgWrap));
        float[] warped = mesh("warpedMesh");
        int p = point(60, 45);
        // Reads the point's current position so the finger lands exactly on it.
        float x = warped[p], y = warped[p + 1];
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 10, y);
        assertTrue(warped[p] > x);
        // A purely horizontal move must leave y unchanged, within 0.001.
        assertEquals(y, warped[p + 1], 0.001F);
        touch(MotionEvent.ACTION_MOVE, x + 10, y + 10);
        assertTrue(warped[p + 1] > y);
    }

    /** Holds a finger on mesh point (60, 45) in the given mode; returns how far (60, 50) moved in x. */
    float hold(int mode) throws Exception {
        click(R.id.imgWrap);
        click(mode);
        float[] warped = mesh("warpedMesh");
        // Measured five columns right of the finger, so a pull toward the finger shows as a
        // negative x change and a push as a positive one.
        int p = point(60, 50);
        float before = warped[p];
        touch(MotionEvent.ACTION_DOWN, gridX(45), gridY(60));
        // Only a down event arrives before the sleep, so any movement measured comes from the mesh
        // view acting on its own while the finger stays down.
        Thread.sleep(400);
        float moved = warped[p] - before;
        touch(MotionEvent.ACTION_UP, gridX(45), gridY(60));
        return moved;
    }

    @Test
    public void zoomHoldPullsPictureTowardTheFinger() throws Exception {
        assertTrue(hold(R.id.imgZoom) < 0);
        assertEquals(R.drawable.out1, background(R.id.imgZoom));
        assertEquals(R.drawable.move1, background(R.id.imgWrap));
    }

    @Test
    public void zoomOutHoldPushesPictureAwayFromTheFinger() throws Exception {
        assertTrue(hold(R.id.imgZoomOut) > 0);
        assertEquals(R.drawable.zoom1, background(R.id.imgZoomOut));
        assertEquals(R.drawable.minus_selector, background(R.id.imgZoom));
    }

    static float largestOffset(float[] warped, float[] original) {
        // Largest change over every x and y coordinate; 0 for an untouched mesh.
        float largest = 0;
        for (int i = 0; i < warped.length; i++) {
            largest = Math.max(largest, Math.abs(warped[i] - original[i]));
        }
        return largest;
    }

    @Test
    public void eraserBringsWarpedPointsBackWithoutOvershoot() throws Exception {
        click(R.id.imgWrap);
        click(R.id.imgZoom);
        float[] warped = mesh("warpedMesh");
        float[] original = mesh("originalMesh");
        touch(MotionEvent.ACTION_DOWN, gridX(45), gridY(60));
        // Repeated moves on one spot build up a warp, which the test requires to exceed 1 px
        // somewhere.
        for (int i = 0; i < 20; i++) {
            touch(MotionEvent.ACTION_MOVE, gridX(45), gridY(60));
        }
        touch(MotionEvent.ACTION_UP, gridX(45), gridY(60));
        float zoomed = largestOffset(warped, original);
        assertTrue(zoomed > 1);
        click(R.id.imgEraser);
        assertEquals(R.drawable.ic_erase, background(R.id.imgEraser));
        touch(MotionEvent.ACTION_DOWN, gridX(45), gridY(60));
        float previous = zoomed;
        for (int i = 0; i < 30; i++) {
            touch(MotionEvent.ACTION_MOVE, gridX(45), gridY(60));
            float now = largestOffset(warped, original);
            // Erasing may never push a point past where it started. The largest offset must not
            // grow between moves, allowing 0.001 for rounding.
            assertTrue(now <= previous + 0.001F);
            previous = now;
        }
        touch(MotionEvent.ACTION_UP, gridX(45), gridY(60));
        // Thirty eraser steps must leave less than a quarter of the warp, and point (60, 50)
        // within 0.01 of its original place.
        assertTrue(previous < zoomed / 4);
        assertEquals(original[point(60, 50)], warped[point(60, 50)], 0.01F);
    }

    @Test
    public void bordersStayPutWhenWarpedNearThem() throws Exception {
        click(R.id.imgWrap);
        click(R.id.imgZoom);
        float[] warped = mesh("warpedMesh");
        float[] original = mesh("originalMesh");
        // Drags from column 1 to column 89 along the top row, row 100 and the bottom row, pushing
        // the zoom against both side borders.
        for (int row : new int[]{0, 100, 120}) {
            touch(MotionEvent.ACTION_DOWN, gridX(1), gridY(row));
            touch(MotionEvent.ACTION_MOVE, gridX(1), gridY(row));
            touch(MotionEvent.ACTION_MOVE, gridX(89), gridY(row));
            touch(MotionEvent.ACTION_UP, gridX(89), gridY(row));
        }
        // Proves the drags warped the inside of the mesh, so the border checks below are not
        // passing on an untouched mesh.
        assertTrue(warped[point(100, 3)] != original[point(100, 3)]);
        for (int row = 0; row <= 120; row++) {
            for (int column : new int[]{0, 90}) {
                assertEquals(original[point(row, column)], warped[point(row, column)], 0);
                assertEquals(original[point(row, column) + 1], warped[point(row, column) + 1], 0);
            }
        }
        // Top and bottom rows are checked only in y.
        for (int column = 0; column <= 90; column++) {
            assertEquals(original[point(120, column) + 1], warped[point(120, column) + 1], 0);
            assertEquals(original[point(0, column) + 1], warped[point(0, column) + 1], 0);
        }
    }

    @Test
    public void resetAsksThenPutsThePhotoBackAndDoneStartsAFreshMesh() throws Exception {
        click(R.id.imgWrap);
        View mesh = holder.getChildAt(0);
        java.lang.reflect.Field field = mesh.getClass().getDeclaredField("refreshThread");
        field.setAccessible(true);
        // Kept before the reset so the test can check that the reset stops the mesh view's
        // background thread.
        Thread refresh = (Thread) field.get(mesh);
        click(R.id.imgReset);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(mesh, holder.getChildAt(0));
        click(R.id.imgReset);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(holder.getChildAt(0) instanceof WrapEffectView);
        refresh.join(1000);
        assertFalse(refresh.isAlive());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doneBtn).getVisibility());
        click(R.id.doneBtn);
        assertEquals("MeshWarpView", holder.getChildAt(0).getClass().getSimpleName());
        // A new instance, so done builds a fresh mesh instead of reusing the one the reset
        // discarded.
        assertTrue(holder.getChildAt(0) != mesh);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMenuLayout).getVisibility());
    }

    @Test
    public void shareSavesAJpegAndOpensTheChooserForIt() {
        click(R.id.imgShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra is a file Uri, so its path is the saved file on disk.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getParent().endsWith("Pictures/Face Wrap/Share"));
        assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
    }

    @Test
    public void pickedStickerAndTypedTextGoOnThePhoto() throws Exception {
        click(R.id.img_sticker);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerAvtivity.class.getName(), picker.getComponent().getClassName());
        // Set by hand instead of running the picker, and the result carries no intent, so the
        // screen must take the sticker from this static field.
        StickerAvtivity.stiker_image = R.drawable.sticker_2;
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, null);
        click(R.id.img_sticker_text);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        // The text result is only a path under "text_path"; any PNG file there becomes a sticker.
        File png = new File(activity.getCacheDir(), "text.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(text, android.app.Activity.RESULT_OK, new Intent().putExtra("text_path", png.getPath()));
        idle();
        // The photo view plus one sticker for each result.
        assertEquals(3, holder.getChildCount());
        StickerView sticker = (StickerView) holder.getChildAt(1);
        assertTrue(holder.getChildAt(2) instanceof StickerView);
        // Touching the first sticker makes it the one in edit; its delete corner then removes it.
        tap(holder, holder.getWidth() / 2F, holder.getHeight() / 2F + 40);
        // Half the drawn side of a 128 px sticker, capped by half the smaller holder side as
        // StickerView sizes it. The tap lands exactly on the first sticker's top-left corner, now
        // in edit.
        float corner = Math.min(128, Math.min(holder.getWidth(), holder.getHeight()) / 2F) / 2;
        tap(holder, holder.getWidth() / 2F - corner, holder.getHeight() / 2F - corner);
        assertEquals(2, holder.getChildCount());
        assertEquals(null, sticker.getParent());
    }

    /** A tap at (x, y) on the view that holds the stickers. */
    static void tap(View parent, float x, float y) {
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void nextHandsTheShownPictureToTheEditScreen() {
        SavedBitmapHolder.save_bitmap = null;
        click(R.id.imgDone);
        // The handed-on picture is as wide as the holder, so it is taken from the view on screen
        // and not from the 60 px photo.
        assertEquals(holder.getWidth(), SavedBitmapHolder.save_bitmap.getWidth());
        assertEquals(ImageEditingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesAtOnceWithoutEdits() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstWithEdits() {
        click(R.id.imgWrap);
        // Entering wrap mode counts as an edit, so back asks first.
        click(R.id.imgBack);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        click(R.id.imgBack);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
