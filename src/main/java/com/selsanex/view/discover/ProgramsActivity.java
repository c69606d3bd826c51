/*
 * Opens the programs web page in a WebView with JavaScript enabled. The page address comes from a
 * string resource, and a custom client makes links load in the same view instead of handing them
 * to another app.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.view.DefaultMenuActivity;

public class ProgramsActivity extends DefaultMenuActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView header = (TextView) findViewById(R.id.text_header);
        header.setText(R.string.programs);
        
        ExtendedWebViewClient extendedWebViewClient = new ExtendedWebViewClient();

        WebView htmlView = (WebView)findViewById(R.id.html_view);
        htmlView.setWebViewClient(extendedWebViewClient);
        
        WebSettings webSettings = htmlView.getSettings();
        // JavaScript is turned on for the programs page only; the online-articles screen leaves
        // the WebView default.
        webSettings.setJavaScriptEnabled(true);
        
        htmlView.loadUrl(getString(R.string.programs_url));
    }

	@Override
	protected void setView()
	{
		setContentView(R.layout.programs);
	}
	
	/**
	 * Override WebViewClient to keep navigation inside this WebView
	 */
    private static class ExtendedWebViewClient extends WebViewClient
    {
        /**
         * Loading the URL here and returning true means the WebView reports the link as handled,
         * so the new page loads in place instead of leaving the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        { 
        	view.loadUrl(url);
            return true;
        }
    }

	@Override
	public String getPageName() {
		return "/Programs";
	}
}
