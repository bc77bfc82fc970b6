/*
 * Turns taps on a RecyclerView's item views into one callback that carries the item's adapter
 * position. addTo hooks every child as it attaches, so both newly created and recycled rows report
 * to whatever OnItemClickListener is set at tap time. setOnItemClickListener may therefore be
 * called after addTo.
 */
package com.velrira.photwrp.ItemClickSupport;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a tap on a RecyclerView item with the item's adapter position.
 */
public class ItemClickSupport {
    private OnItemClickListener onItemClickListener;

    private ItemClickSupport(final RecyclerView recyclerView) {
        final View.OnClickListener click = new View.OnClickListener() {
            public void onClick(View v) {
                // Taps made before any listener is set are dropped.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            public void onChildViewAttachedToWindow(View view) {
                // Set on every attach because RecyclerView reuses child views. Detaching leaves
                // the listener in place.
                view.setOnClickListener(click);
            }

            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
