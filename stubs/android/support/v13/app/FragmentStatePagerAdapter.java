// Stand-in for android.support.v13.app.FragmentStatePagerAdapter (support-v13, not served):
// removes off-screen pages' fragments, keeping their saved state for when they come back.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends FragmentPagerBase {

    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final SparseArray<Fragment.SavedState> states = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        fragment = getItem(position);
        Fragment.SavedState state = states.get(position);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        // Only the menu is hidden here, while the support library's adapter also clears the
        // fragment's user-visible hint.
        fragment.setMenuVisibility(false);
        fragments.put(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        states.put(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        fragments.remove(position);
        transaction().remove(fragment);
    }
}
