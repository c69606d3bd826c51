/*
 * Button that opens its href in a viewing app on click. The href comes from the XML href attribute
 * at construction and can be replaced with setHref. Because the href is read only at click time, a
 * change made after inflation applies to the next click.
 */
package com.selsanex.view.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selsanex.R;

/**
 * Button opening url in browser.
 */
public class WebButton extends Button implements View.OnClickListener {

	private String mHref;

	public WebButton(Context context) {
		super(context);
		init(null, 0);
	}

	public WebButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public WebButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
			attrs, R.styleable.WebButton, defStyle, 0
		);

		mHref = a.getString(R.styleable.WebButton_href);

		// The TypedArray is returned to the system once the href is read.
		a.recycle();
		setOnClickListener(this);
	}	

	@Override
	public void onClick(View view) {
		// The URI is parsed from the href on each click.
		Uri uri = Uri.parse(getHref());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		getContext().startActivity(intent);
	}

	public String getHref() {
		return mHref;
	}

	public void setHref(String href) {
		mHref = href;
	}
}
