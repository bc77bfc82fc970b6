/*
 * Shows Utility.share_ above a Share button that sends Utility.shareFile as image/png through the
 * system chooser. Both statics must be set before this screen starts, as the edit screen's save
 * does.
 */
package com.velrira.photwrp.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrira.photwrp.Utility.Utility;

/**
 * Shows the saved picture and shares its file through the chooser.
 */
public class ShareImageActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        // Read once at creation, so a later save does not change what an already open screen
        // shows.
        image.setImageBitmap(Utility.share_);
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(Utility.shareFile));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }
        });
        // Zero height with weight 1 gives the picture all the height the button leaves free.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(share);
        setContentView(layout);
    }
}
