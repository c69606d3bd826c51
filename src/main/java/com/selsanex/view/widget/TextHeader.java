/*
 * Wraps the layout's header text view and its containing bar, both found by id in the given
 * activity.
 */
package com.selsanex.view.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selsanex.R;

/**
 * Text header.
 */
public class TextHeader {

	private TextView textHeader;
	private View textHeaderView;

	public TextHeader(Activity activity) {
		textHeader = (TextView) activity.findViewById(R.id.text_header);
		textHeaderView = activity.findViewById(R.id.text_header_bar);
	}

	public void setCaption(int resourceId) {
		textHeader.setText(resourceId);
	}

	public void setCaption(String caption) {
		textHeader.setText(caption);
	}

	/**
	 * Hides or shows the whole header bar, not just the text.
	 */
	public void setVisibility(int visibility) {
		textHeaderView.setVisibility(visibility);
	}

}
