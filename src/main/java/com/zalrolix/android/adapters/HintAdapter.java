/*
 * Puts numHintItems hint rows ahead of a caller-supplied list in a spinner-style adapter, and
 * keeps its own list instead of the ArrayAdapter's internal storage. Each position is classed as
 * hint or normal, and getView and getDropDownView use that to pick one of four subclass methods.
 * Normal positions map to objects index position minus numHintItems.
 */
package com.zalrolix.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class HintAdapter<T> extends ArrayAdapter<T> {
	
	/* CONSTANTS */
	public static final int TYPE_HINT = 0;
	public static final int TYPE_NORMAL = 1;
	
	/* MEMBERS */
	private List<T> objects;
	protected int numHintItems;

	public HintAdapter(Context context, List<T> objects, int numHintItems) {
		// The superclass gets no resource and no items; the count and the items come from the
		// fields below.
		super(context, 0);
		
		this.objects = objects;
		this.numHintItems = numHintItems;
	}
	
	@Override
	public int getCount() {
		return objects.size() + numHintItems;
	}
	
	@Override
	public T getItem(int position) {
		// Hint positions have no backing object and return null.
		return position >= numHintItems ? objects.get(position - numHintItems) : null; 
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position >= numHintItems ? TYPE_NORMAL : TYPE_HINT;
	}
	
	@Override
	public int getPosition(T item) {
		// Returns an adapter position, not a list index: with one hint row and objects [x, y],
		// getPosition(y) is 2, and no match gives -1.
		int count = getCount();
		
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (getItemViewType(i) == TYPE_NORMAL && getItem(i).equals(item)) { 
					return i;
				}
			}
		}
		
		return -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == TYPE_HINT ? 
				getViewHint(position, convertView, parent) : 
				getViewNormal(position, convertView, parent);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == TYPE_HINT ? 
				getDropDownViewHint(position, convertView, parent) : 
				getDropDownViewNormal(position, convertView, parent);
	}
	
	protected abstract View getViewHint(int position, View convertView, ViewGroup parent);
	protected abstract View getViewNormal(int position, View convertView, ViewGroup parent);
	
	protected abstract View getDropDownViewHint(int position, View convertView, ViewGroup parent);
	protected abstract View getDropDownViewNormal(int position, View convertView, ViewGroup parent);
	
}
