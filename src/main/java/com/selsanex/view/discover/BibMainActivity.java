/*
 * Shows the detail page for one Bib taken from the navigation manager's shared object: title,
 * details, description, cover, call number, availability status, the average and own rating, and
 * six lists of user contributions. onCreate binds the views, builds a one- or two-row menu and
 * starts BibMainUpdateTask and BibMainUpdateUserContent. Both tasks fetch through BCApi on a
 * background thread and post their results through the handler, so the views are changed on the UI
 * thread. Pull-to-refresh empties the contribution lists and their views and reruns both tasks
 * with the API cache turned off. A rating the user picks is sent by BibRatingUpdateTask, after a
 * login dialog when there is no session, and executeAfterAction works out which shelves to offer
 * and whether the bib is on hold.
 */
package com.selsanex.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.adapter.DefaultMenuListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCLibraryItem;
import com.selsanex.api.BCList;
import com.selsanex.api.BCUserContent;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.api.UserContentStatus;
import com.selsanex.listeners.OnLoggedInListener;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.ActionMenuActivity;
import com.selsanex.view.dialog.ActionDialog;
import com.selsanex.view.dialog.LoginDialog;
import com.selsanex.view.dialog.ShelfsDialog;
import com.selsanex.view.widget.BCSwipeRefreshLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BibMainActivity extends ActionMenuActivity<Bib> implements AdapterView.OnItemClickListener, View.OnClickListener,
		RatingBar.OnRatingBarChangeListener, OnLoggedInListener, SwipeRefreshLayout.OnRefreshListener {

	private TextView bibStatus;
	private ProgressBar progressBar;
	private ImageView bibImage;
	private TextView bibRatings;
	private RatingBar bibRatingBar;
	private RatingBar myRatingBar;
	private TextView bibCode;
	/**
	 * The record this page shows, taken from the shared object in onCreate; every task and
	 * executeAfterAction read it, and executeAfterAction also writes its held and on-shelf flags.
	 */
	private Bib bib;
	private LayoutInflater inflater;
	private TextView communityActivity;
	private TextView commentsSize, summariesSize, quotationsSize, noticesSize, ageSize, videosSize;
	private LinearLayout commentsList, summariesList, quotationsList, noticesList, ageList, videosList;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the UI thread, so the Runnables the tasks post from their background threads may touch
	 * views.
	 */
	private Handler hanlder = new Handler();
	/**
	 * These six lists are filled page by page on a background thread by BibMainUpdateUserContent,
	 * read by updateCommunityActivity and onClick, and emptied by onRefresh; onClick hands the
	 * list itself to the next activity.
	 */
	private List<BCUserContent> comments = new ArrayList<BCUserContent>();
	private List<BCUserContent> summaries = new ArrayList<BCUserContent>();
	private List<BCUserContent> quotations = new ArrayList<BCUserContent>();
	private List<BCUserContent> notices = new ArrayList<BCUserContent>();
	private List<BCUserContent> videos = new ArrayList<BCUserContent>();
	private List<BCUserContent> ages = new ArrayList<BCUserContent>();
	/**
	 * Totals the server reports for the whole collection, shown in the section headers; they can
	 * be larger than the two previews a section draws.
	 */
	private int commentsTotal = 0, summariesTotal = 0, quotationsTotal = 0;
	/**
	 * Parsed from getItemRating on the server's doubled scale; updateBibView halves and rounds it
	 * for the average bar.
	 */
	private float ratingTotal;
	private int ratingCount;
	/**
	 * The user's own rating, kept on two scales: onRatingChanged stores twice the bar's stars
	 * before posting, while BibMainUpdateTask stores half the server value before showing it. Zero
	 * means no rating, so it is neither posted nor shown.
	 */
	private int rating;
	private LoginDialog loginDialog;
	/**
	 * Null until getAvailableContentStatuses first fills it from the base class, or until
	 * executeAfterAction replaces it with the shelves the bib is not on.
	 */
	private UserContentStatus[] cntStatuses = null;
	private BCSwipeRefreshLayout swipeRefreshLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		swipeRefreshLayout = (BCSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(this);
		}

		System.currentTimeMillis();
		// Every step below dereferences bib, so whoever starts this activity must have put a Bib
		// in the navigation manager's shared object first.
		bib = (Bib) navigationManager.getSharedObject();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bibStatus = (TextView) findViewById(R.id.bib_item_status);
		progressBar = (ProgressBar) findViewById(R.id.bib_item_progress_bar);
		bibImage = (ImageView) findViewById(R.id.bib_item_image);
		// The cover stays hidden, with the progress bar showing in its place, until updateBibView
		// receives a bitmap.
		bibImage.setVisibility(View.GONE);

		communityActivity = (TextView) findViewById(R.id.community_activity);
		commentsList = (LinearLayout) findViewById(R.id.comments_list);
		commentsSize = (TextView) findViewById(R.id.comments_size);

		summariesList = (LinearLayout) findViewById(R.id.summaries_list);
		summariesSize = (TextView) findViewById(R.id.summaries_size);
		
		quotationsList = (LinearLayout) findViewById(R.id.quotations_list);
		quotationsSize = (TextView) findViewById(R.id.quotations_size);

		ageList = (LinearLayout) findViewById(R.id.age_list);
		ageSize = (TextView) findViewById(R.id.age_size);

		noticesList = (LinearLayout) findViewById(R.id.notices_list);
		noticesSize = (TextView) findViewById(R.id.notices_size);

		videosList = (LinearLayout) findViewById(R.id.videos_list);
		videosSize = (TextView) findViewById(R.id.videos_size);
		
		bibRatings = (TextView) findViewById(R.id.bib_item_ratings);
		bibRatingBar = (RatingBar) findViewById(R.id.bib_item_ratingbar);

		
		bibCode = (TextView) findViewById(R.id.bib_item_code);
		// Taps on the section containers are routed to onClick, which opens the full list for that
		// kind of contribution.
		commentsList.setOnClickListener(this);
		summariesList.setOnClickListener(this);
		quotationsList.setOnClickListener(this);
		ageList.setOnClickListener(this);
		noticesList.setOnClickListener(this);
		videosList.setOnClickListener(this);

		// The label reads zero ratings until updateBibView formats it again with ratingCount.
		String ratings = MessageFormat.format(getString(R.string.ratings), 0);
		bibRatings.setText(ratings);

		myRatingBar = (RatingBar) findViewById(R.id.my_rating_bar);
		// updateBibView later sets this bar from code; onRatingChanged ignores such calls because
		// fromUser is false, so a loaded rating is not sent back.
		myRatingBar.setOnRatingBarChangeListener(this);

		TextView title = (TextView) findViewById(R.id.bib_item_title);
		title.setText(bib.getTitle());

		// Details are built line by line from subtitle, first author, "(format - year)" and the
		// languages joined by commas; a missing part drops its whole line.
		StringBuilder descriptionBuilder = new StringBuilder();

		if (!StringUtils.isNullOrEmpty(bib.getSubTitle())) {
			descriptionBuilder.append(bib.getSubTitle());
			descriptionBuilder.append("\n");
		}

		if (bib.getAuthors().size() > 0) {
			descriptionBuilder.append(bib.getAuthors().get(0));
			descriptionBuilder.append("\n");
		}

		if (bib.getFormat() != null && bib.getYear() != 0) {
			// The #### pattern prints the year without a grouping separator, so format "Book" with
			// year 2005 gives "(Book - 2005)" rather than "2,005".
			String typeAndDate = MessageFormat.format("({0} - {1,number,####})\n", bib.getFormat(), bib.getYear());
			descriptionBuilder.append(typeAndDate);
		}

		if (bib.getLanguages().size() > 0) {
			descriptionBuilder.append(StringUtils.join(bib.getLanguages(), ','));
		}

		TextView details = (TextView) findViewById(R.id.bib_item_details);
		details.setText(descriptionBuilder.toString());

		TextView descriptionLabel = (TextView) findViewById(R.id.text_description);

		TextView desription = (TextView) findViewById(R.id.bib_item_description);
		// With no description both the heading and the text are hidden, so no empty heading is
		// left on the page.
		if (!StringUtils.isNullOrEmpty(bib.getDescription())) {
			desription.setText(bib.getDescription());
		} else {
			descriptionLabel.setVisibility(View.GONE);
			desription.setVisibility(View.GONE);
		}

		// The menu has one row (Full record) or two (Contents, then Full record); onItemClick
		// repeats this same test to map a position back to its row.
		boolean hasContents = bib.getContents() != null && bib.getContents().size() > 0;
		int[] menuTexts = new int[(hasContents ? 2 : 1)];
		menuTexts[0] = (hasContents ? R.string.contents : R.string.full_record);
		if (hasContents) {
			menuTexts[1] = R.string.full_record;
		}

		DefaultMenuListAdapter recordAdapter = new DefaultMenuListAdapter(this);
		recordAdapter.setMenuTexts(menuTexts);

		ListView bibMenu = (ListView) findViewById(R.id.bib_menu_list);
		// The ListView gets a fixed height of 40dp per row, converted to pixels and rounded: at
		// density 2.0, 40 * 2 + 0.5 = 80.5 gives 80 px, so two rows take 160 px; the 10dp top
		// margin becomes 20 px.
		float scale = getResources().getDisplayMetrics().density;
		int height = (int) (40 * scale + 0.5f);
		height *= menuTexts.length;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.topMargin = (int) (10 * scale + 0.5f);

		bibMenu.setLayoutParams(params);
		bibMenu.setAdapter(recordAdapter);
		bibMenu.setOnItemClickListener(this);

		ImageButton listButton = (ImageButton) findViewById(R.id.button_list);
		listButton.setOnClickListener(this);

		ImageButton locationButton = (ImageButton) findViewById(R.id.button_location);
		locationButton.setOnClickListener(this);

		ImageButton plusButton = (ImageButton) findViewById(R.id.button_plus);
		plusButton.setOnClickListener(this);

		// After a successful login the dialog calls onLoggedIn, which posts the rating kept from
		// onRatingChanged.
		loginDialog = new LoginDialog(this);
		loginDialog.setOnLoggedInListener(this);
		// Both loads may use the cache here. The refresh spinner set on below is switched off only
		// at the end of updateCommunityActivity, so it follows the contribution load, not the main
		// one.
		new BibMainUpdateTask(false).execute();
		new BibMainUpdateUserContent(false).execute();
		swipeRefreshLayout.setRefreshing(true);
	}

	@Override
	protected void setView() {
		setContentView(R.layout.bib_main);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same test as in onCreate, so position 0 opens Contents only when that row was built.
		boolean hasContents = bib.getContents() != null && bib.getContents().size() > 0;
		switch (position) {
		case 0:
			if (hasContents) {
				navigationManager.startActivity(this, ContentsActivity.class, bib);
			} else {
				navigationManager.startActivity(this, FullRecordActivity.class, bib);
			}
			break;

		case 1:
			navigationManager.startActivity(this, FullRecordActivity.class, bib);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// BibMainUpdateTask registers this listener only for a downloaded cover whose height is
		// not 1, so a tap on the format placeholder does nothing.
		case R.id.bib_item_image:
			navigationManager.startActivity(this, BookCoverActivity.class, bib);
			break;

		// Comments, summaries, ages, notices and videos open their full list only with at least
		// two entries; quotations open with one or more. With fewer entries a tap does nothing.
		case R.id.comments_list:
			if (comments.size() > 1) {
				navigationManager.startActivity(this, CommentsActivity.class, comments);
			}
			break;

		case R.id.summaries_list:
			if (summaries.size() > 1) {
				navigationManager.startActivity(this, SummariesActivity.class, summaries);
			}
			break;
			
		case R.id.quotations_list:
			if (quotations.size() >= 1) {
				navigationManager.startActivity(this, QuotationsActivity.class, quotations);
			}
			break;

		case R.id.age_list:
			if (ages.size() > 1) {
				navigationManager.startActivity(this, AgesActivity.class, ages);
			}
			break;

		case R.id.notices_list:
			if (notices.size() > 1) {
				navigationManager.startActivity(this, NoticesActivity.class, notices);
			}
			break;

		case R.id.videos_list:
			if (videos.size() > 1) {
				navigationManager.startActivity(this, VideosActivity.class, videos);
			}
			break;

		case R.id.button_list:
			// Both branch buttons start BibBranchesUpdateTask for this bib, passing true for the
			// list button and false for the location button.
			showProgress();
			new BibBranchesUpdateTask(bib, true).execute();
			break;

		case R.id.button_location:
			showProgress();
			new BibBranchesUpdateTask(bib, false).execute();
			break;

		case R.id.button_plus:
			// Offline, only an error dialog appears. Online, the shelves dialog is built now from
			// getAvailableContentStatuses, which returns the narrowed set once executeAfterAction
			// has run.
			if (networkManager.isInternetAvailable()) {
				actionBib = bib;
				actionDialog = new ActionDialog(this, getActionDialogTemplate());
				actionDialog.setOnDialogActionListener(this);

				shelfsDialog = new ShelfsDialog(this, getAvailableContentStatuses());
				shelfsDialog.setOnDoneClickListener(this);
				actionDialog.show(actionBib);
			} else {
				showOkDialog(R.string.network_error);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		if (!fromUser) {
			return; // the stored rating the update task shows is not posted again
		}
		// the server stores ratings on a scale twice that of the rating bar
		this.rating = ((int) rating) * 2;

		// Without a session the doubled rating stays in the field while the login dialog opens;
		// onLoggedIn then posts it. For example, 3 stars are sent as 6.
		if (StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
			loginDialog.show();
		} else {
			setBibRating(true);
		}
	}

	@Override
	public void onLoggedIn() {
		setBibRating(true);
	}

	@Override
	public int getActionDialogTemplate() {
		return R.layout.action_dialog;
	}

	@Override
	public void removeActionBib() {
		// Marks the bib as removed in the navigation manager; onBackPressed clears the removed
		// mark again once the back navigation has been started.
		navigationManager.setRemoved(true);
		navigationManager.setFlag(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		navigationManager.setRemoved(false);
	}

	/**
	 * forceRefresh true turns the API cache off for the rating request.
	 */
	private void setBibRating(boolean forceRefresh) {
		showProgress();
		new BibRatingUpdateTask(forceRefresh).execute();
	}

	private void updateCommunityActivity() {
		// The heading appears when any list has entries; nothing in this method hides it again.
		int size = comments.size() + summaries.size() + quotations.size() + notices.size() + videos.size() + ages.size();
		if (size > 0) {
			communityActivity.setVisibility(View.VISIBLE);
		}

		// Each section below follows the same steps: make the container visible, set its count and
		// add at most two preview views from getUserContentView. The comments section tests the
		// server total rather than the list size.
		if (commentsTotal > 0) {
			commentsList.setVisibility(View.VISIBLE);
			commentsSize.setText(Integer.toString(commentsTotal));
			int length = comments.size() > 2 ? 2 : comments.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = comments.get(i);
				Log.e("BCUserContent", userContent.getRating() +" " + userContent.getComment());
				LinearLayout contentView = (LinearLayout) getUserContentView(userContent, userContent.getComment(), comments.size());
				// length is 1 only when the list holds exactly one comment, so getUserContentView
				// set no 3-line limit; that comment may then run to 50 lines.
				if (length == 1) {
					((TextView) contentView.findViewById(R.id.content_text)).setMaxLines(50);
				}
				commentsList.addView(contentView);
			}
		}

		if (summaries.size() > 0) {
			summariesList.setVisibility(View.VISIBLE);
			summariesSize.setText(Integer.toString(summariesTotal));
			int length = summaries.size() > 2 ? 2 : summaries.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = summaries.get(i);
				summariesList.addView(getUserContentView(userContent, userContent.getSummary(), summaries.size()));
			}
		}

		if (quotations.size() > 0) {
			quotationsList.setVisibility(View.VISIBLE);
			size = 0;
			for (BCUserContent quotation : quotations) {
				int quotationSize = quotation.getQuotations().size();
				if (quotationSize == 0) {
					quotationSize = 1;
				}
				size += quotationSize;
			}

			quotationsSize.setText(Integer.toString(quotationsTotal));
			int length = quotations.size() > 2 ? 2 : quotations.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = quotations.get(i);
				// An entry with no quotation gets an empty preview text instead of an index error.
				quotationsList.addView(getUserContentView(userContent, userContent.getQuotations().isEmpty() ? "" : userContent.getQuotations().get(0), quotations.size()));
			}
		}

		if (ages.size() > 0) {
			ageList.setVisibility(View.VISIBLE);
			ageSize.setText(Integer.toString(ages.size()));
			int length = ages.size() > 2 ? 2 : ages.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = ages.get(i);
				ageList.addView(getUserContentView(userContent, userContent.getFormattedAge(), ages.size()));
			}

		}

		if (notices.size() > 0) {
			noticesList.setVisibility(View.VISIBLE);
			// The notice count adds up the advisories of every entry, counting an entry with none
			// as one: entries with 3, 0 and 2 advisories show 6.
			size = 0;
			for (BCUserContent notice : notices) {
				int noticeSize = notice.getContentAdvisories().size();
				if (noticeSize == 0) {
					noticeSize = 1;
				}

				size += noticeSize;
			}
			noticesSize.setText(Integer.toString(size));
			int length = notices.size() > 2 ? 2 : notices.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = notices.get(i);
				noticesList.addView(getUserContentView(userContent, userContent.getContentAdvisories().isEmpty() ? "" : userContent.getContentAdvisories().get(0).getFormattedValue(), notices.size()));
			}
		}

		if (videos.size() > 0) {
			videosList.setVisibility(View.VISIBLE);
			videosSize.setText(Integer.toString(videos.size()));
			int length = videos.size() > 2 ? 2 : videos.size();
			for (int i = 0; i < length; i++) {
				BCUserContent userContent = videos.get(i);
				// The URL is HTML-encoded before it goes into both the href and the link text, so
				// a character such as & or " cannot break the anchor markup. LinkMovementMethod
				// below makes the link tappable.
				String link = MessageFormat.format("<a href=\"{0}\">{0}</a>", htmlText(userContent.getVideoContent().getUrl()));
				LinearLayout view = (LinearLayout) getUserContentView(userContent, link, videos.size());
				TextView content = (TextView) view.findViewById(R.id.content_text);
				content.setMovementMethod(LinkMovementMethod.getInstance());

				videosList.addView(view);
			}
		}

		// Ends the spinner started in onCreate or by a pull.
		swipeRefreshLayout.setRefreshing(false);
	}

	private View getUserContentView(BCUserContent userContent, String text, int size) {
		// Inflated with no parent; the caller adds the view to its section container.
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.content_item, null);
		assert contentView != null;

		TextView contentUser = (TextView) contentView.findViewById(R.id.content_user);
		// The "by" label and the display name are encoded before the bold markup is added, so
		// Html.fromHtml shows them as literal text.
		String user = MessageFormat.format("<b>{0} {1}:  </b>", htmlText(getString(R.string.by)), htmlText(userContent.getUser().getDisplayName()));
		contentUser.setText(Html.fromHtml(user));

		RatingBar ratingUser = (RatingBar) contentView.findViewById(R.id.user_rating);
		// Contribution ratings use the doubled scale, so a stored 7 shows as 3.5 stars.
		float rat = ((float) userContent.getRating())/2;
		ratingUser.setRating(rat);

		TextView contentText = (TextView) contentView.findViewById(R.id.content_text);

		String comment = MessageFormat.format("{0}", text);
		contentText.setText(Html.fromHtml(comment));
		// Previews are cut to 3 lines unless the section has exactly one entry.
		if (size != 1) {
			contentText.setMaxLines(3);
		}

		return contentView;
	}

	private static String htmlText(String value) {
		// Null passes through as null; otherwise &, <, > and quotes become HTML entities.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	@Override
	public UserContentStatus[] getAvailableContentStatuses() {
		// Filled once from the base class and then reused; executeAfterAction may overwrite it
		// with a narrowed set.
		if (cntStatuses == null) {
			cntStatuses = super.getAvailableContentStatuses();
		}

		return cntStatuses;
	}

	@Override
	public String getPageName() {
		return "/BibDetails";
	}

	@Override
	public void executeAfterAction(boolean forceUpdate) {
		// This makes blocking network calls, so it must run off the UI thread; here
		// BibMainUpdateTask calls it from its background thread. forceUpdate true turns the cache
		// off.
		BCApi api = new BCApi();
		api.cacheIfPossible = !forceUpdate;
		boolean isOnShelves = false;
		boolean isHolded = false;
		try {
			String shelveName = api.onWhichSheleveBibIs(applicationManager.getSessionManager().getSessionId(), bib.getBcId());
			// offer only the shelves the bib is not already on
			cntStatuses = new UserContentStatus[2];
			// The two shelves the bib is not on are offered, for example PRESENT yields PAST and
			// FUTURE. Any other answer, null included, gives the full base set and leaves the bib
			// counted as not on a shelf.
			if ("FUTURE".equals(shelveName)) {
				cntStatuses[0] = UserContentStatus.PAST;
				cntStatuses[1] = UserContentStatus.PRESENT;
				isOnShelves = true;
			} else if ("PRESENT".equals(shelveName)) {
				cntStatuses[0] = UserContentStatus.PAST;
				cntStatuses[1] = UserContentStatus.FUTURE;
				isOnShelves = true;
			} else if ("PAST".equals(shelveName)) {
				cntStatuses[0] = UserContentStatus.PRESENT;
				cntStatuses[1] = UserContentStatus.FUTURE;
				isOnShelves = true;
			} else {
				cntStatuses = super.getAvailableContentStatuses();
			}
		} catch (Exception e) {
			// If the request fails, the bib keeps its previous shelf flag and the error is kept
			// for showError.
			isOnShelves = bib.isOnShelve();
			setError(e);
		}

		try {
			String value = api.isAlreadyItemHolded(sessionManager.getSessionId(), bib.getBcId());
			// A non-empty hold id means the bib is on hold; the id is kept in the inherited
			// holdId.
			if (!StringUtils.isNullOrEmpty(value)) {
				holdId = value;
				isHolded = true;
			}
		} catch (Exception e) {
			isHolded = bib.isHolded();
			setError(e);
		}

		// The flags are written back onto the shared bib object.
		bib.setHolded(isHolded);
		bib.setOnShelve(isOnShelves);
	}

	/**
	 * Sends the user's rating in the background and then, through the handler, closes the progress
	 * dialog opened by setBibRating.
	 */
	private class BibRatingUpdateTask extends AsyncTask<Void, Void, Void> {

		private boolean useCache = true;

		BibRatingUpdateTask(boolean forceRefresh) {
			this.useCache = !forceRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				BCApi api = new BCApi();
				api.cacheIfPossible = useCache;
				// Zero means the user picked no rating, so no request is sent.
				if (rating != 0) {
					api.setBibRating(sessionManager.getSessionId(), bib.getBcId(), rating);
				}
			} catch (Exception e) {
				LogUtils.d("set bib rating", e);
				setError(e);
			}

			// The post comes after the try/catch, so the progress dialog closes and any error
			// shows whether or not the request succeeded.
			hanlder.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					showError();
				}
			});

			return null;
		}
	}

	/**
	 * Loads the call number, cover, availability status, average and own rating, and the shelf and
	 * hold state in the background, then applies them with updateBibView on the UI thread.
	 */
	private class BibMainUpdateTask extends AsyncTask<Void, Void, Void> {

		private Bitmap bitmap;
		private String code;
		private com.selsanex.api.Status status;
		private boolean useCache = true;

		BibMainUpdateTask(boolean forceRefresh) {
			this.useCache = !forceRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				BCApi api = new BCApi();
				api.cacheIfPossible = useCache;
				String bcId = bib.getBcId();
				List<BCLibraryItem> items = api.getItems(bcId);
				// Only the first library item's call number is shown; with no items, code stays
				// null.
				if (items != null && items.size() != 0) {
					code = items.get(0).getCallNumber();
				}

				String url = bib.getImageUrl();
				// When the bib carries no image URL, the API is asked for one at 100 by 150.
				if (StringUtils.isNullOrEmpty(url)) {
					url = api.getImageUrl(bcId, 100, 150);
				}

				if (!StringUtils.isNullOrEmpty(url)) {
					try {
						bitmap = networkManager.createBitmap(url);
						// A bitmap 1 pixel high counts as no cover, so only a real cover becomes
						// clickable.
						if (bitmap != null && bitmap.getHeight() != 1) {
							bibImage.setOnClickListener(BibMainActivity.this);
						}
					} catch (Exception e) {
						LogUtils.d("update bib main view", e);
					}
				}

				// The format's own bitmap stands in when no cover was downloaded, the download
				// failed, or either side is 1 pixel.
				if (bitmap == null || bitmap.getHeight() == 1 || bitmap.getWidth() == 1) {
					Format format = bib.getFormat();
					bitmap = format.getBitmap();
				}

				// Status is fetched only for formats that are not downloadable; otherwise it stays
				// null and updateBibView leaves the status label alone.
				if (!bib.getFormat().isDownloadable()) {
					String scode = api.getRollupStatus(bcId);
					status = com.selsanex.api.Status.fromCode(scode);
				}

				if (!StringUtils.isNullOrEmpty(sessionManager.getSessionId())) {
					try {
						// Integer division halves the server value: a stored 7 becomes 3.
						rating = api.getBibRating(sessionManager.getSessionId(), bib.getBcId()) / 2;
					} catch (Exception e) {
						LogUtils.d("get bib rating", e);
					}
				}

				String ratingStr = api.getItemRating(bib.getBcId());
				// A rating string that is not a number throws NumberFormatException into the outer
				// catch, which skips the shelf and hold check below.
				ratingTotal = Float.parseFloat(ratingStr);

				// The shelf and hold check runs only with a session, with the cache on or off to
				// match this task.
				if (applicationManager.getSessionManager().getSessionId() != null) {
					executeAfterAction(!useCache);
				}

			} catch (Exception e) {
				LogUtils.d("update bib main", e);
				setError(e);
			}

			// Whatever was fetched before an exception is still shown, together with the error.
			hanlder.post(new Runnable() {
				@Override
				public void run() {
					updateBibView();
					showError();
				}
			});

			return null;
		}

		private void updateBibView() {
			bibCode.setText(code);
			if (status != null) {
				bibStatus.setText(status.toString());
				bibStatus.setTextColor(status.getColor());
			}

			if (bitmap != null) {
				progressBar.setVisibility(View.GONE);
				bibImage.setImageBitmap(bitmap);
				bibImage.setVisibility(View.VISIBLE);
			}

			try {
				String ratings = MessageFormat.format(getString(R.string.ratings), ratingCount);
				bibRatings.setText(ratings);
				// The server total is on the doubled scale: 7.0 / 2 = 3.5, which Math.round makes
				// 4 stars.
				int bibRating = Math.round(ratingTotal / 2);
				bibRatingBar.setRating(bibRating);
				// setRating runs from code, so fromUser is false and the loaded rating is not
				// posted again.
				if (rating != 0) {
					myRatingBar.setOnRatingBarChangeListener(BibMainActivity.this);
					myRatingBar.setRating(rating);
				}
			} catch (Exception e) {
				LogUtils.d("show bib rating", e);
				setError(e);
			}
		}
	}

	/**
	 * Fetches the six kinds of contribution for the bib, page by page, into the activity's lists,
	 * then has updateCommunityActivity draw them on the UI thread.
	 */
	private class BibMainUpdateUserContent extends AsyncTask<Void, Void, Void> {

		private boolean useCache = true;

		BibMainUpdateUserContent(boolean forceRefresh) {
			this.useCache = !forceRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				BCApi api = new BCApi();
				api.cacheIfPossible = useCache;
				// These first requests only supply each type's total count and page size; each
				// list is then fetched again page by page, starting from page 0.
				BCList<BCUserContent> commentsList = api.getUserCommentsList(bib.getBcId());
				BCList<BCUserContent> summaryList = api.getUserSummaryList(bib.getBcId());
				BCList<BCUserContent> quotationsList = api.getUserQuotationsList(bib.getBcId());
				BCList<BCUserContent> suitabilityList = api.getUserAgeSuitabilityList(bib.getBcId());
				BCList<BCUserContent> contentAdvisoryList = api.getNoticesList(bib.getBcId());
				BCList<BCUserContent> videosList = api.getVideosList(bib.getBcId());

				commentsTotal = commentsList.getTotalCount();
				quotationsTotal = quotationsList.getTotalCount();
				suitabilityList.getTotalCount();
				contentAdvisoryList.getTotalCount();
				videosList.getTotalCount();
				summariesTotal = summaryList.getTotalCount();

				int totalCount = commentsList.getTotalCount();
				int maxPageSize = commentsList.getMaxPageSize();
				// Number of pages, rounded up: a total of 25 with pages of 10 gives 2 + 1 = 3
				// pages (0, 1, 2), and a total of 0 gives none. A page size of 0 would throw
				// ArithmeticException into the catch below.
				int pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					commentsList = api.getUserCommentsList(bib.getBcId(), i, maxPageSize);
					// Pages are appended, so the list must be empty before the task runs;
					// onRefresh clears it first.
					comments.addAll(commentsList.getBcObjects());
				}

				totalCount = summaryList.getTotalCount();
				maxPageSize = summaryList.getMaxPageSize();
				pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					summaryList = api.getUserSummaryList(bib.getBcId(), i, maxPageSize);
					summaries.addAll(summaryList.getBcObjects());
				}

				totalCount = quotationsList.getTotalCount();
				maxPageSize = quotationsList.getMaxPageSize();
				pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					quotationsList = api.getUserQuotationsList(bib.getBcId(), i, maxPageSize);
					quotations.addAll(quotationsList.getBcObjects());
				}

				totalCount = suitabilityList.getTotalCount();
				maxPageSize = suitabilityList.getMaxPageSize();
				pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					suitabilityList = api.getUserAgeSuitabilityList(bib.getBcId(), i, maxPageSize);
					ages.addAll(suitabilityList.getBcObjects());
				}

				totalCount = contentAdvisoryList.getTotalCount();
				maxPageSize = contentAdvisoryList.getMaxPageSize();
				pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					contentAdvisoryList = api.getNoticesList(bib.getBcId(), i, maxPageSize);
					notices.addAll(contentAdvisoryList.getBcObjects());
				}

				totalCount = videosList.getTotalCount();
				maxPageSize = videosList.getMaxPageSize();
				pages = (totalCount / maxPageSize) + ((totalCount % maxPageSize != 0) ? 1 : 0);
				for (int i = 0; i < pages; i++) {
					videosList = api.getVideosList(bib.getBcId(), i, maxPageSize);
					videos.addAll(videosList.getBcObjects());
				}

			} catch (Exception e) {
				// An exception ends the loading; types fetched before it keep their entries and
				// the rest stay empty.
				LogUtils.d("update bib main user content", e);
				setError(e);
			}

			// The sections are drawn and the spinner stopped even after a failure.
			hanlder.post(new Runnable() {
				@Override
				public void run() {
					updateCommunityActivity();
					showError();
				}
			});

			return null;
		}
	}

	@Override
	public void onRefresh() {
		// the contents load again from the start: drop what the last load listed and showed
		for (List<BCUserContent> contents : Arrays.asList(comments, summaries, quotations, notices, videos, ages)) {
			contents.clear();
		}
		for (LinearLayout contentList : new LinearLayout[] {commentsList, summariesList, quotationsList, noticesList, ageList, videosList}) {
			contentList.removeViews(1, contentList.getChildCount() - 1); // all but the header
		}
		// Both reloads pass true, which turns the API cache off so the server's current data is
		// fetched.
		new BibMainUpdateTask(true).execute();
		new BibMainUpdateUserContent(true).execute();
	}
}
