/*
 * Checks under Robolectric that ShareImageActivity shows the bitmap held in Utility.share_, and
 * that clicking its second view starts a chooser around an ACTION_SEND intent whose stream is
 * Utility.shareFile. Both statics are set before setup(), which takes the activity from onCreate
 * through onResume.
 */
package com.velrira.photwrp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrira.photwrp.Utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    @Test
    public void showsTheSavedPictureAndSharesItsFile() {
        Utility.share_ = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        Utility.shareFile = new File("/sdcard/FaceChnage/1.png");
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        // This relies on the layout: the content view's first child holds the image at index 0 and
        // the share control at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // assertSame needs the exact Bitmap instance, not an equal copy.
        assertSame(Utility.share_, ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap());
        layout.getChildAt(1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(Utility.shareFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
