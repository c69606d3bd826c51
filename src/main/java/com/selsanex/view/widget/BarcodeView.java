/*
 * Draws a barcode image for the string set with setBarcode, filling the view's full current size.
 * The symbology comes from a string resource read through the application context. Nothing is
 * drawn while the barcode is null or empty.
 */
package com.selsanex.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.selsanex.R;
import com.selsanex.barcode.BarcodeFactory;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.StringUtils;

/**
 * Barcode presentation view.
 */
public class BarcodeView extends View {

	private String barcode;

	public BarcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does not call invalidate, so the new value shows only on the next redraw.
	 */
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!StringUtils.isNullOrEmpty(barcode)) {
			int width = getWidth();
			int height = getHeight();		

			// A new bitmap sized to the view is built on each draw and released right after it is
			// painted.
			Bitmap bmp = BarcodeFactory.createBarcodeBitmap(
				width,
				height,
				barcode,
				ApplicationManager.getInstance().getContext().getResources().getString(R.string.patron_barcode_type)
			);
			canvas.drawBitmap(bmp, 0, 0, null);
			bmp.recycle();
		}
	}

}
