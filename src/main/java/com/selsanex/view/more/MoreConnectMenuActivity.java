/*
 * Builds the connect and events menus for one build flavor, each from a string array in resources,
 * and opens the web page behind a tapped entry with a view intent. Tap positions are mapped to
 * addresses by fixed switch cases, so the order of entries in each string array must match those
 * cases. Other flavors get the layout but no adapters or listeners on either list.
 */
package com.selsanex.view.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.adapter.MoreStringMenuListAdapter;
import com.selsanex.view.ImageHeaderActivity;

public class MoreConnectMenuActivity extends ImageHeaderActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView connectMenu = (ListView) findViewById(R.id.connect_menu_list);
        if (BuildConfig.FLAVOR.equals("chicago")) {
            // Each array's entries line up by index with the cases in the matching listener below.
            String[] connectTexts = getResources().getStringArray(R.array.chipublib_connect);
            String[] eventsTexts = getResources().getStringArray(R.array.chipublib_events);

            connectMenu.setAdapter(getMenuAdapter(connectTexts));
            connectMenu.setOnItemClickListener(new ConnectMenuItemChicagoClickListener());

            ListView eventsMenu = (ListView) findViewById(R.id.events_menu_list);
            eventsMenu.setAdapter(getMenuAdapter(eventsTexts));
            eventsMenu.setOnItemClickListener(new EventsMenuItemChicagoClickListener());
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.more_menu_connect);
    }

    /**
     * Wraps a string array in the shared menu adapter so both lists look the same.
     */
    private ListAdapter getMenuAdapter(String[] menuTexts) {
        MoreStringMenuListAdapter menuAdapter = new MoreStringMenuListAdapter(this);
        menuAdapter.setMenuTexts(menuTexts);
        return menuAdapter;
    }

    private class ConnectMenuItemChicagoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Uri uri = null;
            // Positions 0 to 2 each map to one fixed address; a position outside them leaves uri
            // null, and the intent carries no data.
            switch (position) {
                case 0:
                    uri = Uri.parse("http://www.chipublib.org/news-feed/library-news/");
                    break;
                case 1:
                    uri = Uri.parse("http://overdrive.chipublib.org/");
                    break;
                case 2:
                    uri = Uri.parse("http://www.chipublib.org/");
                    break;
            }
            // ACTION_VIEW with a web address lets the system choose an app, usually a browser, to
            // open it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private class EventsMenuItemChicagoClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            // Four positions here, 0 to 3, for a contact page and three social pages, in the order
            // of the events array.
            switch (position) {
                case 0:
                    uri = Uri.parse("http://www.chipublib.org/contact-us/");
                    break;
                case 1:
                    uri = Uri.parse("https://mobile.twitter.com/chipublib");
                    break;
                case 2:
                    uri = Uri.parse("http://m.facebook.com/pages/Chicago-Public-Library/35447572453");
                    break;
                case 3:
                    uri = Uri.parse("http://chicagopubliclibrary.tumblr.com/");
                    break;
            }
            intent.setData(uri);
            startActivity(intent);
        }
    }
    
    @Override
    public String getPageName() {
        return "/More/Connect";
    }
}
