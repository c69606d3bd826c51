/*
 * Shows one branch taken from navigationManager's shared object: its name, extra info, weekly
 * hours, a holiday-closures button and an action list for map, call and email. The hours rows are
 * built on creation, and today's row is highlighted by comparing the enum-derived day number with
 * Calendar's DAY_OF_WEEK. A background task fetches the branch photo, or the default drawable if
 * that fails. Through the handler it posts the bitmap to updateBranchImage, which clips the
 * corners and swaps the progress bar for the image.
 */
package com.selsanex.view.branches;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.adapter.BranchesActionAdapter;
import com.selsanex.api.BCBranchHour;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.CustomListView;
import com.selsanex.view.widget.TextHeader;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BranchDetailsActivity extends DefaultMenuActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Corner radius in pixels, used for both the clip mask and the outline of the branch photo.
	 */
	private final static float RADIUS = 8.0f;
	private BCBranchInfo branch;
	private LayoutInflater inflater;
	private ImageView branchImage;
	private ProgressBar branchProgressBar;
	private String[] shortWeekdays;
	private int greyBgColor;
	private int blackColor;
	/**
	 * Created while the activity is constructed, so posts made from the image task run on the
	 * thread that built the views.
	 */
	private Handler handler = new Handler();

    private class BranchImageUpdateTask extends AsyncTask<Void, Void, Void>{

    	Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... params) {
        	try{
        		// Any failure here is swallowed, so a download error and a null result both lead
        		// to the default image below.
        		bitmap = networkManager.createBitmap(branch.getImageUrl());
        	}catch (Exception e) {}

        	if (bitmap == null) {
        		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_branch_default);
    		}
        	
            handler.post(new Runnable() {
                public void run() {
                	updateBranchImage(bitmap);
                }
            });
            
            return null;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching screen must have put a BCBranchInfo here, otherwise the cast or the calls
		// on branch fail.
		branch = (BCBranchInfo) navigationManager.getSharedObject();

		TextHeader header = new TextHeader(this);
		if (branch.getShortName() != null) {
			header.setCaption(branch.getShortName());
		}else {
			header.setCaption(branch.getName());
		}
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		branchImage = (ImageView) findViewById(R.id.branch_image);
		branchProgressBar = (ProgressBar) findViewById(R.id.branch_progress_bar);
		LinearLayout hoursList = (LinearLayout) findViewById(R.id.branch_hours_list);
		greyBgColor = getResources().getColor(R.color.grey_bg);
		blackColor = getResources().getColor(R.color.black);
		
		if (branch.getAdditionalInfo() != null) {
			TextView aInfo = (TextView) findViewById(R.id.branch_additionalInfo);
			aInfo.setVisibility(View.VISIBLE);
			aInfo.setText(branch.getAdditionalInfo());
		}
		
		branchProgressBar = (ProgressBar) findViewById(R.id.branch_progress_bar);
		
		// Only this branch's hours use French weekday names. Every other branch uses the default
		// locale.
		if ("MFEM".equals(branch.getShortName())) {
			DateFormatSymbols symbolsFr = new DateFormatSymbols(Locale.FRENCH);
			shortWeekdays = symbolsFr.getShortWeekdays();
		}else {
			DateFormatSymbols symbolsEn = new DateFormatSymbols();
			shortWeekdays = symbolsEn.getShortWeekdays();
		}

		for (BCBranchHour hour : branch.getHours()) {
			hoursList.addView(getBranchHourView(hour));
		}
		
		Button holidayClosures = (Button) findViewById(R.id.branch_holiday_closures);
		// Hidden when the branch has no closures, so the closures screen is never opened with an
		// empty list.
		if (branch.getHolidayClosures().size() != 0) {
			holidayClosures.setVisibility(View.VISIBLE);
			holidayClosures.setOnClickListener(this);
		}else {
			holidayClosures.setVisibility(View.GONE);
		}
		
		BranchesActionAdapter actionAdapter = new BranchesActionAdapter(this);
		actionAdapter.setBranch(branch);
		CustomListView actionList = (CustomListView) findViewById(R.id.branch_action_list);
		actionList.setOnItemClickListener(this);
		actionList.setAdapter(actionAdapter);
		
		new BranchImageUpdateTask().execute();
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.branch_details);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.branch_holiday_closures:
			navigationManager.startActivity(BranchDetailsActivity.this, BranchHolidayClosuresActivity.class, branch.getHolidayClosures());
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are read as map, call and email, in that order, so the adapter's rows must
		// keep that order.
		switch (position) {
		case 0:
			List<BCBranchInfo> branchList = new ArrayList<BCBranchInfo>();
			branchList.add(branch);
			navigationManager.startActivity(BranchDetailsActivity.this, BranchesMapActivity.class, branchList);
			break;
			
		case 1:
			try {
				// Dials only when the device lists telephony among its features. Any exception,
				// such as a null phone number, is dropped, and nothing happens.
				FeatureInfo[] systemAvailableFeatures = getPackageManager().getSystemAvailableFeatures();
				for (FeatureInfo featureInfo : systemAvailableFeatures) {
					if (featureInfo.name.equals(PackageManager.FEATURE_TELEPHONY)) {
						// Dashes are removed, so "555-1234" becomes "tel:5551234".
						String uri = "tel:" + branch.getPhoneNumber().replace("-", "");
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse(uri));
						startActivity(intent);
						break;
					}
				}
			}catch (Exception e) {
			}
			break;

		case 2:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{branch.getEmail()});
			
			startActivity(sendIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one weekday row: a short day label, then one line per opening interval. The row is
	 * highlighted when it is today.
	 */
	private View getBranchHourView(BCBranchHour hour) {
		View view = inflater.inflate(R.layout.branch_hour_item, null);
		assert(view != null);
		TextView hourDay = (TextView) view.findViewById(R.id.branch_hour_day);
		LinearLayout hourList = (LinearLayout) view.findViewById(R.id.hour_list);
		String day = null;
		int currentDay = 0;
		
		// A range such as "Monday to Friday" becomes "Mon to Fri:". Each part must have at least
		// three characters, and currentDay stays 0, so a range row is never highlighted.
		if (hour.getDayOfWeek().contains(" to ")) {
			String[] separate = hour.getDayOfWeek().split(" to ");
			if (separate.length == 2) {
				hourDay.setText(separate[0].substring(0, 3) + " to " + separate[1].substring(0, 3) + ":");
			}
		}else {
			try{
				// English names are tried first, then French. ordinal()+1 gives Calendar's
				// numbering, with Sunday as 1, which is also the index into getShortWeekdays,
				// whose entry 0 is empty. For example, "Tuesday" gives 2+1=3.
				DAYS d = DAYS.valueOf(hour.getDayOfWeek());
				currentDay = d.ordinal() + 1;
				day = shortWeekdays[currentDay];	
			}catch (IllegalArgumentException e) {
				try {
					DAYS_FR f = DAYS_FR.valueOf(hour.getDayOfWeek());
					currentDay = f.ordinal() + 1;
					day = shortWeekdays[currentDay];
				} catch (Exception e2) {
					LogUtils.d("getBranchHourView", e2);
				}	
			}

			// Cuts longer short names to three characters so the labels line up.
			if (day != null && day.length() > 3) {
				day = day.substring(0, 3);
			}
			
			hourDay.setText(StringUtils.capitalize(day + ":"));
		}
		
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.DAY_OF_WEEK) == currentDay) {
			view.setBackgroundColor(greyBgColor);
			hourDay.setTextColor(blackColor);
		}
		
		List<String> openTimeList = hour.getOpenTimeList();
		List<String> closeTimeList = hour.getCloseTimeList();
		
		// One line per open time, or per close time when the open list is empty. Lists of
		// different lengths leave the missing side blank, for example "9:00 - ".
		int max = openTimeList.size();
		if (max == 0) {
			max = closeTimeList.size();
		}
		String openTime = "";
		boolean isClosed = false;
		Context ctx = this.getApplicationContext();
		assert(ctx != null);
		
		for (int i = 0; i < max; i++) {
			TextView hourView = new TextView(ctx);
			
			if (c.get(Calendar.DAY_OF_WEEK) == currentDay) {
				hourView.setTextColor(blackColor);
			}else {
				hourView.setTextColor(getResources().getColor(R.color.dark_grey));
			}
			
			hourView.setGravity(Gravity.RIGHT);
			
			// A "CLOSED" value in either list, in any case, shows the localized closed text and
			// ends the row after that line.
			if ((openTimeList.size() > i && ("CLOSED".equalsIgnoreCase(openTimeList.get(i)))) ||
				(closeTimeList.size() > i && ("CLOSED".equalsIgnoreCase(closeTimeList.get(i))))) {
				openTime = getString(R.string.closed);
				isClosed = true;
			}
			
			if (isClosed == false) {
				openTime = (openTimeList.size() > i ? openTimeList.get(i) : "") + " - " + (closeTimeList.size() > i ? closeTimeList.get(i) : "");
			}
			
			hourView.setText(openTime);
			hourList.addView(hourView);
			
			if (isClosed == true) {
				break;
			}
		}
		
		return view;
	}
	
	/**
	 * Order matters: the ordinals must run from Sunday, so that ordinal()+1 lines up with
	 * Calendar.DAY_OF_WEEK and the short-weekday array.
	 */
	private enum DAYS {
		Sunday,
		Monday,
		Tuesday,
		Wednesday,
		Thursday,
		Friday,
		Saturday
	}
	
	/**
	 * Kept in the same Sunday-first order as DAYS so that both give the same day number.
	 */
	private enum DAYS_FR {
		Dimanche,
		Lundi,
		Mardi,
		Mercredi,
		Jeudi, 
		Vendredi,
		Samedi
	}

	/**
	 * Runs on the UI thread via the handler. It paints a filled rounded rectangle, then draws the
	 * photo with SRC_IN so only the pixels inside the rounded shape remain. Last it strokes the
	 * same rounded outline. The source bitmap is recycled afterwards and must not be used again.
	 */
	private void updateBranchImage(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(output); 

		final Paint paint = new Paint();
		final int color = getResources().getColor(R.color.gray_border);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true); 
		canvas.drawARGB(0, 0, 0, 0); 
		paint.setColor(color);
		canvas.drawRoundRect(rectF, RADIUS, RADIUS, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		Path myPath = new Path();
		myPath.addRoundRect(rectF, RADIUS, RADIUS, Path.Direction.CW);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setDither(true);
		canvas.drawPath(myPath, paint);

		bitmap.recycle();
		branchProgressBar.setVisibility(View.GONE);
		branchImage.setImageBitmap(output);
		branchImage.setVisibility(View.VISIBLE);
	}

	@Override
	public String getPageName() {
		return "/BranchDetails";
	}
}
