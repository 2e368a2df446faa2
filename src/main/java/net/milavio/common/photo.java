/*
 * ChildDTO keeps these in its defect photo list. Each new photo starts unselected.
 */
package net.milavio.common;

import android.graphics.Bitmap;

/**
 * One defect photo: the file path, its thumbnail and whether it is selected for deletion.
 */
public class photo {
	public String photoUri;
	public Bitmap bitmap;
	public boolean isSeleted = false;

	public photo(String photoUri, Bitmap bitmap) {
		this.photoUri = photoUri;
		this.bitmap = bitmap;
	}
}
