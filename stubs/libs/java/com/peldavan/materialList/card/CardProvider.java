// Stand-in for the MaterialList library (com.peldavan.materialList), written from this app's calls; not the library's code.
package com.peldavan.materialList.card;

import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.peldavan.materialList.R;
import com.squareup.picasso.RequestCreator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a card shows: its layout, title, description, background, divider, and the actions
 * rendered on views of the layout. Obtained from Card.Builder.withProvider, closed by endConfig().
 */
@SuppressWarnings("unchecked")
public class CardProvider<T extends CardProvider> {

    public interface OnImageConfigListener {
        void onImageConfigure(@NonNull RequestCreator requestCreator);
    }

    private Card.Builder mBuilder;
    private Card mCard;
    @LayoutRes
    private int mLayoutId;
    private String mTitle;
    private String mDescription;
    private Integer mBackgroundColor;
    @ColorRes
    private int mBackgroundColorRes;
    private boolean mDividerVisible = true;
    // Kept for a card image; the app sets no image source (R.id.image stays empty), so it is never called.
    private OnImageConfigListener mOnImageConfigListener;
    private final Map<Integer, Action> mActions = new LinkedHashMap<>();

    void setBuilder(@NonNull Card.Builder builder) {
        mBuilder = builder;
    }

    void setCard(@NonNull Card card) {
        mCard = card;
    }

    @LayoutRes
    public int getLayout() {
        return mLayoutId;
    }

    public T setLayout(@LayoutRes int layoutId) {
        mLayoutId = layoutId;
        return (T) this;
    }

    public T setTitle(@Nullable String title) {
        mTitle = title;
        notifyDataSetChanged();
        return (T) this;
    }

    public T setDescription(@Nullable String description) {
        mDescription = description;
        notifyDataSetChanged();
        return (T) this;
    }

    /**
     * Only stores the listener, which render here never uses; the library's provider passes it the
     * Picasso request that loads the card image, so whatever that listener does to the request has
     * no effect with this stub.
     */
    public T setDrawableConfiguration(@Nullable OnImageConfigListener listener) {
        mOnImageConfigListener = listener;
        return (T) this;
    }

    public T setBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        notifyDataSetChanged();
        return (T) this;
    }

    public T setBackgroundResourceColor(@ColorRes int colorRes) {
        mBackgroundColor = null;
        mBackgroundColorRes = colorRes;
        notifyDataSetChanged();
        return (T) this;
    }

    public T setDividerVisible(boolean visible) {
        mDividerVisible = visible;
        notifyDataSetChanged();
        return (T) this;
    }

    public T addAction(@IdRes int viewId, @NonNull Action action) {
        mActions.put(viewId, action);
        action.setProvider(this);
        notifyDataSetChanged();
        return (T) this;
    }

    @NonNull
    public Card.Builder endConfig() {
        return mBuilder;
    }

    /**
     * Has the list render the card again.
     */
    public void notifyDataSetChanged() {
        if (mCard != null) {
            mCard.notifyDataSetChanged();
        }
    }

    /**
     * Binds the card to a view inflated from getLayout().
     */
    public void render(@NonNull View view, @NonNull Card card) {
        bindText((TextView) view.findViewById(R.id.title), mTitle);
        bindText((TextView) view.findViewById(R.id.supportingText), mDescription);
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(mDividerVisible ? View.VISIBLE : View.GONE);
        }
        if (mBackgroundColor != null) {
            view.setBackgroundColor(mBackgroundColor);
        } else if (mBackgroundColorRes != 0) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), mBackgroundColorRes));
        }
        for (Map.Entry<Integer, Action> entry : mActions.entrySet()) {
            View target = view.findViewById(entry.getKey());
            if (target != null) {
                entry.getValue().onRender(target, card);
            }
        }
    }

    private static void bindText(@Nullable TextView textView, @Nullable String text) {
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
