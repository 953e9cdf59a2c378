// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.card.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.peldavan.materialList.card.Action;
import com.peldavan.materialList.card.Card;

/**
 * An action on any view of the card's layout; subclasses do their work in onRender.
 */
public class ViewAction extends Action {

    public ViewAction(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onRender(@NonNull View view, @NonNull Card card) {
        // a plain ViewAction leaves the view as the layout has it; subclasses bind it
    }
}
