// Stand-in for the MaterialTabs library (it.neokree.materialtabs), written from this app's calls; not the library's code.
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide tabs; a tap or setSelectedNavigationItem selects one and tells the tabs'
 * listeners.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> mTabs = new ArrayList<>();
    private MaterialTab mSelected;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        // The attribute set reaches only LinearLayout, so colour and icon attributes given to the
        // host in XML have no effect here, unlike the library, which reads them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.setPosition(mTabs.size());
        mTabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab);
            }
        });
    }

    public void setSelectedNavigationItem(int position) {
        select(mTabs.get(position));
    }

    private void select(MaterialTab tab) {
        if (tab == mSelected) {
            if (tab.getTabListener() != null) {
                tab.getTabListener().onTabReselected(tab);
            }
            return;
        }
        MaterialTab previous = mSelected;
        mSelected = tab;
        if (previous != null) {
            previous.setSelected(false);
            if (previous.getTabListener() != null) {
                previous.getTabListener().onTabUnselected(previous);
            }
        }
        tab.setSelected(true);
        if (tab.getTabListener() != null) {
            tab.getTabListener().onTabSelected(tab);
        }
    }
}
