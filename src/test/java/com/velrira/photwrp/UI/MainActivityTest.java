package com.velrira.photwrp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Taps the launcher's button and answers the picker with a gallery Uri serving these bytes. */
    private ShadowActivity pick(byte[] picked) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver hands these bytes to openInputStream for exactly this Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picked));
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }

    @Test
    public void pickedPhotoOpensPhotoWrap() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Cleared first so the size checks prove that this pick set the field.
        SavedBitmapHolder.originalBitmap = null;
        ShadowActivity shadow = pick(png.toByteArray());
        assertEquals(PhotoWrap.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(40, SavedBitmapHolder.originalBitmap.getWidth());
        assertEquals(30, SavedBitmapHolder.originalBitmap.getHeight());
    }

    @Test
    public void pickThatDoesNotDecodeOpensNothing() {
        // Robolectric otherwise decodes any bytes into a bitmap; turning that off makes
        // decodeStream return null here.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertNull(pick("not an image".getBytes()).getNextStartedActivity());
    }
}
