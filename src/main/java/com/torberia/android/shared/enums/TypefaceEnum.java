package com.torberia.android.shared.enums;

import com.torberia.android.shared.constant.PathConstants;

/** Enums for custom fonts: the key used by the Text typeface attribute and the file in assets
 */
public enum TypefaceEnum {

	IDEALIST_SANS_OTF(1,"idealist_sans.otf");
	
	private int key;
	private String fileName;
	
	TypefaceEnum(int key,String fileName) {
		this.key=key;
		this.fileName=fileName;
	}
	
	public int getKey() { return key; }
	public String getAssetFilePath() { return PathConstants.ASSET_FONTS_FOLDER+"/"+fileName; }
	
	/** An unknown key gives IDEALIST_SANS_OTF
	 */
	public static TypefaceEnum findByKey(int key) {
		
		for(TypefaceEnum typefaceEnum : values()) {
			if(typefaceEnum.key==key) {
				return typefaceEnum;
			}
		}
		
		return IDEALIST_SANS_OTF;
		
	}
	
}
