/*
 * Text input screen. Done renders the typed line as white 64 px text on a transparent bitmap,
 * writes it as a PNG in the cache directory, and returns its path under "text_path" with
 * RESULT_OK. Blank text or a failed write finishes without a result, which the caller receives as
 * cancelled.
 */
package com.velrira.photwrp.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a line of text and hands back a PNG of it as "text_path". Empty text hands back nothing.
 */
public class TextActivity extends Activity {
    EditText textInput;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textInput = new EditText(this);
        textInput.setHint("Text");
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done(textInput.getText().toString());
            }
        });
        layout.addView(textInput);
        layout.addView(done);
        setContentView(layout);
    }

    private void done(String text) {
        // trim makes a line of only spaces count as empty.
        if (text.trim().length() != 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(64);
            paint.setColor(Color.WHITE);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Leaves an 8 px margin on each side: text measuring 150.3 px wide gives 151 + 16 =
            // 167 px. The height is the font's top-to-bottom span plus 16.
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 16,
                    (int) Math.ceil(metrics.bottom - metrics.top) + 16, Bitmap.Config.ARGB_8888);
            // metrics.top is negative, so 8 - top drops the baseline far enough for the tallest
            // glyph to start 8 px from the edge.
            new Canvas(bitmap).drawText(text, 8, 8 - metrics.top, paint);
            // The time stamp gives each text sticker its own file.
            File file = new File(getCacheDir(), "text_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                setResult(RESULT_OK, new Intent().putExtra("text_path", file.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
