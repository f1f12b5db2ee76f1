package com.torvonix.marker;

/**
 * The attributes a gallery of buttons reads from the theme; index 0 is the item background.
 */
public final class GalleryStyleable {
	public static final int[] MyButtonGallery = { android.R.attr.galleryItemBackground };
}
