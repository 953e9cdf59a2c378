// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.peldavan.materialList.listeners.RecyclerItemClickListener;

/**
 * A vertical list of cards, with its own MaterialListAdapter; a dismissible card is removed by a
 * swipe to either side.
 */
public class MaterialListView extends RecyclerView {

    public MaterialListView(Context context) {
        this(context, null);
    }

    public MaterialListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MaterialListAdapter());
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (position == NO_POSITION || !getAdapter().getCard(position).isDismissible()) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder, @NonNull ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position != NO_POSITION) {
                    getAdapter().remove(getAdapter().getCard(position), true);
                }
            }
        }).attachToRecyclerView(this);
    }

    @Override
    public MaterialListAdapter getAdapter() {
        return (MaterialListAdapter) super.getAdapter();
    }

    /**
     * Reports taps and long presses on the cards to the listener.
     */
    public void addOnItemTouchListener(@NonNull RecyclerItemClickListener.OnItemClickListener listener) {
        addOnItemTouchListener(new RecyclerItemClickListener(getContext(), listener));
    }
}
