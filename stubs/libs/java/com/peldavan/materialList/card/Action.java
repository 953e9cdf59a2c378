// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.card;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Something a card renders on the view with a given id of its layout (see CardProvider.addAction).
 */
public abstract class Action {

    @NonNull
    protected final Context mContext;
    @Nullable
    private CardProvider mProvider;

    public Action(@NonNull Context context) {
        mContext = context;
    }

    void setProvider(@NonNull CardProvider provider) {
        mProvider = provider;
    }

    /**
     * Renders the card of this action again (nothing happens before the action is added to a provider).
     */
    protected void notifyActionChanged() {
        if (mProvider != null) {
            mProvider.notifyDataSetChanged();
        }
    }

    protected abstract void onRender(@NonNull View view, @NonNull Card card);
}
