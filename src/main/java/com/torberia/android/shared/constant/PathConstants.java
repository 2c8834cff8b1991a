package com.torberia.android.shared.constant;

/** Constants related to file/folder paths
 */
public class PathConstants {

	/** Assets fonts folder
	 */
	public static final String ASSET_FONTS_FOLDER="fonts";
	
}
