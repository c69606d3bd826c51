/*
 * Runs the inherited search screen in electronic-resources-only mode and shows the header bar that
 * SearchActivity.setView hides, captioned with the ebooks string.
 */
package com.selsanex.view.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsanex.R;

/**
 * The ebook and audiobooks search activity.
 */
public class EbooksAndAudiobooksActivity extends SearchActivity {

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already true when inherited code reads it.
		eResourcesOnly = true;
		super.onCreate(savedInstanceState);

		findViewById(R.id.text_header_bar).setVisibility(View.VISIBLE);
		TextView headerText = (TextView) findViewById(R.id.text_header);
		headerText.setText(R.string.ebooks_and_eaudio);
	}
	
}
