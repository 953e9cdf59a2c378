// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Observable;

/**
 * One item of a MaterialListView: a tag, whether a swipe may dismiss it, and the provider that
 * inflates and renders it. The list's adapter observes it and re-binds it when it changes.
 */
public class Card extends Observable {

    @NonNull
    private final CardProvider mProvider;
    private final boolean mDismissible;
    @Nullable
    private Object mTag;

    private Card(@NonNull Builder builder) {
        mProvider = builder.mProvider;
        mDismissible = builder.mDismissible;
        mTag = builder.mTag;
    }

    @NonNull
    public CardProvider getProvider() {
        return mProvider;
    }

    public boolean isDismissible() {
        return mDismissible;
    }

    @Nullable
    public Object getTag() {
        return mTag;
    }

    public void setTag(@Nullable Object tag) {
        mTag = tag;
    }

    void notifyDataSetChanged() {
        setChanged();
        notifyObservers(this);
    }

    public static class Builder {
        @NonNull
        final Context mContext;
        private CardProvider mProvider;
        private boolean mDismissible;
        private Object mTag;

        public Builder(@NonNull Context context) {
            mContext = context;
        }

        public Builder setTag(@Nullable Object tag) {
            mTag = tag;
            return this;
        }

        public Builder setDismissible() {
            mDismissible = true;
            return this;
        }

        /**
         * Returns the provider, to be configured and closed with endConfig().
         */
        public <T extends CardProvider> T withProvider(@NonNull T provider) {
            mProvider = provider;
            provider.setBuilder(this);
            return provider;
        }

        @NonNull
        public Card build() {
            Card card = new Card(this);
            mProvider.setCard(card);
            return card;
        }
    }
}
