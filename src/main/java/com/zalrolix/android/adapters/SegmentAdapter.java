/*
 * Lays out sorted, grouped items as a fixed-width grid for a column-based list. The constructor
 * sorts mObjects by natural order and groups them in a TreeMap keyed by getSegmentString, with
 * keys ascending or descending per asc. It then flattens the map into mObjectsArr, a
 * rows-by-mColNum array. Each adapter position maps to row position / mColNum and column position
 * % mColNum, and the cell's content decides the view type: a String is a segment title, any other
 * non-null value is an item, and null is an empty filler cell. notifyDataSetChanged rebuilds only
 * the array from the existing map.
 */
package com.zalrolix.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zalrolix.android.util.PathUtil;
import com.zalrolix.android.util.TypeUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class SegmentAdapter<T extends Comparable<T>> extends BaseAdapter {

	/* CONSTANTS */
	public static final String BASIC_TAG = SegmentAdapter.class.getName();

	/* INTS */
	private final int HEADER_VIEW_INDEX = 0;
	private final int SEGMENT_VIEW_INDEX = 1;
	private final int EMPTY_SEGMENT_VIEW_INDEX = 2;
	private final int NORMAL_VIEW_INDEX = 3;
	private final int EMPTY_NORMAL_VIEW_INDEX = 4;

	/* HELPERS */
	protected Context mContext;

	/* MEMBERS */
	protected int mColNum;
	protected int mHeaderHeight;
	protected boolean mHasHeader;
	protected List<T> mObjects;
    private TreeMap<String, List<T>> mObjectMap;
	/**
	 * Each cell holds a String for a segment title, a T for an item, or null for padding; the
	 * optional header row stays all null.
	 */
	private Object[][] mObjectsArr;

	public SegmentAdapter(Context context, List<T> objects, int colNum, int headerHeight, boolean hasHeader, final boolean asc) {
		mContext = context;
		mObjects = objects;
		mColNum = colNum;
		mHeaderHeight = headerHeight;
		mHasHeader = hasHeader;

        // to sort segments
        mObjectMap = new TreeMap<String, List<T>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int res = lhs.compareTo(rhs);
                // Only the segment order flips; items inside a segment keep the ascending natural
                // order from sortObjects.
                if (!asc) {
                    res = -res;
                }
                return res;
            }
        });

		sortObjects();
        addObjectsToMap(mObjects);
		createObjectArr();
	}

    private void sortObjects() {
        Collections.sort(mObjects);
    }

    /*
     * Methods
     */
    private void addObjectsToMap(List<T> objects) {
        int z = objects.size();
        for (int i = 0; i < z; i++) {
            addObjectToMap(mObjects.get(i));
        }
    }

    private void addObjectToMap(T object) {
        String segString = getSegmentString(object);
        // Creates the segment's list the first time its key appears; later objects with that key
        // append to it in sorted order.
        if (!mObjectMap.containsKey(segString)) {
            mObjectMap.put(segString, new ArrayList<T>());
        }
        mObjectMap.get(segString).add(object);
    }

	private void createObjectArr() {
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "createObjectArr" });

		// calc size of arr
		int rows = mHasHeader ? 1 : 0;
        // Each segment takes one title row plus its items rounded up to full rows, and mColNum
        // must be positive since it divides the item counts. Example: with the header on, mColNum
        // 3, segment A with 4 items and B with 2 gives 1 header row, 2 rows for A, 1 for B and 2
        // title rows, so 6 rows and 18 positions.
        for (Map.Entry<String, List<T>> entry : mObjectMap.entrySet()) {
            int listSize = entry.getValue().size();
            rows += (listSize + mColNum - 1) / mColNum;
        }

		// add space for segment strings
		rows += mObjectMap.entrySet().size();

		// create objects arr based on calc size
		if (rows > 0) {
            int[] dimensions = new int[] { rows, mColNum };
			mObjectsArr = (Object[][]) Array.newInstance(Object.class, dimensions);
			Log.i(TAG, String.format("mObjectsArr: [%s][%s]", rows, mColNum));

			// start current row after header
			int currRow = mHasHeader ? 1 : 0;

            for (Iterator<Map.Entry<String, List<T>>> iterator = mObjectMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, List<T>> next = iterator.next();

                // Only column 0 of a title row holds the key; the rest stay null and render as
                // empty segment cells.
                for (int col = 0; col < mColNum; col++) {
                    String segStr = null;
                    if (col == 0) {
                        segStr = next.getKey();
                    }
                    mObjectsArr[currRow][col] = segStr;
                }

                currRow++;

                int z = next.getValue().size();
                for (int j = 0; j < z; j++) {
                    // Moves to a new row after every mColNum items; in the example, A's items 0 to
                    // 2 fill row 2 and item 3 goes to row 3, then B's title lands on row 4.
                    if (j > 0 && j % mColNum == 0) {
                        currRow++;
                    }
                    if (mObjectsArr.length > currRow && mObjectsArr[currRow].length > j % mColNum) {
                        mObjectsArr[currRow][j % mColNum] = next.getValue().get(j);
                    }
                }

                // Steps past the last, possibly partial, item row to the next segment's title row.
                currRow++;
            }
		}
	}

	@Override
	public int getCount() {
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "getCount" });

		int count = 0;
		if (mObjectsArr != null) {
			count = mObjectsArr.length * mObjectsArr[0].length;
		} else {
			// With no header and no segments there is no array, so one row of mColNum cells is
			// reported, and getItemViewType classes those as empty segment cells.
			if (mColNum > 0) { count = mColNum; }
		}

		Log.i(TAG, "count: " + count);
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		int type = EMPTY_SEGMENT_VIEW_INDEX;

		// Header positions are settled before the array is read, so the all-null header row never
		// reaches the null checks.
		if (mHasHeader && position < mColNum) {
			type = HEADER_VIEW_INDEX;
		} else {
			if (mObjectsArr != null) {
				int row = position / mColNum;
				int col = position % mColNum;
				Object obj = null;

				if (mObjectsArr.length > row && mObjectsArr[0].length > col) {
					obj = mObjectsArr[row][col];
				}

				if (obj != null) {
					type = (obj instanceof String) ?
							SEGMENT_VIEW_INDEX : NORMAL_VIEW_INDEX;
				} else {
					// A null cell on a title row is padding beside the title; elsewhere it is
					// padding after a segment's last item.
					type = (mObjectsArr[row][0] instanceof String) ?
							EMPTY_SEGMENT_VIEW_INDEX : EMPTY_NORMAL_VIEW_INDEX;
				}
			}
		}

		return type;
	}

	@Override
	public Object getItem(int position) {
		return mObjectsArr[position / mColNum][position % mColNum];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		String TAG = PathUtil.buildPath(new String[] { BASIC_TAG, "getView" });

		int type = getItemViewType(position);
		Log.i(TAG, String.format("position: %s, type: %s", position, type));
		
		switch (type) {
		case HEADER_VIEW_INDEX:
			// The header is a blank spacer of mHeaderHeight, and a recycled view of this type is
			// reused as it is.
			if (convertView == null) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight);

				view = new View(mContext);
				view.setLayoutParams(params);
			} else {
				view = convertView;
			}
			break;

		case EMPTY_SEGMENT_VIEW_INDEX:
			view = getEmptySegmentView(convertView, parent);
			break;

		case SEGMENT_VIEW_INDEX:
			view = getSegmentView((String) getItem(position), convertView, parent);
			break;

		case EMPTY_NORMAL_VIEW_INDEX:
			view = getEmptyItemView(convertView, parent);
			break;

		case NORMAL_VIEW_INDEX:
			view = getItemView((T) getItem(position), convertView, parent);
			break;
		}

		return view;
	}

    /*
     * Public Methods
     */
	public void setColNum(int colNum) {
		// Only stores the width; mObjectsArr keeps the old layout until notifyDataSetChanged
		// rebuilds it.
		mColNum = colNum;
	}

	public int getColNum() {
		return mColNum;
	}

	public void setHeaderHeight(int headerHeight) {
		mHeaderHeight = headerHeight;
	}

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	public boolean hasObjects() {
		return !TypeUtil.isListEmpty(mObjects);
	}

	@Override
	public void notifyDataSetChanged() {
		createObjectArr();
		super.notifyDataSetChanged();
	}

	/*
	 * To be implemented
	 */
	protected abstract String getSegmentString(T object);

	protected abstract View getSegmentView(String segString, View convertView, ViewGroup parent);
	protected abstract View getEmptySegmentView(View convertView, ViewGroup parent);
	protected abstract View getItemView(T object, View convertView, ViewGroup parent);
	protected abstract View getEmptyItemView(View convertView, ViewGroup parent);

}
