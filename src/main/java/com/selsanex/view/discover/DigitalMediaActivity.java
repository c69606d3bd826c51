/*
 * Shows a web page whose URL comes from a string resource. Its header text is set directly on the
 * text_header view instead of through TextHeader.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.view.DefaultMenuActivity;

public class DigitalMediaActivity extends DefaultMenuActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		((TextView)findViewById(R.id.text_header)).setText(R.string.digital_media);

		WebView webView = (WebView)findViewById(R.id.html_view);
		webView.loadUrl(getString(R.string.digital_media_url));
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.digital_media);
	}

	@Override
	public String getPageName()
	{
		return "/DigitalMedia";
	}
}
