/*
 * Lists one branch's holiday closures. The list is the shared object that BranchDetailsActivity
 * passes when its closures button is pressed, and it is shown through
 * BrancheHolidayClosuresAdapter under a fixed header.
 */
package com.selsanex.view.branches;

import android.os.Bundle;
import android.widget.ListView;

import com.selsanex.R;
import com.selsanex.adapter.BrancheHolidayClosuresAdapter;
import com.selsanex.api.BCBranchHolidayClosure;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.util.List;

public class BranchHolidayClosuresActivity extends DefaultMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextHeader header = new TextHeader(this);
		header.setCaption(R.string.holiday_closures);
		
		// The cast is unchecked, so opening this screen with any other shared object fails only
		// when the adapter reads the elements.
		@SuppressWarnings("unchecked")
		List<BCBranchHolidayClosure> holidayClosures = (List<BCBranchHolidayClosure>) navigationManager.getSharedObject();
		
		BrancheHolidayClosuresAdapter holidayClosuresAdapter = new BrancheHolidayClosuresAdapter(this);
		holidayClosuresAdapter.setHolidayClosures(holidayClosures);
		ListView holidayClosuresList = (ListView) findViewById(R.id.branches_hclosures_list);
		// The adapter receives its data before it is attached, so the first layout pass already
		// shows every closure.
		holidayClosuresList.setAdapter(holidayClosuresAdapter);
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.branch_holiday_closures);
	}

	@Override
	public String getPageName() {
		return "/HolidayClosures";
	}
}
