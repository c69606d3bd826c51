/*
 * Picks a barcode generator by a type string and returns the bitmap it draws, Codabar or Code 39;
 * any other type, including null, returns a null bitmap.
 */
package com.selsanex.barcode;

import android.graphics.Bitmap;

public final class BarcodeFactory {
	public static final String TYPE_CODABAR = "TYPE_CODABAR";
	public static final String TYPE_CODE39 = "TYPE_CODE39";

	private BarcodeFactory() {
		// utility class
	}

	public static Bitmap createBarcodeBitmap(int width, int height, String barcode, String barcodeType) {
		Bitmap bmp = null;
		// Calling equals on the constant means a null barcodeType falls through instead of
		// throwing.
		if (TYPE_CODABAR.equals(barcodeType)) {
			CodabarGenerator codabarGen = new CodabarGenerator();
			bmp = codabarGen.getBarcodeBitmap(width, height, barcode);
		} else if (TYPE_CODE39.equals(barcodeType)) {
			Code39Generator code39gen = new Code39Generator();
			bmp = code39gen.generateBarcodeBitmap(width, height, barcode);
		}

		return bmp;
	}
}
