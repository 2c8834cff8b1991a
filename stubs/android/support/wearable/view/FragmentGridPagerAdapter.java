// Stand-in for android.support.wearable.view.FragmentGridPagerAdapter (wearable support library,
// not served): pages of fragments in rows and columns, shown by GridViewPager.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

public abstract class FragmentGridPagerAdapter {

    final FragmentManager fragmentManager;
    /** The pager showing this adapter, told when the data change. */
    GridViewPager pager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.showPage();
        }
    }
}
