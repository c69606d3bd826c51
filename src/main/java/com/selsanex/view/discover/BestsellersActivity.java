/*
 * Shows a paged list of bestselling bibs, fetched 20 per page from BCApi. Loaded items are not
 * removed from the list. The header caption is picked from the country constant and, for Canada,
 * from the language.
 */
package com.selsanex.view.discover;

import android.os.Bundle;

import com.selsanex.R;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.settings.Constants;
import com.selsanex.view.BibListMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.Locale;

public class BestsellersActivity extends BibListMenuActivity<Bib>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		shouldRemoveItems = false;

		TextHeader textHeader = new TextHeader(this);
		// Any country other than the three checked here leaves the header caption unset by this
		// screen.
		if (Constants.COUNTRY_STRING.equals("USA"))
		{
			textHeader.setCaption(R.string.usa_bestsellers);
		}
		else if (Constants.COUNTRY_STRING.equals("CANADA"))
		{
			// The French caption needs both conditions: the app supports fr and the device's
			// default language is French. Otherwise the English Canadian caption is used.
			if (applicationManager.languageSupported("fr") &&
				Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
			{
				textHeader.setCaption(R.string.canada_fr_bestsellers);
			}
			else
			{
				textHeader.setCaption(R.string.canada_bestsellers);
			}
		}
		else if (Constants.COUNTRY_STRING.equals("AUSTRALIA"))
		{
			textHeader.setCaption(R.string.vic_aus_bestsellers);
		}

		// Fetches the first page only when no bibs are loaded yet, so bibs already held by the
		// base class are not fetched again.
		if (bibs.isEmpty()) startUpdate(false);
	}

	@Override
	public int getActionDialogTemplate()
	{
		return R.layout.action_dialog;
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.bestsellers);
	}

	@Override
	public BCList<Bib> getBCList(int page) throws Exception
	{
		// The requested page is passed through unchanged, and the page size is fixed at 20.
		return new BCApi().getBestsellers(page, 20);
	}

	@Override
	public String getPageName()
	{
		return "/Bestsellers";
	}
}
