/*
 * Lays out a fixed set of views as a grid of nested horizontal LinearLayouts, one per row, with
 * cells of equal weight, and tracks one selected cell. setViews rebuilds the rows from an array.
 * Tapping a cell deselects the previous one, selects the tapped cell and reports its flat index.
 * getItemAtPosition and selectItem resolve that index by walking the rows in order. The click
 * handlers and the select methods share mLastSelItemIndex.
 */
package com.zalrolix.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FixedGridView extends LinearLayout {
    /**
     * -1 means that no item is selected.
     */
    private int mLastSelItemIndex = -1;


    public interface OnItemSelectedListener {
        void onItemSelected(int buttonIndex);
    }

    public FixedGridView(Context context) {
        this(context, null);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUISettings(attrs);
    }


    private void setUISettings(AttributeSet attrs) {
        setOrientation(VERTICAL);
    }


    public void setViews(int columns, int colMarginPx, int rowMarginPx, View[] views, OnItemSelectedListener listener) {
        // The old rows let go of their views first, so the same views can be laid out again.
        for (int i = 0, k = getChildCount(); i < k; i++) {
            ((ViewGroup) getChildAt(i)).removeAllViews();
        }
        removeAllViews();

        if (views != null && views.length > 0) {
            int viewsCount = views.length;


            // Rows are rounded up: 7 views in 3 columns give ceil(7/3) = 3 rows, the last holding
            // one view and two placeholders. A negative column count is clamped to 0 rows below.
            int rowsNum = (int) Math.ceil((double) viewsCount / columns);
            if (rowsNum < 0) {
                rowsNum = 0;
            }

            for (int i = 0; i < rowsNum; i++) {
                View[] viewsRow = new View[columns];

                for (int j = 0; j < columns; j++) {
                    int index = i * columns + j;
                    View nextView;

                    if (index < viewsCount) {
                        nextView = views[index];
                    } else {
                        // Fill remaining cells of the last row with transparent placeholders
                        nextView = new View(getContext());
                        // Placeholders also get click listeners in addRow, but being disabled they
                        // take no taps, so the listener gets only indices of the given views.
                        nextView.setBackgroundColor(Color.TRANSPARENT);
                        nextView.setEnabled(false);
                    }

                    viewsRow[j] = nextView;
                }

                // Every row except the last gets the row margin below it.
                addRow(colMarginPx, i + 1 < rowsNum ? rowMarginPx : 0, viewsRow, listener);
            }
        }
    }

    /**
     * Appends one row. A tap reports the row index times this row's length plus the column, which
     * matches the setViews numbering only when every row has the same length.
     */
    public void addRow(int colMarginPx, int rowBottomMarginPx, View[] views, final OnItemSelectedListener listener) {
        LinearLayout llRow = new LinearLayout(getContext());
        llRow.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = rowBottomMarginPx;
        llRow.setLayoutParams(params);
        addView(llRow);

        // The row index is taken from the row just added, which is the last child.
        final int colsNum = views.length, currRowIndex = getChildCount() - 1;

        for (int i = 0, k = colsNum; i < k; i++) {
            final int currColIndex = i;
            final View currView = views[i];

            // Every cell except the last in the row gets the right margin.
            setChildLayoutParams(i + 1 < k ? colMarginPx : 0, currView);
            llRow.addView(currView);

            currView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous selection first. With an index of -1, getItemAtPosition
                    // finds nothing and no view changes.
                    deselectItem(mLastSelItemIndex);
                    currView.setSelected(true);
                    // With 3 columns, a tap on row 1, column 2 gives 1 * 3 + 2 = 5.
                    mLastSelItemIndex = currRowIndex * colsNum + currColIndex;

                    if (listener != null) {
                        listener.onItemSelected(mLastSelItemIndex);
                    }
                }
            });
        }
    }

    private void setChildLayoutParams(int marginRightPx, View view) {
        // A width of 0 with weight 1 splits the row width equally among the cells, placeholders
        // included.
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.rightMargin = marginRightPx;
        view.setLayoutParams(params);
    }

    public void selectItem(int position) {
        selectItem(position, true);
    }

    public void deselectItem(int position) {
        selectItem(position, false);
    }

    /**
     * An unknown position leaves both the views and mLastSelItemIndex unchanged. Selecting does
     * not clear a previously selected view, unlike a tap. Deselecting any found position resets
     * the index to -1, whichever item was selected.
     */
    public void selectItem(int position, boolean select) {
        View item = getItemAtPosition(position);
        if (item != null) {
            item.setSelected(select);
            if (select) {
                mLastSelItemIndex = position;
            } else {
                mLastSelItemIndex = -1;
            }
        }
    }

    public View getItemAtPosition(int position) {
        if (position > -1) {
            int countedViewsNum = 0;
            for (int i = 0, k = getChildCount(); i < k; i++) {
                LinearLayout currRow = (LinearLayout) getChildAt(i);

                int childCount = currRow.getChildCount();
                // Walks the rows, summing their child counts. With rows of 3, position 4 lands in
                // row 1, child 1.
                if (countedViewsNum + childCount > position) {
                    return currRow.getChildAt(position - countedViewsNum);
                } else {
                    countedViewsNum += childCount;
                }
            }
        }

        return null;
    }

    public int getLastSelItemIndex() {
        return mLastSelItemIndex;
    }
}
