package com.torberia.android.enums;

import com.torberia.android.R;

/**
 * Home screen tabs, each with its title string.
 */
public enum TabEnum {

	GRAPH(R.string.title_graph),
	BEVERAGES(R.string.title_add_drink),
	LOGS(R.string.title_logs);

	private int titleResId;

	TabEnum(int titleResId) {
		this.titleResId = titleResId;
	}

	public int getTitleResId() { return titleResId; }

}
