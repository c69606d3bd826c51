/*
 * Shows one bib's cover as a full-screen image. onCreate reads the bib from the shared object,
 * records the display size, shows progress and starts a background task. The task chooses an image
 * URL and fetches the bitmap. It then posts to the UI-thread handler to show the image, hide
 * progress and report any error.
 */
package com.selsanex.view.discover;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selsanex.api.BCApi;
import com.selsanex.api.Bib;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;

public class BookCoverActivity extends DefaultMenuActivity
{
	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Bib bib;
	private ImageView cover;
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bib = (Bib)navigationManager.getSharedObject();

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The screen's pixel size is used as the requested image size in the first fallback below.
		width = display.getWidth();
		height = display.getHeight();

		showProgress();
		new BookCoverUpdateTask().execute();
	}

	@Override
	protected void setView()
	{
		cover = new ImageView(this);
		setContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true with no items added gives this screen no option entries.
		return true;
	}

	@Override
	public String getPageName()
	{
		return "/BookCover";
	}

	private class BookCoverUpdateTask extends AsyncTask<Void, Void, Void>
	{
		private Bitmap bitmap;

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				BCApi api = new BCApi();
				api.cacheIfPossible = true;
				String url = bib.getImageUrl();
				// URLs are tried in order: the bib's own image URL, then one sized to the screen,
				// then one requested at a fixed 800 by 480. Each later step runs only when the
				// earlier result is null or empty.
				if (StringUtils.isNullOrEmpty(url))
				{
					url = api.getImageUrl(bib.getBcId(), width, height);
				}
				if (StringUtils.isNullOrEmpty(url))
				{
					url = api.getImageUrl(bib.getBcId(), 800, 480);
				}
				bitmap = networkManager.createBitmap(url);
			}
			catch (Exception e)
			{
				LogUtils.d("update book cover", e);
				setError(e);
			}

			// Posted after either success or a caught exception, so progress is dismissed in both
			// cases. After a failure the bitmap stays null and the cover stays blank.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (bitmap != null) cover.setImageBitmap(bitmap);
					dismissProgress();
					showError();
				}
			});

			return null;
		}
	}
}
