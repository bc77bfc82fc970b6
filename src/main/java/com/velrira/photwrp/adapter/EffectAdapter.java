/*
 * RecyclerView adapter that turns a list of drawable resource ids into fixed-size ImageViews, one
 * per id in list order. Item positions are list indices.
 */
package com.velrira.photwrp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows one square image per drawable id.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    private final Context context;
    private final ArrayList<Integer> drawables;

    public EffectAdapter(Context context, ArrayList<Integer> drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 72 dp in pixels, so tiles keep their physical size on any screen. The 4 px padding, by
        // contrast, is in raw pixels.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(4, 4, 4, 4);
        return new Holder(image);
    }

    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(drawables.get(position));
    }

    public int getItemCount() {
        return drawables.size();
    }

    /**
     * Adds nothing to ViewHolder; the ImageView is reached through itemView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
