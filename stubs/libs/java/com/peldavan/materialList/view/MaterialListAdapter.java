// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavan.materialList.card.Card;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The cards of a MaterialListView. Each card is inflated from its provider's layout (the layout id
 * is the view type) and rendered by its provider; a card that changes is bound again.
 */
public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.ViewHolder> implements Observer {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<Card> mCards = new ArrayList<>();

    public void add(@NonNull Card card) {
        add(mCards.size(), card);
    }

    public void addAtStart(@NonNull Card card) {
        add(0, card);
    }

    private void add(int position, @NonNull Card card) {
        mCards.add(position, card);
        card.addObserver(this);
        notifyItemInserted(position);
    }

    public void addAll(@NonNull Collection<Card> cards) {
        int start = mCards.size();
        for (Card card : cards) {
            mCards.add(card);
            card.addObserver(this);
        }
        notifyItemRangeInserted(start, cards.size());
    }

    public void remove(@NonNull Card card, boolean animate) {
        int position = mCards.indexOf(card);
        if (position < 0) {
            return;
        }
        mCards.remove(position);
        card.deleteObserver(this);
        if (animate) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    public void clearAll() {
        for (Card card : mCards) {
            card.deleteObserver(this);
        }
        mCards.clear();
        notifyDataSetChanged();
    }

    public Card getCard(int position) {
        return mCards.get(position);
    }

    /**
     * Binds the changed card (data) again, wherever it is in the list.
     */
    @Override
    public void update(Observable observable, Object data) {
        int position = mCards.indexOf(data);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mCards.get(position).getProvider().getLayout();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Card card = mCards.get(position);
        card.getProvider().render(holder.itemView, card);
    }
}
