// Stand-in for the MaterialTabs library (it.neokree.materialtabs), written from this app's calls; not the library's code.
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
