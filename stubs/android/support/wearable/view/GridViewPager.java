// Stand-in for android.support.wearable.view.GridViewPager (wearable support library, not
// served): shows the adapter's fragment at the current row and column; a fling moves one page.
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

    private FragmentGridPagerAdapter adapter;
    private Fragment shown;
    private int row;
    private int column;
    private final GestureDetector flings;

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Pages change only on a fling and without animation, unlike the library
                    // pager, which scrolls with the finger.
                    setCurrentItem(row, column + (velocityX < 0 ? 1 : -1));
                } else {
                    setCurrentItem(row + (velocityY < 0 ? 1 : -1), 0);
                }
                return true;
            }
        });
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.pager = null;
        }
        this.adapter = adapter;
        adapter.pager = this;
        setCurrentItem(0, 0);
    }

    /** Out-of-range positions are moved to the nearest page. */
    public void setCurrentItem(int row, int column) {
        this.row = row;
        this.column = column;
        showPage();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return flings.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Replaces the shown fragment with the adapter's fragment for the current page. */
    void showPage() {
        if (adapter == null) {
            return;
        }
        FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
        if (shown != null) {
            // Only the current page's fragment stays added, whereas the library pager also keeps
            // neighbouring pages ready.
            transaction.remove(shown);
        }
        shown = null;
        int rows = adapter.getRowCount();
        if (rows > 0) {
            row = Math.max(0, Math.min(row, rows - 1));
            int columns = adapter.getColumnCount(row);
            column = Math.max(0, Math.min(column, columns - 1));
            shown = columns > 0 ? adapter.getFragment(row, column) : null;
        }
        if (shown != null) {
            transaction.add(getId(), shown);
        }
        transaction.commitAllowingStateLoss();
    }
}
