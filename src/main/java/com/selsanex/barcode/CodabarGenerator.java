/*
 * Draws a Codabar barcode onto a new bitmap, with bars laid as horizontal stripes stacked down the
 * image and each character drawn rotated beside its symbol. The pattern is framed by a fixed start
 * symbol A and stop symbol B. getBarcodeBitmap first centres a horizontal band of width
 * barcodeHeight, then sets startY so the total pattern length is centred vertically. After that,
 * each drawSymbol call paints one symbol and moves the shared startY cursor down past it.
 */
package com.selsanex.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.LogUtils;

public class CodabarGenerator {
	private char startSymbol = 'A';
	private char stopSymbol = 'B';

	private final float scale;
	private int barcodeLineWidth;
	private int textPadding;
	private int barcodeHeight;
	private Paint linePaint;
	private Paint textPaint;
	int startX;
	int startY;
	int stopX;

	/**
	 * Initialize the paints with black color (text antialiased) and scale the
	 * sizes by the display density.
	 */
	public CodabarGenerator() {
		// Sizes are scaled by display density and rounded by adding 0.5 before truncation; at
		// density 2 the line width is 4 px and barcodeHeight is 240 px.
		this.scale = ApplicationManager.getInstance().getContext().getResources().getDisplayMetrics().density;
		// set barcode and text settings.
		this.barcodeLineWidth = (int) (2 * scale + 0.5f);
		this.textPadding = (int) (16 * scale + 0.5f);
		this.barcodeHeight = (int) (120 * scale + 0.5f);

		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);

		int textSize = (int) (13 * scale + 0.5f);
		textPaint.setTextSize(textSize);
	}

	public Bitmap getBarcodeBitmap(int width, int height, String barcode) {
		// On a 600 px wide bitmap at density 2 the bars run from x 180 to 420; with a pattern 300
		// px long on an 800 px tall bitmap, startY is 250. A pattern longer than the height gives
		// a negative start and is clipped.
		startX = width / 2 - barcodeHeight / 2;
		stopX = width / 2 + barcodeHeight / 2;
		startY = (height - getBarcodeWidth(barcode)) / 2;

		return generateBarcodeBitmap(width, height, barcode);
	}

	private Bitmap generateBarcodeBitmap(int width, int height, String barcode) {
		LogUtils.d("drawBitmap called");

		char[] symbols = barcode.toCharArray();

		// create a bitmap that will hold our barcode
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bmp);

		drawSymbol(canvas, startSymbol, false);

		for (char symbol : symbols) {
			drawSymbol(canvas, symbol, true);
		}

		drawSymbol(canvas, stopSymbol, false);

		return bmp;
	}

	private void drawSymbol(Canvas canvas, char symbol, boolean drawText) {
		try {
			// For an unknown symbol this is null, so getBars throws NullPointerException. The
			// catch below then skips the symbol without moving startY.
			BarcodeModule module = CodabarBarcode.getModule(symbol);

			// each symbol is 4 bars, each followed by a space.
			for (int i = 0; i < 4; i++) {

				// Bar thickness along y; a wide entry gives 2 units, which is 8 px at a 4 px line
				// width.
				int barsCount = module.getBars(i) * barcodeLineWidth;

				canvas.drawRect(startX, startY, stopX, startY + barsCount, linePaint);

				// Text appears only once per symbol and never for the start or stop symbol, which
				// pass false.
				if (i == 0 && drawText) {
					// draw the character rotated next to the first bar
					canvas.save();
					// Rotating 90 degrees about the text origin makes the character read along the
					// barcode, textPadding to the left of the bars.
					canvas.rotate(90, startX - textPadding, startY);
					canvas.drawText(Character.toString(symbol), startX - textPadding, startY, textPaint);
					canvas.restore();
				}

				startY += barsCount;

				int spacesCount = module.getSpaces(i) * barcodeLineWidth;
				// For the fourth element the space is always one unit, and this acts as the gap
				// between symbols.
				startY += spacesCount;
			}
		} catch (Exception e) {
			// unknown symbols are skipped
		}

	}

	private int getBarcodeWidth(String barcode) {
		int width = getSymbolWidth(startSymbol);

		char[] symbols = barcode.toCharArray();
		for (char symbol : symbols) {
			width += getSymbolWidth(symbol);
		}

		return width + getSymbolWidth(stopSymbol);
	}

	/**
	 * Mirrors drawSymbol's advance of startY so the centring in getBarcodeBitmap matches what is
	 * drawn.
	 */
	private int getSymbolWidth(char symbol) {
		int width = 0;
		BarcodeModule module = CodabarBarcode.getModule(symbol);
		for (int i = 0; i < 4; i++) {
			try {
				int barsWidth = module.getBars(i) * barcodeLineWidth;
				width += barsWidth;

				int spacesWidth = module.getSpaces(i) * barcodeLineWidth;
				width += spacesWidth;
			} catch (NullPointerException e) {
				// unknown symbol: set the width to 0
				width = 0;
			}
		}

		return width;
	}
}
