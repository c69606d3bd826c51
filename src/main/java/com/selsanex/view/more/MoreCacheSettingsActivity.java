/*
 * Shows the disk and memory cache sizes in kilobytes and clears the cache when the button is
 * pressed. Clearing runs in a background task. The task shows a progress dialog before it starts,
 * then, back on the main thread, refreshes the size fields and removes the dialog.
 */
package com.selsanex.view.more;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.manager.CacheManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

public class MoreCacheSettingsActivity extends DefaultMenuActivity {
    private CacheManager cacheManager;
    private TextView diskCacheSize;
    private TextView memoryCacheSize;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextHeader header = new TextHeader(this);
        header.setCaption(R.string.cache_settings);

        cacheManager = new CacheManager(this);

        memoryCacheSize = (TextView) findViewById(R.id.memory_cache_size);
        diskCacheSize = (TextView) findViewById(R.id.disk_cache_size);
        Button clearCache = (Button) findViewById(R.id.button_clear_cache);

        updateCacheSizeField();

        clearCache.setOnClickListener(new ButtonListener());
    }
    
    @Override
    public String getPageName() {
        return "/CacheSettings";
    }
    
    @Override
    protected void setView() {
        setContentView(R.layout.more_cache_settings);
    }
    
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    	
		@Override
		protected Void doInBackground(Void... params) {
            // Runs off the main thread so the screen stays responsive while the cache is emptied.
            cacheManager.clearCache();
            return null;
		}
		
		@Override
		protected void onPreExecute() {
			showProgress();
		}   
		
		@Override
        protected void onPostExecute(Void v) {
			// onPostExecute runs on the main thread, so the text views can be updated here.
			updateCacheSizeField();
            dismissProgress();
		}
	}

    private class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogUtils.d("Clearing cache");
            // A new task is made for each click, since an AsyncTask instance can run only once.
            new ClearCacheTask().execute();
        }   
    }

    private void updateCacheSizeField() {
        // Integer division truncates, so 1536 bytes shows as 1 kB and anything under 1024 bytes as
        // 0 kB.
        long sizeKb = cacheManager.getDiskCacheSize() / 1024;
        diskCacheSize.setText(sizeKb + " kB");

        sizeKb = cacheManager.getMemoryCacheSize() / 1024;
        memoryCacheSize.setText(sizeKb + " kB");
    }
}
