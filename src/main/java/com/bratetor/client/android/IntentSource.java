package com.bratetor.client.android;

/**
 * These values are the possible sources for a barcode scan.
 */
public enum IntentSource {
	/**
	 * Order matters if ordinal() values are stored or compared elsewhere.
	 */
	NATIVE_APP_INTENT, // Scan initiated by a barcode display in the app
	PRODUCT_SEARCH_LINK,
	ZXING_LINK, // Scan initiated by one of the barcode display in ZXing's
				// Bookmarks
	NONE // Unknown source
}
