/*
 * Calls BCApi directly, with no screen in front, and checks what each call returns: a paged search
 * with its format facet, a login that gives either a session or a typed BCException with the app's
 * message, and a hold that can be placed only once, is listed, and cannot be suspended from a past
 * date.
 */
package com.selsanex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsanex.AppTestBase;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;

import org.junit.Test;

import java.util.Date;

/** The core layer's jobs through BCApi and NetworkManager against the stand-in server. */
public class BCApiTest extends AppTestBase {

	private final BCApi api = new BCApi();

	@Test
	public void searchReturnsMatchingTitlesWithPagingAndFacets() throws Exception {
		// With arguments 0 and 1, the two matches give two pages, and only one title comes back on
		// this page.
		BCList<Bib> page = api.search("moby dick", 0, 1, null);
		assertEquals(2, page.getTotalCount());
		assertEquals(2, page.getTotalPages());
		assertEquals(1, page.getBcObjects().size());
		assertTrue(page.getBcObjects().get(0).getTitle().startsWith("Moby-Dick"));
		BCField format = null;
		// The loop keeps the last field whose id is FORMAT, so the assertNotNull below fails when
		// the facets have none.
		for (BCField field : page.getFields()) {
			if (BCField.FORMAT.equals(field.getFieldId())) {
				format = field;
			}
		}
		assertNotNull(format);
		assertEquals(2, format.getFilters().size()); // the book and the audiobook
	}

	@Test
	public void loginGivesSessionAndUserOrTheServiceMessage() throws Exception {
		// login returns a BCObject, and a BCLogin only for a valid card and PIN, so this cast
		// fails if the server refuses them.
		BCLogin login = (BCLogin) api.login("21234000000001", "1234");
		assertNotNull(login.getSessionId());
		assertNotNull(login.getUser());
		assertEquals("21234000000001", login.getBarcode());

		// A wrong PIN is returned as a BCException rather than thrown, and its formatted message
		// is the app's string resource.
		BCException refused = (BCException) api.login("21234000000001", "0000");
		assertEquals(BCException.Type.INVALID_USERNAME_OR_PASSWORD, refused.getType());
		assertEquals(ApplicationManager.getInstance().getContext().getString(R.string.invalid_username_pin_message),
				refused.getFormattedMessage());
	}

	@Test
	public void placedHoldIsListedAndCanNotBeSuspendedIntoThePast() throws Exception {
		String session = ((BCLogin) api.login("21234000020001", "2001")).getSessionId();
		// placeHold returns null when the hold is placed and a BCException when it is refused, so
		// the same title a second time gives HOLD_ALREADY_EXISTS.
		assertNull(api.placeHold(session, "1016", "MAIN"));
		assertEquals(BCException.Type.HOLD_ALREADY_EXISTS, api.placeHold(session, "1016", "MAIN").getType());

		BCList<BCHold> holds = api.getHolds(session, true, 0, 10);
		assertEquals(1, holds.getBcObjects().size());
		BCHold hold = holds.getBcObjects().get(0);
		assertEquals("1016", hold.getBcId());

		// One day in milliseconds; the trailing L makes the product a long.
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		assertEquals(BCException.Type.INVALID_SUSPEND_DATE,
				api.suspendHold(session, true, hold.getHoldId(), yesterday, new Date()).getType());
	}
}
