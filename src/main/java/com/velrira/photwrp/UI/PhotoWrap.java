/*
 * Runs a photo-warping screen. An effect view over a saved source bitmap sits in a frame, and
 * stickers and text images picked in other screens are layered on top. Choosing the warp tool or
 * the done button renders the frame into one bitmap and gives it to a mesh view. The mesh view
 * bends that bitmap through a 91 by 121 grid of points held in two static arrays, moving points
 * near each touch according to the mode last chosen with setMode. Done, share and reset then read
 * the frame back as a bitmap, pass it on through SavedBitmapHolder or a JPEG file, or put back the
 * first effect view.
 */
package com.velrira.photwrp.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrira.photwrp.PhotoWrapEffect.WrapEffectView;
import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;
import com.velrira.photwrp.R;
import com.velrira.photwrp.StickerView.StickerView;
import com.velrira.photwrp.Utility.Utility;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Screen activity. currentMode and influenceRadius are static so the inner mesh view reads them on
 * each warp, and toolStep counts tool taps from 1 to 6 before wrapping back to 1.
 */
public class PhotoWrap extends Activity {
    /**
     * Rest positions of the 11011 mesh points, stored as x,y pairs: 91 columns × 121 rows × 2
     * floats = 22022. Both arrays are static, so every MeshWarpView shares them and each new one
     * resets them.
     */
    private static final float[] originalMesh = new float[22022];
    /**
     * Current, bent positions of the same points. onDraw passes this array to drawBitmapMesh, and
     * warpMesh and restoreBorders update it.
     */
    private static final float[] warpedMesh = new float[22022];
    /**
     * Request code for the sticker picker, matched in onActivityResult.
     */
    public static int stickerquesetcode = 101;
    /**
     * Request code for the text screen, matched in onActivityResult.
     */
    public static int textquesetcode = 100;
    /**
     * Resource id of the selected tool view. It is set in onCreate and setMode and read by
     * MeshWarpView on every touch and warp.
     */
    static int currentMode;
    /**
     * Radius in pixels within which mesh points move; onCreate scales it by screen density.
     */
    static int influenceRadius = 66;

    FrameLayout imageHolder;
    View wrapView;
    WrapEffectView effectView;
    Animation moveDownAnim;
    Animation moveLeftAnim;
    Animation moveRightAnim;
    Animation moveUpAnim;
    LinearLayout menuLayout;
    Button doneButton;
    /**
     * Replaced in onCreate by the display density; 1.5 only holds before then.
     */
    float density = 1.5F;
    /**
     * True once the frame has been turned into a mesh view; decides whether back asks for
     * confirmation. Reset clears it.
     */
    boolean hasEdits;
    volatile boolean running = true;
    /**
     * Set by the first warp tap, so setMode flattens the frame into a mesh view only once.
     */
    boolean wrapStarted = false;
    /**
     * Counts tool taps through 1..6; setMode and utilMode raise it and turn 7 back into 1.
     */
    int toolStep = 1;
    AdView adView;
    private Activity activity;
    private TextView titleText;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView wrapButton;
    private ImageView zoomButton;
    private ImageView zoomOutButton;
    private ImageView eraserButton;
    private ImageView backImage;
    private ImageView doneImage;
    private StickerView mCurrentView;

    /**
     * Sticker views in the order they were added or raised; onTop moves a view to the end of this
     * list.
     */
    private ArrayList<View> mViews = new ArrayList<View>();

    /**
     * Hides the done button and arrow images and shows the done image, the state used while a mesh
     * view is on screen.
     */
    private void showDoneOnly() {
        doneButton.setVisibility(View.GONE);
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        doneImage.setVisibility(View.VISIBLE);
    }

    /**
     * Opposite of showDoneOnly: shows the done button and arrows and hides the tool menu and done
     * image. Used after a reset is confirmed.
     */
    private void showMenuControls() {
        doneButton.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.GONE);
        doneImage.setVisibility(View.GONE);
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void checkConnection() {
        this.isNetworkConnected();
    }

    /**
     * True only when an active network exists and reports itself both available and connected. A
     * null active network gives false before the other checks run.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * With edits, asks first and leaves only on Yes; without edits, finishes at once with the
     * slide transition.
     */
    public void onBackPressed() {
        if (hasEdits) {
            (new AlertDialog.Builder(this)).setMessage("Are you sure you want to go back?").setPositiveButton("Yes", new PhotoWrap.BackConfirmListener(this)).setNegativeButton("No", new PhotoWrap.BackCancelListener(this)).setCancelable(true).create().show();
        } else {
            this.activity.finish();
            this.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }

    }

    /**
     * Builds the screen: wires views and listeners, puts an effect view over
     * SavedBitmapHolder.originalBitmap at the bottom of the frame, and opens with the tool menu
     * sliding in.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_photowrap);
        this.activity = this;
        RelativeLayout adlayout = findViewById(R.id.rl_ads);
        // Banner ads are requested only when the network is up.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            Utility.bannerAds(getApplicationContext(), adlayout);
        }
        this.titleText = this.findViewById(R.id.txtTitle);
        this.doneImage = this.findViewById(R.id.imgDone);
        this.backImage = this.findViewById(R.id.imgBack);
        this.backImage.setOnClickListener(new PhotoWrap.BackClickListener(this));
        this.titleText.setText("Photo Wrap");
        this.leftImage = this.findViewById(R.id.imgLeft);
        this.rightImage = this.findViewById(R.id.imgRight);
        this.imageHolder = this.findViewById(R.id.imageHolder);
        this.doneButton = this.findViewById(R.id.doneBtn);
        // Index 0 keeps the effect view beneath stickers added later.
        this.effectView = new WrapEffectView(this, SavedBitmapHolder.originalBitmap);
        this.imageHolder.addView(this.effectView, 0);
        this.menuLayout = this.findViewById(R.id.llMenuLayout);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
        // E.g. density 1.5 gives 99 px and density 3 gives 198 px.
        influenceRadius = (int) (this.density * 66.0F);
        this.wrapButton = this.findViewById(R.id.imgWrap);
        this.zoomButton = this.findViewById(R.id.imgZoom);
        this.zoomOutButton = this.findViewById(R.id.imgZoomOut);
        this.eraserButton = this.findViewById(R.id.imgEraser);
        // Warp is the starting tool, so touches move points before any tool is picked.
        currentMode = R.id.imgWrap;
        this.moveLeftAnim = AnimationUtils.loadAnimation(this.activity, R.anim.moveleft);
        this.moveRightAnim = AnimationUtils.loadAnimation(this.activity, R.anim.moveright);
        this.moveUpAnim = AnimationUtils.loadAnimation(this.activity, R.anim.moveupback);
        this.moveDownAnim = AnimationUtils.loadAnimation(this.activity, R.anim.movedownback);
        this.doneButton.setOnClickListener(new PhotoWrap.DoneClickListener(this));
        this.showDoneOnly();
        this.menuLayout.setVisibility(View.VISIBLE);
        this.menuLayout.startAnimation(this.moveLeftAnim);
        ImageView stickerTextButton = findViewById(R.id.img_sticker_text);
        stickerTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), TextActivity.class), textquesetcode);
            }
        });



        ImageView stickerButton = findViewById(R.id.img_sticker);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),
                        StickerAvtivity.class);
                // Cleared before launch, so a zero on return means no sticker was picked.
                StickerAvtivity.stiker_image = 0;
                startActivityForResult(i, stickerquesetcode);
            }
        });
    }

    /**
     * Turns a returned sticker resource or text image file into a new sticker view. The sticker
     * branch reads the static choice left by the picker rather than the intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == stickerquesetcode) {
            if (StickerAvtivity.stiker_image != 0) {
                initStickerBitmap(BitmapFactory.decodeResource(getResources(), StickerAvtivity.stiker_image));
            }
        } else if (requestCode == textquesetcode && data != null && data.getStringExtra("text_path") != null) {
            // Decoding gives null for a missing or unreadable file; such results add nothing.
            Bitmap textBitmap = BitmapFactory.decodeFile(data.getStringExtra("text_path"));
            if (textBitmap != null) {
                initStickerBitmap(textBitmap);
            }
        }
    }

    /**
     * Adds a full-size sticker view for the bitmap to the frame and makes it the one being edited,
     * taking edit mode away from the previous sticker.
     */
    private void initStickerBitmap(Bitmap biminit) {

        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(biminit);

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removing from both the list and the frame keeps the two in step.
                mViews.remove(stickerView);
                imageHolder.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here because each sticker became current when it was
                // added.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // A view that is already last needs no move; otherwise it goes to the end of
                // mViews. The frame's child order stays as it is.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                mViews.add(mViews.remove(position));
            }

        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        imageHolder.addView(stickerView, lp);
        mViews.add(stickerView);
        // Null only when the first sticker is added.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);

    }

    /**
     * Records the tapped tool as currentMode and repaints the four tool icons to show it. The
     * first warp tap also renders the frame, effect view and stickers together, into a bitmap and
     * swaps in a MeshWarpView over it.
     */
    public void setMode(View view) {
        currentMode = view.getId();

        switch (view.getId()) {
            case R.id.imgEraser:
                // Eraser taps show a full-screen ad when online.
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    Utility.fullScreenAd(getApplicationContext());
                }

                this.eraserButton.setBackgroundResource(R.drawable.ic_erase);
                this.wrapButton.setBackgroundResource(R.drawable.move1);
                this.zoomButton.setBackgroundResource(R.drawable.minus_selector);
                this.zoomOutButton.setBackgroundResource(R.drawable.plus_selector);

                if (toolStep == 2 || toolStep == 5 || toolStep == 7) {
                    clearModeState();
                }

                // E.g. toolStep 6 becomes 7 and is turned back into 1.
                toolStep++;

                if (toolStep == 7) {
                    toolStep = 1;
                }
                break;
            case R.id.imgWrap:
                if (!this.wrapStarted) {
                    this.wrapStarted = true;
                    // The drawing cache is enabled only long enough to build the bitmap.
                    this.imageHolder.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(this.imageHolder.getDrawingCache());
                    this.wrapView = new PhotoWrap.MeshWarpView(this, this.activity, bitmap);
                    this.imageHolder.setDrawingCacheEnabled(false);
                    SavedBitmapHolder.bitmap = bitmap;
                    // Removing all children drops the effect view and stickers, whose content now
                    // exists only in the new bitmap. Detaching an earlier mesh view interrupts its
                    // refresh thread.
                    this.imageHolder.removeAllViews();
                    this.imageHolder.addView(this.wrapView, 0);
                    this.hasEdits = true;
                }


                if (toolStep == 1 || toolStep == 4 || toolStep == 6) {
                    this.checkConnection();
                }

                ++toolStep;

                if (toolStep == 7) {
                    toolStep = 1;
                }

                this.wrapButton.setBackgroundResource(R.drawable.moveselected);
                this.eraserButton.setBackgroundResource(R.drawable.eraser1);
                this.zoomButton.setBackgroundResource(R.drawable.minus_selector);
                this.zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                break;
            case R.id.imgZoom:
                this.wrapButton.setBackgroundResource(R.drawable.move1);
                this.eraserButton.setBackgroundResource(R.drawable.eraser1);
                this.zoomButton.setBackgroundResource(R.drawable.out1);
                this.zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                break;
            case R.id.imgZoomOut:
                this.wrapButton.setBackgroundResource(R.drawable.move1);
                this.eraserButton.setBackgroundResource(R.drawable.eraser1);
                this.zoomButton.setBackgroundResource(R.drawable.minus_selector);
                this.zoomOutButton.setBackgroundResource(R.drawable.zoom1);
        }

    }

    /**
     * Handles the done, reset and share buttons.
     */
    public void utilMode(View view) {
        switch (view.getId()) {
            case R.id.imgDone:
                if (this.toolStep == 1 || this.toolStep == 4 || this.toolStep == 6) {
                    this.clearModeState();
                }

                ++this.toolStep;

                if (this.toolStep == 7) {
                    this.toolStep = 1;
                }

                // The frame, mesh view included, is rendered to a bitmap and stored in
                // SavedBitmapHolder.save_bitmap before ImageEditingActivity starts.
                this.imageHolder.setDrawingCacheEnabled(true);
                Bitmap doneBitmap = Bitmap.createBitmap(this.imageHolder.getDrawingCache());
                this.imageHolder.setDrawingCacheEnabled(false);
                SavedBitmapHolder.save_bitmap = Bitmap.createBitmap(doneBitmap);

                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    Utility.fullScreenAd(getApplicationContext());
                }

                this.activity.startActivity(new Intent(this.activity, ImageEditingActivity.class));
                break;
            // Reset repaints the icons and advances toolStep, then asks; only Yes, in
            // ResetConfirmListener, changes the frame.
            case R.id.imgReset:
                if (this.toolStep == 1 || this.toolStep == 4 || this.toolStep == 6) {
                    this.checkConnection();
                }

                this.eraserButton.setBackgroundResource(R.drawable.eraser1);
                this.wrapButton.setBackgroundResource(R.drawable.move1);
                this.zoomButton.setBackgroundResource(R.drawable.minus_selector);
                this.zoomOutButton.setBackgroundResource(R.drawable.plus_selector);
                ++this.toolStep;

                if (this.toolStep == 7) {
                    this.toolStep = 1;
                }

                (new AlertDialog.Builder(this)).setMessage("Are you sure you want to reset?").setPositiveButton("Yes", new PhotoWrap.ResetConfirmListener(this)).setNegativeButton("No", new PhotoWrap.ResetCancelListener(this)).setCancelable(true).create().show();
                break;
            case R.id.imgShare:
                // Renders the frame, writes it as a quality-100 JPEG under Pictures/Face
                // Wrap/Share, named with the current time in milliseconds, then offers it to a
                // share chooser.
                this.imageHolder.setDrawingCacheEnabled(true);
                Bitmap cacheBitmap = Bitmap.createBitmap(this.imageHolder.getDrawingCache());
                this.imageHolder.setDrawingCacheEnabled(false);
                Bitmap shareBitmap = Bitmap.createBitmap(cacheBitmap);

                try {
                    String sharePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Face Wrap" + File.separator + "Share";
                    File shareDir = new File(sharePath);

                    if (!shareDir.exists()) {
                        shareDir.mkdirs();
                    }

                    // The whole JPEG is encoded in memory first and then written in one call.
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    shareBitmap.compress(CompressFormat.JPEG, 100, byteStream);
                    String dirName = shareDir.toString();
                    String fileName = "Face Wrap" + System.currentTimeMillis() + ".jpg";
                    File shareFile = new File(dirName, fileName);
                    // try-with-resources closes the stream even when writing fails.
                    try (FileOutputStream fileStream = new FileOutputStream(shareFile)) {
                        fileStream.write(byteStream.toByteArray());
                        fileStream.flush();
                    }
                    Toast.makeText(this.activity, "Saved Image......." + sharePath, Toast.LENGTH_SHORT).show();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    this.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this.activity, "Could not save the image", Toast.LENGTH_SHORT).show();
                }
            // Share falls through to here, which does nothing more.
            default:
                break;
        }

    }

    private void clearModeState() {
    }

    /**
     * Draws a bitmap bent through the static mesh and moves mesh points under the finger. In modes
     * other than warp, a background thread repeats the warp every 80 ms while a finger is held.
     */
    private class MeshWarpView extends View {
        Paint paint = new Paint();
        private final Bitmap sourceBitmap;
        /**
         * -9999 marks that no touch has happened yet; ACTION_DOWN replaces it.
         */
        private float lastTouchX = -9999.0F;
        private float lastTouchY;
        /**
         * touchX, touchY and touching are volatile because the refresh thread reads what the UI
         * thread writes.
         */
        private volatile float touchX;
        private volatile float touchY;
        private volatile boolean touching;
        Runnable refreshTask;
        private Thread refreshThread;
        final PhotoWrap owner;

        public MeshWarpView(PhotoWrap owner, Context context, Bitmap bitmap) {
            super(context);
            this.owner = owner;
            this.setFocusable(true);
            this.setBackgroundColor(Color.TRANSPARENT);
            this.sourceBitmap = bitmap;
            this.paint.setColor(Color.RED);
            // Keeps warping at the last touch point while a finger is held down
            this.refreshTask = new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            if (touching) {
                                MeshWarpView.this.warpMesh(MeshWarpView.this.touchX, MeshWarpView.this.touchY);
                                // postInvalidate is used because this runs off the UI thread.
                                MeshWarpView.this.postInvalidate();
                            }

                            // The 80 ms pause sets how often a held finger keeps warping.
                            Thread.sleep(80L);
                        } catch (InterruptedException e) {
                            // The view has left the screen, so the thread ends.
                            return;
                        }
                    }
                }
            };
            // The thread starts with the view and stops only when onDetachedFromWindow interrupts
            // it.
            this.refreshThread = new Thread(this.refreshTask);
            this.refreshThread.start();
            float width = this.sourceBitmap.getWidth();
            float height = this.sourceBitmap.getHeight();
            int index = 0;

            // 91 x 121 grid of mesh points spread evenly over the bitmap
            for (int row = 0; row <= 120; ++row) {
                // E.g. a 900 px tall bitmap puts row 60 at y 450.
                float y = row * height / 120;

                for (int column = 0; column <= 90; ++column) {
                    float x = column * width / 90;
                    // Both arrays get the same grid, so a new view starts unbent.
                    this.setMeshPoint(warpedMesh, index, x, y);
                    this.setMeshPoint(originalMesh, index, x, y);
                    ++index;
                }
            }

        }

        /**
         * synchronized so the UI thread and the refresh thread don't change the mesh at the same
         * time. Each point gets a strength from its distance to (x, y) and moves according to
         * currentMode. A touch beyond the bitmap's right or bottom edge changes nothing.
         */
        private synchronized void warpMesh(float x, float y) {
            if (x <= this.sourceBitmap.getWidth() && y <= this.sourceBitmap.getHeight()) {
                float[] original = originalMesh;
                float[] warped = warpedMesh;

                for (int i = 0; i < 22022; i += 2) {
                    float pointX = warped[i + 0];
                    float pointY = warped[i + 1];
                    float dx = x - pointX;
                    float dy = y - pointY;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);

                    // Influence falls off with the distance from the touch point
                    float strength;
                    if (distance < influenceRadius) {
                        // With R as influenceRadius, strength is sqrt(R)/72 at distance 0 and
                        // falls linearly to 0 at R. E.g. R 99 gives about 0.138 at the touch point
                        // and about 0.069 at 49.5 px.
                        strength = (float) (Math.sqrt(influenceRadius) - distance / Math.sqrt(influenceRadius)) / 72.0F;

                        if (strength < 0.0F) {
                            strength = 0.0F;
                        }
                    } else {
                        strength = 0.0F;
                    }

                    // Reached only when sqrt(R)/72 ≥ 1, that is R of at least 5184 px. The point
                    // then snaps to the touch, or back to its rest spot in eraser mode.
                    if (strength >= 1.0F) {
                        warped[i + 0] = x;
                        warped[i + 1] = y;
                        if (currentMode == R.id.imgEraser) {
                            warped[i + 0] = original[i + 0];
                            warped[i + 1] = original[i + 1];
                        }
                    } else {
                        if (currentMode == R.id.imgZoomOut) {
                            // Zoom-out pushes the point away from the touch by strength × its
                            // offset; e.g. a point 40 px away with strength 0.1 moves 4 px farther
                            // off.
                            warped[i + 0] = pointX - dx * strength;
                            warped[i + 1] = pointY - strength * dy;
                        } else if (currentMode == R.id.imgEraser) {
                            // Each point moves back toward its grid position by strength × 20 of
                            // the remaining gap, at most the whole gap, so it never passes it. For
                            // example, a strength of 0.025 closes half the gap.
                            float pull = Math.min(strength * 20.0F, 1.0F);
                            warped[i + 0] += (original[i + 0] - warped[i + 0]) * pull;
                            warped[i + 1] += (original[i + 1] - warped[i + 1]) * pull;
                        } else if (currentMode == R.id.imgWrap) {
                            // Delta from the previous touch. onTouchEvent updates lastTouchX/Y
                            // only after this warp, so the delta spans one move event.
                            float moveX = x - this.lastTouchX;
                            float moveY = y - this.lastTouchY;
                            // Only a step of zero length moves nothing.
                            if (moveY != 0.0F || moveX != 0.0F) {
                                float angle = (float) Math.atan2(moveY, moveX);
                                float length = (float) Math.sqrt(moveX * moveX + moveY * moveY);
                                // cos(angle) × length equals moveX, so each point shifts by the
                                // finger's step × strength × 5; e.g. a 10 px step with strength
                                // 0.1 moves a point 5 px.
                                warped[i + 0] = (float) (pointX + Math.cos(angle) * length * strength * 5.0);
                                warped[i + 1] = (float) (length * Math.sin(angle) * strength * 5.0 + pointY);
                            }
                        } else {
                            // Any other mode, such as imgZoom, pulls the point toward the touch by
                            // strength × its offset.
                            warped[i + 0] = pointX + dx * strength;
                            warped[i + 1] = pointY + strength * dy;
                        }

                    }
                }

                // Border points go back after each pass so the image edges stay on the bitmap's
                // outline.
                this.restoreBorders();
            }
        }

        private void setMeshPoint(float[] mesh, int index, float x, float y) {
            // Point number n occupies floats 2n and 2n+1.
            int offset = index * 2;
            mesh[0 + offset] = x;
            mesh[1 + offset] = y;
        }

        // Puts the mesh border points back to their original positions
        public void restoreBorders() {
            // i runs over the 121 rows and picks their first and last points. For i up to 90 it
            // is also a column: index i*2 is the top row, and 21840 = 120 × 91 × 2 is the start
            // of the bottom row.
            for (int i = 0; i <= 120; ++i) {
                if (i <= 90) {
                    warpedMesh[i * 2] = originalMesh[i * 2];
                    warpedMesh[i * 2 + 1] = originalMesh[i * 2 + 1];
                    warpedMesh[21840 + i * 2] = originalMesh[21840 + i * 2];
                    warpedMesh[21840 + 1 + i * 2] = originalMesh[21840 + i * 2 + 1];
                }
                // i*91*2 is the first point of row i and (i+1)*91*2 - 2 is the last.
                warpedMesh[i * 91 * 2] = originalMesh[i * 91 * 2];
                warpedMesh[i * 91 * 2 + 1] = originalMesh[i * 91 * 2 + 1];
                warpedMesh[(i + 1) * 91 * 2 - 2] = originalMesh[(i + 1) * 91 * 2 - 2];
                warpedMesh[(i + 1) * 91 * 2 - 1] = originalMesh[(i + 1) * 91 * 2 - 2 - 1];
            }

        }

        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Interrupting breaks the sleep in the refresh loop, which then returns.
            this.refreshThread.interrupt();
        }

        protected void onDraw(Canvas canvas) {
            // drawBitmapMesh with 90 × 120 cells reads (90+1) × (120+1) × 2 = 22022 floats from
            // warpedMesh, matching the array size.
            canvas.drawBitmapMesh(this.sourceBitmap, 90, 120, warpedMesh, 0, null, 0, null);
        }

        /**
         * Outside warp mode, down and up set and clear touching for the refresh thread. Move and
         * up warp at once; down and move record the point as the last touch. Every event is
         * consumed.
         */
        public boolean onTouchEvent(MotionEvent event) {
            this.touchX = event.getX();
            this.touchY = event.getY();
            if (currentMode != R.id.imgWrap) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.touching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        this.touching = false;
                }
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    this.warpMesh(this.touchX, this.touchY);
                    // Updated after warping so the next move sees only this step's delta.
                    this.lastTouchX = this.touchX;
                    this.lastTouchY = this.touchY;
                    break;
                case MotionEvent.ACTION_UP:
                    this.warpMesh(this.touchX, this.touchY);
                    break;
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchX = this.touchX;
                    this.lastTouchY = this.touchY;
            }

            this.invalidate();
            return true;
        }
    }

    /**
     * Yes on the back dialog finishes the screen with the slide transition.
     */
    class BackConfirmListener implements DialogInterface.OnClickListener {
        final PhotoWrap photoWrap;

        BackConfirmListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(DialogInterface dialog, int which) {
            this.photoWrap.finish();
            this.photoWrap.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        }
    }

    /**
     * No on the back dialog just closes it.
     */
    class BackCancelListener implements DialogInterface.OnClickListener {
        final PhotoWrap photoWrap;

        BackCancelListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Yes on reset shows an ad when online, clears hasEdits and puts the first effect view back as
     * the frame's only child, dropping the mesh view and stickers.
     */
    class ResetConfirmListener implements DialogInterface.OnClickListener {
        final PhotoWrap photoWrap;

        ResetConfirmListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(DialogInterface dialog, int which) {
            this.photoWrap.showMenuControls();

            if (Utility.isNetworkAvailable(getApplicationContext())) {
                Utility.fullScreenAd(getApplicationContext());
            }

            this.photoWrap.hasEdits = false;
            this.photoWrap.imageHolder.removeAllViews();
            this.photoWrap.imageHolder.addView(this.photoWrap.effectView, 0);
        }
    }

    /**
     * No on the reset dialog just closes it.
     */
    class ResetCancelListener implements DialogInterface.OnClickListener {
        final PhotoWrap photoWrap;

        ResetCancelListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Renders the frame into a new MeshWarpView as the first warp tap does, but on every click;
     * the new view resets the shared mesh.
     */
    class DoneClickListener implements View.OnClickListener {
        final PhotoWrap photoWrap;

        DoneClickListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(View view) {
            this.photoWrap.showDoneOnly();
            this.photoWrap.imageHolder.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(this.photoWrap.imageHolder.getDrawingCache());
            this.photoWrap.wrapView = new PhotoWrap.MeshWarpView(this.photoWrap, this.photoWrap.activity, bitmap);
            this.photoWrap.imageHolder.setDrawingCacheEnabled(false);
            SavedBitmapHolder.bitmap = bitmap;
            this.photoWrap.imageHolder.removeAllViews();
            this.photoWrap.imageHolder.addView(this.photoWrap.wrapView, 0);
            this.photoWrap.menuLayout.setVisibility(View.VISIBLE);
            this.photoWrap.menuLayout.startAnimation(this.photoWrap.moveLeftAnim);
            this.photoWrap.hasEdits = true;
        }
    }

    /**
     * Sends the back image to onBackPressed so it gets the same confirmation.
     */
    class BackClickListener implements View.OnClickListener {
        final PhotoWrap photoWrap;

        BackClickListener(PhotoWrap photoWrap) {
            this.photoWrap = photoWrap;
        }

        public void onClick(View view) {
            this.photoWrap.onBackPressed();
        }
    }
}
