package com.selsanex.view.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.selsanex.R;

/**
 * Header widget containing text and button (aligned to the right edge).
 */
public class ButtonHeader extends TextHeader {

	private Button headerButton;

	public ButtonHeader(Activity activity) {
		super(activity);		
		headerButton = (Button) activity.findViewById(R.id.button_header);		
	}

	/**
	 * Sets the listener of the header button and replaces any earlier one.
	 */
	public void setOnDoneClickListener(View.OnClickListener listener) {
		headerButton.setOnClickListener(listener);
	}
}
