/*
 * Launcher screen with a single button that asks the system for any image. It decodes the returned
 * content into a bitmap. Only when decoding yields a bitmap does it store that bitmap in
 * SavedBitmapHolder.originalBitmap and start PhotoWrap, which reads it from there.
 */
package com.velrira.photwrp.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;

import java.io.InputStream;

/**
 * The launcher: picks a photo and opens PhotoWrap with it.
 */
public class MainActivity extends Activity {
    static final int PICK_PHOTO = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pick = new Button(this);
        pick.setText("Pick a photo");
        pick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        setContentView(pick);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content Uri, opens nothing.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // decodeStream gives null for data that is not an image, and open or read failures are
        // only printed. In either case the launcher stays where it is.
        if (bitmap != null) {
            SavedBitmapHolder.originalBitmap = bitmap;
            startActivity(new Intent(this, PhotoWrap.class));
        }
    }
}
