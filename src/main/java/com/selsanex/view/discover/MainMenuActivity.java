/*
 * Builds the main discovery screen: a horizontal gallery of cover images for recently reviewed
 * bibs, plus menu entries that open other screens, with the set of entries depending on
 * BuildConfig.FLAVOR. loadData shows the gallery spinner, puts an empty adapter in place and
 * starts a MainMenuUpdateTask. That task fills its own adapter and bib list on a background
 * thread, then swaps both into movieGalleryAdapter and movies in onPostExecute and hides the
 * spinner. onResume reloads with caching allowed, while a pull-to-refresh reloads with the cache
 * bypassed. A gallery tap opens movies.get(position), so movies must stay index-aligned with the
 * adapter's images.
 */
package com.selsanex.view.discover;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.adapter.MainMenuGalleryAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.exceptionhandler.ExceptionHandler;
import com.selsanex.settings.Constants;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ImageHeaderActivity;
import com.selsanex.view.search.EbooksAndAudiobooksActivity;
import com.selsanex.view.widget.BCScrollView;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainMenuActivity extends ImageHeaderActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
	/**
	 * Static, so it survives across instances of this screen for the life of the process; onCreate
	 * checks the network only while it is true and then sets it false.
	 */
	private static boolean noInternetDialogShow = true; // Only show it on first opening
	
	/**
	 * Holds NETWORK_NOT_AVAILABLE when the first-open check found no connection; onPostExecute
	 * clears the error only in that case, once the network is back.
	 */
	private int errorCode = ERROR_FLAG;
	private Gallery movieGallery;
	private MainMenuGalleryAdapter movieGalleryAdapter;
	/**
	 * Height in density-independent units handed to each new gallery adapter; onCreate raises it
	 * on screens wider than 500 units.
	 */
	private float galleryHeight = 140;
	
	/**
	 * Entry i is the bib whose cover is image i in movieGalleryAdapter; onPostExecute replaces the
	 * whole list rather than appending to it.
	 */
	public List<Bib> movies = new ArrayList<Bib>();
	
	// Progress Bars
	private RelativeLayout movieGalleryProgress;
	
	private Handler handler = new Handler();

	/**
	 * Menu caption resources; onCreate picks this list or one of the two below by flavor, and each
	 * list ends with a 0 entry.
	 */
	private int[] texts = {
		R.string.ebooks_and_eaudio,
		R.string.recent_arrivals,
		R.string.just_ordered,
		0
	};
	private int[] textsBrunswick = {
		R.string.ebooks_and_eaudio,
		R.string.recent_arrivals,
		R.string.activities_events,
		R.string.digital_media,
		0
	};
	private int[] textsOpl = {			
		R.string.ebooks_and_eaudio,
		R.string.online_articles,
		R.string.programs,
		R.string.digital_media,
		R.string.recent_arrivals,
		0
	};

	private BCSwipeRefreshLayout swipeRefreshLayout = null;


	/**
	 * Stops the pull-down spinner at once and shows the gallery's own progress view instead, then
	 * reloads with the cache bypassed.
	 */
	@Override
	public void onRefresh() {
		swipeRefreshLayout.stopRefreshingImmediately();
		loadData(true);
	}

	public void loadData()
	{
		loadData(false);
	}


	/**
	 * The blank adapter is set and movies is cleared before the task starts, so old covers are not
	 * shown or tapped while loading; each call starts a new task without cancelling an earlier
	 * one.
	 */
	public void loadData(boolean forceRefresh)
	{
		showGalleryProgress();
		movieGalleryAdapter = new MainMenuGalleryAdapter(this, galleryHeight);
		movieGallery.setAdapter(movieGalleryAdapter);

		movies.clear();

		// gets data from network
		new MainMenuUpdateTask(forceRefresh).execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		swipeRefreshLayout = (BCSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Replaces the uncaught-exception handler for every thread in the process, including the
		// background update tasks.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
	    final BCScrollView parentScrollview = (BCScrollView) findViewById(R.id.parent_scrollview);

		movieGallery = (Gallery) findViewById(R.id.main_menu_gallery);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// Extra gallery height is the screen width beyond 500 units, converted back to pixels;
		// e.g. 1080 px at density 2 gives 540 - 500 = 40 units, so 80 px are added and
		// galleryHeight becomes the new pixel height divided by 2.
		float paddingSize = metrics.widthPixels/metrics.density - 500;
		paddingSize *= metrics.density;
		
		if (paddingSize > 0)
		{
			ViewGroup.LayoutParams layoutParams = movieGallery.getLayoutParams();
			layoutParams.height += paddingSize;
			galleryHeight = layoutParams.height / metrics.density;
			movieGallery.setLayoutParams(layoutParams);
		}

		// While a finger is down on the gallery, the outer scroll view and the swipe-refresh
		// layout stop scrolling, so horizontal swipes reach the gallery; both resume on up or
		// cancel, and returning false lets the gallery still handle the touch.
		movieGallery.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						parentScrollview.setScrollingEnabled(false);
						swipeRefreshLayout.setScrollingEnabled(false);
						break;
					case MotionEvent.ACTION_UP:
						parentScrollview.setScrollingEnabled(true);
						swipeRefreshLayout.setScrollingEnabled(true);
						break;
					case MotionEvent.ACTION_CANCEL:
						parentScrollview.setScrollingEnabled(true);
						swipeRefreshLayout.setScrollingEnabled(true);
						break;
				}
				return false;
			}
		});
		movieGallery.setOnItemClickListener(new GalleryItemClickListener());
		
		// Getting Progress bars
		movieGalleryProgress = (RelativeLayout)findViewById(R.id.gallery_progress);

		// Getting Buttons
		int []texts = this.texts;
		if(BuildConfig.FLAVOR.equals("opl")) texts = this.textsOpl;
		else if (BuildConfig.FLAVOR.equals("nbpl")) texts = this.textsBrunswick;

		Button bestsellers = (Button) findViewById(R.id.bestsellers_button);

		// The bestsellers label changes only for Canada (French wording when the app supports
		// French and the device language is French) and Australia; any other country keeps the
		// layout's text.
		if (Constants.COUNTRY_STRING.equals("CANADA"))
		{
			if (applicationManager.languageSupported("fr") && Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
				bestsellers.setText(R.string.canada_fr_bestsellers);
			else
				bestsellers.setText(R.string.canada_bestsellers);
		}
		else if (Constants.COUNTRY_STRING.equals("AUSTRALIA"))
		{
			bestsellers.setText(R.string.vic_aus_bestsellers);
		}

		// Showing dialogs
		if(noInternetDialogShow) {
			if (!networkManager.isInternetAvailable())
			{
				errorCode = NETWORK_NOT_AVAILABLE;
				setError(errorCode);
			}

			noInternetDialogShow = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// networkManager gets this refresh layout only while the screen is in the foreground;
		// onPause clears it again.
		networkManager.swipeRefreshLayout = swipeRefreshLayout;
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		networkManager.swipeRefreshLayout = null;
		// Leaving with the spinner running would keep it spinning when the screen returns, so it
		// is stopped here.
		if(swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.stopRefreshingImmediately();
		}
	}

	@Override
	protected void setView()
	{
		setContentView(R.layout.main_menu);
	}

	public void startEbooksAndAudiobooksActivity(View v)
	{
		// The ebooks screen is opened with the extra "a", the same as gallery position 0 in
		// onItemClick.
		navigationManager.startActivity(this, EbooksAndAudiobooksActivity.class, "a");
	}

	public void startOnlineArticlesActivity(View v)
	{
		navigationManager.startActivity(this, OnlineArticlesActivity.class);
	}

	public void startProgramsActivity(View v)
	{
		navigationManager.startActivity(this, ProgramsActivity.class);
	}

	public void startDigitalMediaActivity(View v)
	{
		navigationManager.startActivity(this, DigitalMediaActivity.class);
	}

	public void startRecentArrivalsActivity(View v)
	{
		navigationManager.startActivity(this, RecentArrivalsActivity.class);
	}

	public void startJustOrderedActivity(View v)
	{
		navigationManager.startActivity(this, JustOrderedActivity.class);
	}

	public void startBestsellersActivity (View v)
	{
		navigationManager.startActivity(this, BestsellersActivity.class);
	}

	/**
	 * Maps a menu position to a screen by flavor: with "nbpl", position 2 does nothing; in the
	 * default build only positions 0 to 3 open anything; positions 4 and 5 act only for "opl" and
	 * "nbpl".
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View view, int position,
			long id) {
		switch (position) {
			case 0:
				navigationManager.startActivity(this, EbooksAndAudiobooksActivity.class, "a");
				break;
			case 1:
				if (BuildConfig.FLAVOR.equals("opl"))
				{
					navigationManager.startActivity(this, OnlineArticlesActivity.class);
				}
				else
				{
					navigationManager.startActivity(this, RecentArrivalsActivity.class);
				}
				break;
			case 2:
				if (BuildConfig.FLAVOR.equals("opl"))
				{
					navigationManager.startActivity(this, ProgramsActivity.class);
				}
				else if (BuildConfig.FLAVOR.equals("nbpl"))
				{
					// do nothing
				}
				else
				{
					navigationManager.startActivity(this, JustOrderedActivity.class);
				}
				break;
			case 3:
				if (BuildConfig.FLAVOR.equals("opl"))
				{
					navigationManager.startActivity(this, DigitalMediaActivity.class);
				}
				else if (BuildConfig.FLAVOR.equals("nbpl"))
				{
					navigationManager.startActivity(this, ProgramsActivity.class);
				}
				else
				{
					navigationManager.startActivity(this, BestsellersActivity.class);
				}
				break;
			case 4:
				
				if (BuildConfig.FLAVOR.equals("opl"))
				{
					navigationManager.startActivity(this, RecentArrivalsActivity.class);
				}
				else if (BuildConfig.FLAVOR.equals("nbpl"))
				{
					navigationManager.startActivity(this, DigitalMediaActivity.class);
				}
				break;
			case 5:
				if (BuildConfig.FLAVOR.equals("opl") || BuildConfig.FLAVOR.equals("nbpl"))
					navigationManager.startActivity(this, BestsellersActivity.class);
				break;
		}
	}
	
	/**
	 * update main menu
	 */
	private void updateMainMenu(boolean forceRefresh, MainMenuGalleryAdapter adapter, List<Bib> bibs)
	{
		// A forced refresh sets cacheIfPossible to false, so the request skips the cache.
		BCApi bcApi = new BCApi();
		bcApi.cacheIfPossible = !forceRefresh;
		
		try
		{
			// Requests page 0 with 15 entries; bibs without a usable cover are dropped, so the
			// gallery may show fewer.
			BCList<Bib> bcList = bcApi.getRecentlyReviewedBibs(Format.ANY, 0, 15);
			for (Bib bib : bcList.getBcObjects())
			{
				String imageUrl = bib.getImageUrl();
				if (StringUtils.isNullOrEmpty(imageUrl))
				{
					// Falls back to a 100 x 150 image URL built from the bib's id when the bib
					// carries no URL of its own.
					imageUrl = bcApi.getImageUrl(bib.getBcId(), 100, 150);
				}
				if (!StringUtils.isNullOrEmpty(imageUrl))
				{
					try
					{					
						Bitmap bitmap = networkManager.createBitmap(imageUrl);
	
						// A bitmap with a width or height of 1 is skipped; the bib is added only
						// together with its image, which keeps movies and the adapter aligned.
						if (bitmap.getWidth() != 1 && bitmap.getHeight() != 1)
						{
							adapter.addImage(bitmap);
							bibs.add(bib);
						}
					}
					catch (Exception e)
					{
						// A failing image only skips that bib, while a failure of the list request
						// below sets the screen error and keeps any covers already added.
						LogUtils.d("gallery add image", e);
					}
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.d("get recently added reviews", e);
			setError(e);
		}
	}

	@Override
	public String getPageName() {
		return "/Main";
	}

	private class GalleryItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
		{
			// Depends on movies being index-aligned with the adapter that onPostExecute installed.
			navigationManager.startActivity(MainMenuActivity.this, BibMainActivity.class, movies.get(position));
		}
	}

	private void showGalleryProgress()
	{
		movieGalleryProgress.setVisibility(View.VISIBLE);
	}

	private void dissmissGalleryProgress()
	{
		movieGalleryProgress.setVisibility(View.GONE);
	}

	/**
	 * The adapter is built when the task is created, on the calling thread, using the
	 * galleryHeight value current at that moment.
	 */
	private class MainMenuUpdateTask extends AsyncTask<Void, Void, Void>
	{
		private boolean forceRefresh = false;
		// the task fills its own adapter and list; onPostExecute hands them to the screen on the UI thread
		private MainMenuGalleryAdapter adapter = new MainMenuGalleryAdapter(MainMenuActivity.this, galleryHeight);
		private List<Bib> bibs = new ArrayList<Bib>();

		MainMenuUpdateTask(boolean forceRefresh) {
			this.forceRefresh = forceRefresh;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			updateMainMenu(forceRefresh, adapter, bibs);

			try
			{
				// Branches are fetched only when the cached list is empty; a failure sets the
				// screen error but does not stop onPostExecute from showing the gallery.
				if (applicationManager.getBranches().isEmpty())
				{
					applicationManager.loadBranches();
				}
			}
			catch (Exception e)
			{
				LogUtils.d("loading branches", e);
				setError(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread, so replacing movieGalleryAdapter and movies here cannot race
			// with gallery taps.
			movieGalleryAdapter = adapter;
			movies = bibs;
			movieGallery.setAdapter(movieGalleryAdapter);
			movieGalleryAdapter.notifyDataSetChanged();
			// Starts with the second cover selected, so one cover is visible on each side.
			movieGallery.setSelection(1);
			dissmissGalleryProgress();
			// Only the no-network error from onCreate is cleared, and only once the connection is
			// back; errors set during loading are still shown by showError.
			if(networkManager.isInternetAvailable()
					&& errorCode==NETWORK_NOT_AVAILABLE) {
				setError(ERROR_FLAG);
			}
			showError();
		}
	}
}
