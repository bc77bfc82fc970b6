/*
 * Sticker picker showing the sticker drawables in a three-column grid. A tap stores the chosen id
 * in the static stiker_image, sets RESULT_OK and closes. The caller reads the choice from that
 * field, not from a result intent.
 */
package com.velrira.photwrp.UI;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrira.photwrp.ItemClickSupport.ItemClickSupport;
import com.velrira.photwrp.R;
import com.velrira.photwrp.adapter.EffectAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the stickers; a tap leaves the picked one's drawable id in stiker_image and closes.
 */
public class StickerAvtivity extends Activity {
    /**
     * Leaving with back keeps the previous value and the default cancelled result.
     */
    public static int stiker_image;
    static final ArrayList<Integer> stickers = new ArrayList<Integer>(Arrays.asList(
            R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4));

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new EffectAdapter(this, stickers));
        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The adapter shows this same list, so the tapped position indexes it directly.
                stiker_image = stickers.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }
}
