// Stand-in for the MaterialTabs library (it.neokree.materialtabs), written from this app's calls; not the library's code.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a MaterialTabHost: icon over text, with an underline when selected.
 */
public class MaterialTab {

    private final LinearLayout mView;
    private final ImageView mIcon;
    private final TextView mText;
    private final View mUnderline;
    private MaterialTabListener mListener;
    private int mPosition;

    MaterialTab(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.CENTER_HORIZONTAL);
        mView.setClickable(true);
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density));
        iconParams.topMargin = (int) (6 * density);
        mView.addView(mIcon, iconParams);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine(true);
        mText.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
        mView.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        mUnderline = new View(context);
        // The underline colour is fixed here, while the library colours the selected tab's
        // indicator with the host's accent colour.
        mUnderline.setBackgroundColor(0xFFFFC107);
        mView.addView(mUnderline, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (3 * density)));
        setSelected(false);
    }

    public MaterialTab setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialTab setText(CharSequence text) {
        mText.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The index of this tab in its host.
     */
    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    MaterialTabListener getTabListener() {
        return mListener;
    }

    View getView() {
        return mView;
    }

    /**
     * Selected: white text, darker background, amber underline; otherwise light grey text.
     */
    void setSelected(boolean selected) {
        mView.setBackgroundColor(selected ? 0xDD000000 : 0x99000000);
        mText.setTextColor(selected ? Color.WHITE : 0xFFD0D0D0);
        mUnderline.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
