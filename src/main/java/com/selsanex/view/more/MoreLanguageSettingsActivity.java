/*
 * Shows the language settings layout under a text header with the language caption; nothing else
 * happens on this screen.
 */
package com.selsanex.view.more;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

public class MoreLanguageSettingsActivity extends DefaultMenuActivity {

	@Override
	protected void setView() {

		setContentView(R.layout.more_language_settings);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		TextHeader header = new TextHeader(this);
		header.setCaption(R.string.language);
	}

	@Override
	public String getPageName() {

		return "/Language";
	}
}
