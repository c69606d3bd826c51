/*
 * Draws a Code 39 barcode onto a new bitmap, wrapping the text in '*' and stacking each symbol's
 * nine elements down the image. Wide elements are 2.5 times the narrow width.
 * generateBarcodeBitmap centres a horizontal band and computes the starting y from a fixed
 * per-symbol length. drawSymbol then paints bars, leaves spaces blank and advances the shared
 * startY cursor, adding one narrow gap after each symbol.
 */
package com.selsanex.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selsanex.manager.ApplicationManager;

public class Code39Generator {

	private final float scale;

	private int barcodeLineWidth;
	private float barcodeWideLineMultiplier;
	private int textPadding;
	private int barcodeHeight;

	private Paint linePaint = new Paint();
	private Paint wideLinePaint = new Paint();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textSize;

	private int startX;
	private float startY;
	private int stopX;

	public Code39Generator() {
		this.scale = ApplicationManager.getInstance().getContext().getResources().getDisplayMetrics().density;

		this.barcodeLineWidth = (int) (2 * scale + 0.5f);
		this.barcodeWideLineMultiplier = 2.5f;
		this.textPadding = (int) (16 * scale + 0.5f);
		this.barcodeHeight = (int) (120 * scale + 0.5f);
		this.textSize = (int) (13 * scale + 0.5f);

		linePaint.setColor(Color.BLACK);
		wideLinePaint.setColor(Color.GREEN);

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(this.textSize);
	}

	public Bitmap generateBarcodeBitmap(int width, int height, String barcode) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmp);

		// The asterisks are drawn like any other symbol, including their text labels.
		barcode = Character.toString('*') + barcode + Character.toString('*');
		startX = width / 2 - barcodeHeight / 2;
		stopX = width / 2 + barcodeHeight / 2;
		// At a 4 px line width a module is 58 px, so "AB" becomes "*AB*", which is 232 px long,
		// and on an 800 px tall bitmap startY is 284. Every character counts toward this length,
		// whether or not it has a pattern.
		startY = (height - getBarcodeWidth(barcode)) / 2;

		char[] symbols = barcode.toCharArray();

		for (char symbol : symbols) {
			drawSymbol(canvas, symbol, true);
		}

		return bmp;
	}

	private void drawSymbol(Canvas canvas, char symbol, boolean drawText) {
		String mod = Code39Barcode.CODE39_MODULES.get(Character.toUpperCase(symbol));
		if (mod == null) {
			return; // unknown symbols are skipped
		}
		char[] moduleParts = mod.toCharArray();

		for (char part : moduleParts) {

			float lineWidth;
			// Upper-case pattern letters are wide: 10 px at a 4 px line width.
			if (Character.isUpperCase(part)) {
				lineWidth = barcodeLineWidth * barcodeWideLineMultiplier;
			} else {
				lineWidth = barcodeLineWidth;
			}

			if (drawText) {
				canvas.save();
				canvas.rotate(90, startX - textPadding, startY);
				// In the rotated frame x runs along the barcode, so adding half a module width
				// less half the text size roughly centres the character on its symbol.
				canvas.drawText(Character.toString(symbol), startX - textPadding + getModuleWidth() / 2 - textSize / 2,
						startY, textPaint);
				canvas.restore();
				// Cleared so the label is drawn once per symbol rather than once per element.
				drawText = false;
			}

			// Spaces are not painted; they only advance startY by their width.
			if (Character.toLowerCase(part) == 'b') {
				canvas.drawRect(startX, startY, stopX, startY + lineWidth, linePaint);
			}

			startY += lineWidth;
		}

		// The gap between characters is one narrow unit, counted as the final barcodeLineWidth
		// term in getModuleWidth.
		startY += barcodeLineWidth;

	}

	private float getBarcodeWidth(String barcode) {
		float moduleLen = getModuleWidth();
		return barcode.length() * moduleLen;
	}

	private float getModuleWidth() {
		// Six narrow elements plus three wide ones plus the gap: 24 + 30 + 4 = 58 px at a 4 px
		// line width.
		return barcodeLineWidth * 6 + barcodeLineWidth * barcodeWideLineMultiplier * 3 + barcodeLineWidth;
	}

}
