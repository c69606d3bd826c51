/*
 * Shelf list for later: it loads the FUTURE status with the for-later title and layout, offers
 * PRESENT and PAST as the other statuses, and reports /ForLater as its page name.
 */
package com.selsanex.view.shelves;

import com.selsanex.R;
import com.selsanex.api.UserContentStatus;

public class ShelvesForLaterActivity extends ShelvesBaseActivity {
	@Override
	public UserContentStatus[] getAvailableContentStatuses(){
		return new UserContentStatus[] { UserContentStatus.PRESENT, UserContentStatus.PAST };
	}	
	
	@Override
	protected void setView() {
		setContentView(R.layout.shelves_for_later);
	}

	@Override
	public String getPageName() {
		return "/ForLater";
	}
	
	@Override
	public UserContentStatus getCurrentContentStatus() {
		return UserContentStatus.FUTURE;
	}

	@Override
	public int getPageTitle() {
		return R.string.for_later_title;
	}
}
