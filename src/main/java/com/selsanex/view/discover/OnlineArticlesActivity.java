/*
 * Shows a header and loads the online-articles page into a WebView. The page address comes from a
 * string resource rather than from code.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.view.DefaultMenuActivity;

public class OnlineArticlesActivity extends DefaultMenuActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView header = (TextView) findViewById(R.id.text_header);
        header.setText(R.string.online_articles);
        
        WebView htmlView = (WebView)findViewById(R.id.html_view);
        
        // The URL is read from resources, so it can differ per build or per locale without a code
        // change.
        htmlView.loadUrl(getString(R.string.online_articles_url));
    }

	@Override
	protected void setView()
	{
		setContentView(R.layout.online_articles);

	}
	
	@Override
	public String getPageName() {
		return "/OnlineArticles";
	}
}
