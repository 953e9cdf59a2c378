// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.listeners;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.peldavan.materialList.card.Card;
import com.peldavan.materialList.view.MaterialListAdapter;

/**
 * Turns the touches on a MaterialListView into taps and long presses on its cards.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(@NonNull Card card, int position);

        void onItemLongClick(@NonNull Card card, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public RecyclerItemClickListener(Context context, @NonNull OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return report(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                report(e, true);
            }
        });
    }

    private boolean report(MotionEvent e, boolean longPress) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        int position = mRecyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        Card card = ((MaterialListAdapter) mRecyclerView.getAdapter()).getCard(position);
        if (longPress) {
            mListener.onItemLongClick(card, position);
        } else {
            mListener.onItemClick(card, position);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        mRecyclerView = view;
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
