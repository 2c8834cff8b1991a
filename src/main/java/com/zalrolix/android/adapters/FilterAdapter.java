/*
 * Shows a filtered view of a list. The constructor keeps the caller's list as the original and
 * builds a separate list of the objects that isFiltered accepts. That derived list drives
 * getCount, getItem and the positional ids, and it is rebuilt on construction and on every
 * notifyDataSetChanged, which filter() simply calls. The add, update and clear helpers edit the
 * caller's own list, so their results reach the displayed list only after a notify.
 */
package com.zalrolix.android.adapters;

import android.widget.BaseAdapter;

import com.zalrolix.android.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FilterAdapter<T> extends BaseAdapter {

	/* Constants */
	public static enum Position {
		TOP,
		BOTTOM
	}

	/* Members */
	private List<T> mOrigObjects;
	/**
	 * Replaced by a new ArrayList on each rebuild, so a list taken from getCurrObjects stops
	 * tracking the adapter after the next notify.
	 */
	private List<T> mCurrObjects;

	public FilterAdapter(List<T> objects) {
		mOrigObjects = objects;

		loadCurrObjects();
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before the superclass notifies observers, so they read the new count.
		loadCurrObjects();

		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCurrObjects != null ? mCurrObjects.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Positions outside the filtered list give null instead of throwing.
		if (position >= 0 && position < getCount() && mCurrObjects != null) {
			return mCurrObjects.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private void loadCurrObjects() {
		mCurrObjects = new ArrayList<T>();
		if (mOrigObjects != null) {
			for (T obj : mOrigObjects) {
				// A true result keeps the object, so a subclass returning true for everything
				// shows the whole list.
				if (isFiltered(obj)) {
					mCurrObjects.add(obj);
				}
			}
		}
	}

	protected abstract boolean isFiltered(T object);

	/*
	 * Public methods
	 */
	public void filter() {
		notifyDataSetChanged();
	}

	public List<T> getOrigObjects() { return mOrigObjects; }
	public List<T> getCurrObjects() {
		return mCurrObjects;
	}

	public boolean hasOrigObjects() {
		return !TypeUtil.isListEmpty(mOrigObjects);
	}

	public boolean hasCurrObjects() {
		return !TypeUtil.isListEmpty(mCurrObjects);
	}

	/**
	 * Clears without notifying, and the caller's original list is emptied too.
	 */
	public void clearObjects() {
		if (mOrigObjects != null) {
			mOrigObjects.clear();
		}
		if (mCurrObjects != null) {
			mCurrObjects.clear();
		}
	}

	public void addAllObjects(Collection<T> objects, boolean notifyDataSetChanged) {
		if (mOrigObjects != null) {
			mOrigObjects.addAll(objects);
			if (notifyDataSetChanged) {
				notifyDataSetChanged();
			}
		}
	}

	public void addObject(T object, boolean notifyDataSetChanged) {
		addObject(object, Position.BOTTOM, notifyDataSetChanged);
	}

	public void addObject(T object, Position position, boolean notifyDataSetChanged) {
		if (mOrigObjects != null) {
			switch (position) {
				case TOP:
					mOrigObjects.add(0, object);
					break;
				case BOTTOM:
				default:
					mOrigObjects.add(object);
					break;
			}
			if (notifyDataSetChanged) {
				notifyDataSetChanged();
			}
		}
	}

	public void updateObject(T object, boolean notifyDataSetChanged) {
		if (mOrigObjects != null) {
			int size = mOrigObjects.size();

			T tempObj;
			for (int i = 0; i < size; i++) {
				tempObj = mOrigObjects.get(i);

				// Replaces only the first element equal to the argument, at the same index; for
				// [a, b, c] and an object equal to b, the list becomes [a, b', c].
				if (tempObj.equals(object)) {
					mOrigObjects.remove(i);
					mOrigObjects.add(i, object);
					break;
				}
			}

			if (notifyDataSetChanged) {
				notifyDataSetChanged();
			}
		}
	}
}
