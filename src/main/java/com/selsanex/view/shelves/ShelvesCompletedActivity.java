/*
 * Shelf list of completed items: it loads the PAST status under the completed title, offers FUTURE
 * and PRESENT as the other statuses, and reports /Shelves as its page name.
 */
package com.selsanex.view.shelves;

import com.selsanex.R;
import com.selsanex.api.UserContentStatus;

public class ShelvesCompletedActivity extends ShelvesBaseActivity {
	
	@Override
	public UserContentStatus[] getAvailableContentStatuses(){
		return new UserContentStatus[] { UserContentStatus.FUTURE, UserContentStatus.PRESENT };
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.shelves_completed);
	}
	
	@Override
	public String getPageName() {
		return "/Shelves";
	}

	@Override
	public UserContentStatus getCurrentContentStatus() {
		return UserContentStatus.PAST;
	}

	@Override
	public int getPageTitle() {
		return R.string.completed;
	}
}
