/*
 * Shelf list for items in progress: it loads the PRESENT status with its own title and layout,
 * offers FUTURE and PAST as the other statuses, and reports /InProgress as its page name.
 */
package com.selsanex.view.shelves;

import com.selsanex.R;
import com.selsanex.api.UserContentStatus;

public class ShelvesInProgressActivity extends ShelvesBaseActivity {
	@Override
	public UserContentStatus[] getAvailableContentStatuses(){
		return new UserContentStatus[] { UserContentStatus.FUTURE,  UserContentStatus.PAST };
	}	
	
	@Override
	protected void setView() {
		setContentView(R.layout.shelves_in_progress);
	}
	
	@Override
	public String getPageName() {
		return "/InProgress";
	}

	@Override
	public UserContentStatus getCurrentContentStatus() {
		return UserContentStatus.PRESENT;
	}

	@Override
	public int getPageTitle() {
		return R.string.in_progress_title;
	}
}
