/*
 * Shows the bitmap held in SavedBitmapHolder and lets the user edit it with lookup-table color
 * effects, a brightness overlay, and movable sticker and text overlays, then saves a snapshot as a
 * PNG and opens the share screen. onCreate calls initView, which wires every control;
 * loadLookupFilters fills two parallel lists off the UI thread and then installs the effect
 * adapter. Each effect tap starts an ApplayFilterFilesTask that always filters original_img, so
 * effects replace each other instead of stacking. Stickers come back through onActivityResult and
 * are added to rl_sticker and mViews, and mCurrentView marks the one sticker in edit mode.
 */
package com.velrira.photwrp.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velrira.photwrp.ItemClickSupport.ItemClickSupport;
import com.velrira.photwrp.PhotoWrapEffect.SavedBitmapHolder;
import com.velrira.photwrp.R;
import com.velrira.photwrp.StickerView.StickerView;
import com.velrira.photwrp.Utility.Utility;
import com.velrira.photwrp.adapter.EffectAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class ImageEditingActivity extends AppCompatActivity {
    public static final String DIRECTORY_PATH = "/FaceChnage";
    /**
     * Request codes that onActivityResult compares to tell a sticker pick from a text result.
     */
    public static int stickerquesetcode = 101;
    public static int textquesetcode = 100;
    GPUImage gpuImage;
    ImageView imgBack;
    ImageView img_contrast;
    ImageView img_effect;
    ImageView img_image_editing;
    ImageView img_sticker;
    ImageView img_sticker_text;
    LinearLayout ll_control;
    /**
     * The sticker currently in edit mode; it stays null until the first sticker is added through
     * setCurrentEdit.
     */
    private StickerView mCurrentView;
    /**
     * Unfiltered source image; every effect task starts from it and position 0 restores it.
     */
    Bitmap original_img;
    RecyclerView recy_effect;
    RelativeLayout rl_britghness_image;
    RelativeLayout rl_effect;
    RelativeLayout rl_effect_seek;
    RelativeLayout rl_sticker;
    SeekBar seek_bar;
    Animation slide_up;
    /**
     * One lookup filter shared by all effect tasks; each task replaces its lookup bitmap before
     * applying it.
     */
    private GPUImageLookupFilter filter;
    /**
     * Output of the most recent effect task; a failed task returns whatever is stored here.
     */
    private Bitmap filtered_img;
    /**
     * Asset paths of the lookup tables, indexed by the same adapter position as the thumbnails in
     * filters_res.
     */
    private ArrayList<String> filters_lookup_res = new ArrayList<>();
    private ArrayList<Integer> filters_res = new ArrayList<>();
    String imageSavePath = (Environment.getExternalStorageDirectory().getPath() + DIRECTORY_PATH);
    /**
     * Counts effect taps so a full-screen ad is requested on every third one.
     */
    int check_ads = 0;
    /**
     * Stickers in stacking order; onTop moves a sticker to the end and onDeleteClick removes it.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_editing_layout);
        initView();
    }

    private void initView() {
        RelativeLayout rl_ads = findViewById(R.id.rl_ads);
        // The banner is requested only when a network is available.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
             Utility.bannerAds(getApplicationContext(), rl_ads);
        }
        this.rl_effect_seek = findViewById(R.id.rl_effect_seek);
        this.imgBack = findViewById(R.id.imgBack);
        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageEditingActivity.this.onBackPressed();
            }
        });
        this.rl_effect = findViewById(R.id.rl_effect);
        this.ll_control = findViewById(R.id.ll_control);
        this.img_contrast = findViewById(R.id.img_contrast);
        this.rl_britghness_image = findViewById(R.id.rl_britghness_image);
        this.seek_bar = findViewById(R.id.seek_bar);
        this.img_effect = findViewById(R.id.img_effect);
        this.recy_effect = findViewById(R.id.recy_effect);
        // The tapped position is used directly as an index into filters_lookup_res by the task
        // started below.
        ItemClickSupport.addTo(this.recy_effect).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Example: taps one and two only raise the counter, and the third resets it to 0
                // and shows an ad if online; the filter is applied on every tap.
                ImageEditingActivity.this.check_ads = ImageEditingActivity.this.check_ads + 1;
                if (ImageEditingActivity.this.check_ads == 3) {
                    ImageEditingActivity.this.check_ads = 0;
                    if (Utility.isNetworkAvailable(ImageEditingActivity.this.getApplicationContext())) {
                         Utility.fullScreenAd(ImageEditingActivity.this.getApplicationContext());
                    }
                }
                // A new task is created per tap because an AsyncTask instance can be executed only
                // once.
                new ApplayFilterFilesTask(position).execute();
            }
        });
        loadLookupFilters();
        this.filter = new GPUImageLookupFilter();
        this.gpuImage = new GPUImage(this);
         findViewById(R.id.img_take_screen_shot).setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // The effect panel is hidden first so it is not visible at the moment the capture
                 // is taken.
                 ImageEditingActivity.this.rl_effect_seek.setVisibility(View.GONE);
                 // rl_sticker is assigned only further down in initView, but this listener runs on
                 // a click after initView has returned, so the field is set by then.
                 View content = ImageEditingActivity.this.rl_sticker;
                 // The drawing cache is enabled only for the capture, and the bitmap is taken from
                 // it before the cache is turned off again.
                 content.setDrawingCacheEnabled(true);
                 Utility.share_ = Bitmap.createBitmap(content.getDrawingCache());
                 content.setDrawingCacheEnabled(false);
                 ImageEditingActivity.this.loadSave(Utility.share_);
             }
         });
        this.rl_sticker = findViewById(R.id.rl_sticker);
        this.img_sticker_text = findViewById(R.id.img_sticker_text);
        this.img_sticker = findViewById(R.id.img_sticker);
        this.img_image_editing = findViewById(R.id.img_image_editing);
        this.slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        // The listener is attached after this call, so the starting value of 125 applies no tint
        // until the user moves the bar.
        this.seek_bar.setProgress(125);
        this.seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ImageEditingActivity.this.setcolor();
                // Example: progress 150 gives setBrightness a white overlay with alpha
                // (150-100)*255/100 = 127.
                ImageEditingActivity.this.img_image_editing.setColorFilter(ImageEditingActivity.setBrightness(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        this.img_effect.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                ImageEditingActivity.this.setcolor();
                ImageEditingActivity.this.img_effect.setColorFilter(ImageEditingActivity.this.getColor(R.color.select_color));
                // The panel is opened and animated only when it is hidden, so a second tap just
                // recolors the icon.
                if (ImageEditingActivity.this.rl_effect.getVisibility() == View.GONE) {
                    // The animation is reloaded for each opening so it starts fresh on the panel.
                    ImageEditingActivity.this.slide_up = AnimationUtils.loadAnimation(ImageEditingActivity.this.getApplicationContext(), R.anim.slide_up);
                    ImageEditingActivity.this.rl_effect.setVisibility(View.VISIBLE);
                    ImageEditingActivity.this.rl_britghness_image.setVisibility(View.GONE);
                    ImageEditingActivity.this.rl_effect.setAnimation(ImageEditingActivity.this.slide_up);
                }
            }
        });
        this.img_contrast.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                ImageEditingActivity.this.setcolor();
                ImageEditingActivity.this.img_contrast.setColorFilter(ImageEditingActivity.this.getColor(R.color.select_color));
                if (ImageEditingActivity.this.rl_britghness_image.getVisibility() == View.GONE) {
                    ImageEditingActivity.this.slide_up = AnimationUtils.loadAnimation(ImageEditingActivity.this.getApplicationContext(), R.anim.slide_up);
                    ImageEditingActivity.this.rl_britghness_image.setVisibility(View.VISIBLE);
                    ImageEditingActivity.this.rl_britghness_image.setAnimation(ImageEditingActivity.this.slide_up);
                    ImageEditingActivity.this.rl_effect.setVisibility(View.GONE);
                }
            }
        });
        // Touching the photo takes edit mode off the current sticker; returning false lets the
        // view still handle the event.
        this.img_image_editing.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ImageEditingActivity.this.resetSticker();
                return false;
            }
        });
        this.img_image_editing.setImageBitmap(SavedBitmapHolder.save_bitmap);
        this.original_img = SavedBitmapHolder.save_bitmap;
        this.img_sticker.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                ImageEditingActivity.this.setcolor();
                ImageEditingActivity.this.img_sticker.setColorFilter(ImageEditingActivity.this.getColor(R.color.select_color));
                ImageEditingActivity.this.rl_effect.setVisibility(View.GONE);
                ImageEditingActivity.this.rl_britghness_image.setVisibility(View.GONE);
                // Clearing the shared sticker id lets onActivityResult tell whether the sticker
                // screen picked anything.
                StickerAvtivity.stiker_image = 0;
                if (Utility.isNetworkAvailable(ImageEditingActivity.this.getApplicationContext())) {
                     Utility.fullScreenAd(ImageEditingActivity.this.getApplicationContext());
                }
                ImageEditingActivity.this.startActivityForResult(new Intent(ImageEditingActivity.this.getApplicationContext(), StickerAvtivity.class), ImageEditingActivity.stickerquesetcode);
            }
        });
        this.img_sticker_text.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                ImageEditingActivity.this.setcolor();
                ImageEditingActivity.this.img_sticker_text.setColorFilter(ImageEditingActivity.this.getColor(R.color.select_color));
                ImageEditingActivity.this.rl_effect.setVisibility(View.GONE);
                ImageEditingActivity.this.rl_britghness_image.setVisibility(View.GONE);
                if (Utility.isNetworkAvailable(ImageEditingActivity.this.getApplicationContext())) {
                     Utility.fullScreenAd(ImageEditingActivity.this.getApplicationContext());
                }
                ImageEditingActivity.this.startActivityForResult(new Intent(ImageEditingActivity.this.getApplicationContext(), TextActivity.class), ImageEditingActivity.textquesetcode);
            }
        });
    }

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds into imageSavePath and
     * stores bitmap and file in Utility for the share screen; a write error is only printed, and
     * ShareImageActivity is started either way.
     */
    private void loadSave(Bitmap bitmap) {
        Utility.share_ = bitmap;
        // The mkdirs result is not checked; a missing folder makes the stream below throw into the
        // catch.
        new File(this.imageSavePath).mkdirs();
        Utility.shareFile = new File(this.imageSavePath, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(Utility.shareFile)) {
            // The quality value 100 has no effect because PNG is lossless.
            Utility.share_.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utility.isNetworkAvailable(getApplicationContext())) {
             Utility.fullScreenAd(getApplicationContext());
        }
        startActivity(new Intent(getApplicationContext(), ShareImageActivity.class));
    }

    /**
     * Resets all four tool icons to the primary color so each caller can then tint just the
     * selected one; getColor(int) needs API 23, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setcolor() {
        this.img_contrast.setColorFilter(getColor(R.color.colorPrimary));
        this.img_sticker_text.setColorFilter(getColor(R.color.colorPrimary));
        this.img_sticker.setColorFilter(getColor(R.color.colorPrimary));
        this.img_effect.setColorFilter(getColor(R.color.colorPrimary));
    }

    /**
     * Maps a seek bar value to a tint: at 100 or above a white overlay grows more opaque, and
     * below 100 a black overlay does. Examples: 100 gives alpha 0 and no visible change, 50 gives
     * black at (100-50)*255/100 = 127, and 200 gives opaque white. Integer division truncates, so
     * 125 gives 63 rather than 63.75.
     */
    public static PorterDuffColorFilter setBrightness(int progress) {
        int a;
        if (progress >= 100) {
            a = ((progress - 100) * 255) / 100;
            return new PorterDuffColorFilter(Color.argb(a, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        }
        a = ((100 - progress) * 255) / 100;
        // SRC_ATOP keeps each pixel's own alpha, so darkening leaves transparent areas
        // transparent, while the SRC_OVER branch tints them as well.
        return new PorterDuffColorFilter(Color.argb(a, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == stickerquesetcode) {
            // A resource id of 0 means the sticker screen returned without a pick, since it was
            // cleared before launch.
            if (StickerAvtivity.stiker_image != 0) {
                initStickerBitmap(BitmapFactory.decodeResource(getResources(), StickerAvtivity.stiker_image));
            }
        } else if (requestCode == textquesetcode && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
            String text_path = data.getStringExtra("text_path");
            if (text_path != null && text_path.length() != 0) {
                try {
                    // decodeFile returns null for an unreadable file, which the check below skips.
                    Bitmap bm = BitmapFactory.decodeFile(text_path);
                    if (bm != null) {
                        System.out.println("text_path....................." + bm.getHeight());
                        initStickerBitmap(bm);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds a full-size StickerView for the bitmap, adds it to rl_sticker and the end of mViews,
     * and makes it the one sticker in edit mode.
     */
    private void initStickerBitmap(Bitmap bitmap) {
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                // A deleted sticker is removed from both the list and the layout so the two stay
                // in step.
                ImageEditingActivity.this.mViews.remove(stickerView);
                ImageEditingActivity.this.rl_sticker.removeView(stickerView);
            }

            public void onEdit(StickerView view) {
                // Moves edit mode from the previous sticker to the touched one.
                ImageEditingActivity.this.mCurrentView.setInEdit(false);
                ImageEditingActivity.this.mCurrentView = view;
                ImageEditingActivity.this.mCurrentView.setInEdit(true);
            }

            public void onTop(StickerView view) {
                // Example: with mViews [A, B, C], onTop(A) removes A at index 0 and appends it,
                // giving [B, C, A]; a sticker already last is left in place. Only the list order
                // changes here.
                int pos = ImageEditingActivity.this.mViews.indexOf(view);
                if (pos != ImageEditingActivity.this.mViews.size() - 1) {
                    ImageEditingActivity.this.mViews.add(ImageEditingActivity.this.mViews.remove(pos));
                }
            }
        });
        this.rl_sticker.addView(stickerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        // Turning off the previous sticker first keeps at most one sticker in edit mode.
        if (this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
        this.mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    private void resetSticker() {
        if (this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
    }

    /**
     * Fills both lists on a background thread with 21 entries, thumbnail i from
     * Utility.effect_thumb and asset path "lookupFliter/amatorka_i.png", then builds the adapter
     * on the UI thread in onPostExecute. The lists are cleared first so a repeated call does not
     * duplicate entries.
     */
    private void loadLookupFilters() {
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Void doInBackground(Void... voids) {
                try {
                    ImageEditingActivity.this.filters_res.clear();
                    ImageEditingActivity.this.filters_lookup_res.clear();
                    for (int i = 0; i < 21; i++) {
                        ImageEditingActivity.this.filters_res.add(Utility.effect_thumb[i]);
                        ImageEditingActivity.this.filters_lookup_res.add("lookupFliter/amatorka_" + i + ".png");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                EffectAdapter effectAdapter = new EffectAdapter(ImageEditingActivity.this.getApplicationContext(), ImageEditingActivity.this.filters_res);
                // One horizontal span makes the effects a single scrolling row.
                ImageEditingActivity.this.recy_effect.setLayoutManager(new GridLayoutManager(ImageEditingActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
                ImageEditingActivity.this.recy_effect.setItemAnimator(new DefaultItemAnimator());
                ImageEditingActivity.this.recy_effect.setAdapter(effectAdapter);
            }
        }.execute();
    }

    public void onBackPressed() {
        // Back first closes whichever tool panel is open and shows the control bar again; only
        // when both panels are hidden does the activity handle back normally.
        if (this.rl_effect.getVisibility() == View.VISIBLE) {
            this.rl_effect.setVisibility(View.GONE);
            this.ll_control.setVisibility(View.VISIBLE);
        } else if (this.rl_britghness_image.getVisibility() == View.VISIBLE) {
            this.rl_britghness_image.setVisibility(View.GONE);
            this.ll_control.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the lookup table at the given position to original_img off the UI thread and shows
     * the result. Position 0 restores the original without filtering. On an exception the previous
     * filtered_img is returned, which is null before any effect has succeeded.
     */
    private class ApplayFilterFilesTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The default of 1 is replaced by the constructor argument.
         */
        int position = 1;

        public ApplayFilterFilesTask(int position) {
            this.position = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap doInBackground(Void... voids) {
            try {
                if (this.position == 0) {
                    ImageEditingActivity.this.filtered_img = ImageEditingActivity.this.original_img;
                } else {
                    // The lookup table is loaded from assets on this background thread, so file
                    // reading does not block the UI.
                    ImageEditingActivity.this.filter.setBitmap(Utility.getBitmapFromAsset(ImageEditingActivity.this.getApplicationContext(), ImageEditingActivity.this.filters_lookup_res.get(this.position)));
                    // Setting original_img for every run keeps effects from stacking on earlier
                    // results.
                    ImageEditingActivity.this.gpuImage.setImage(ImageEditingActivity.this.original_img);
                    ImageEditingActivity.this.gpuImage.setFilter(ImageEditingActivity.this.filter);
                    ImageEditingActivity.this.filtered_img = ImageEditingActivity.this.gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ImageEditingActivity.this.filtered_img;
        }

        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result leaves the currently shown image unchanged.
            if (bitmap != null) {
                ImageEditingActivity.this.img_image_editing.setImageBitmap(bitmap);
                Log.d("Tads", "" + bitmap);
            }
        }
    }
}
