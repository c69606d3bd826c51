/*
 * Parses a list of holds. Each Hold child of the root starts a new BCHold, and its Bib subtree is
 * parsed by a bib handler that writes into that hold. Hold fields are set by tag and depth in
 * endElement. The pickupBranch flag separates the Name inside a PickupBranch element from other
 * Name elements, and the hold is appended when its Hold element closes.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCHold;
import com.selsanex.api.BCList;
import com.selsanex.api.HoldStatus;
import com.selsanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HoldsHandler extends BaseContentHandler {

	private static final int STATE_BIB = 1;

	private BCBibHandler bibHandler;
	private BCListHandler<BCHold> bcListHandler;
	private int level;
	private int state;

	private BCHold bcHold;
	private SimpleDateFormat formatter;
	/**
	 * True only between the start and end of a depth-2 PickupBranch, so only a Name directly
	 * inside it is taken as the branch.
	 */
	private boolean pickupBranch;

	public HoldsHandler() {
		super();
		bibHandler = new BCBibHandler();
		bcListHandler = new BCListHandler<BCHold>();
		// Starts at -1, so in startElement level is the new element's depth minus one, and in
		// endElement and characters it equals the current element's depth, with the root at 0.
		level = -1;
		formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		pickupBranch = false;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		bibHandler.startDocument();
		bcListHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if (level == 0) {
			bcListHandler.startElement(uri, localName, qName, attrs);
		}
		if ("Bib".equals(localName) && level == 1) {
			state = STATE_BIB;
		}
		if ("Hold".equals(localName) && level == 0) {
			bcHold = new BCHold();
		}
		if ("PickupBranch".equals(localName) && level == 1) {
			pickupBranch = true;
		}

		if (state == STATE_BIB && level >= 1) {
			bibHandler.startElement(uri, localName, qName, attrs);
			if ("Bib".equals(localName)) {
				// Set after the start call, so the Bib's data lands on the current hold.
				bibHandler.setBCObject(bcHold);
			}
		}

		level++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (level == 1) {
			bcListHandler.endElement(uri, localName, qName);
		}
		if (state == STATE_BIB && level >= 3) {
			bibHandler.endElement(uri, localName, qName);
		}

		// The Bib's own end tag is not forwarded; it only closes the bib section.
		if (state == STATE_BIB && level == 2) {
			state = 0;
		}

		if ("Status".equals(localName) && level == 2) {
			// valueOf accepts only the exact name of a HoldStatus constant. Other text throws
			// IllegalArgumentException, which is not caught here.
			HoldStatus holdStatus = HoldStatus.valueOf(contentBuilder.toString());
			bcHold.setStatus(holdStatus);
		} else if ("HoldPosition".equals(localName) && level == 2) {
			try {
				bcHold.setHoldPosition(Integer.parseInt(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing hold position", e);
			}
		} else if ("ExpiryDate".equals(localName) && level == 2) {
			try {
				bcHold.setExpiryDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing expiry date", e);
			}
		} else if ("PlacedDate".equals(localName) && level == 2) {
			try {
				bcHold.setPlacedDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing placed date", e);
			}
		} else if ("Name".equals(localName) && pickupBranch && level == 3) {
			bcHold.setPickupBranch(contentBuilder.toString());
		} else if ("PickupBranch".equals(localName) && level == 2) {
			pickupBranch = false;
		} else if ("BcId".equals(localName) && level == 2) {
			// Besides the id, this also sets holded to true, so a hold without a BcId keeps
			// whatever holded value a new BCHold starts with.
			bcHold.setHoldId(contentBuilder.toString());
			bcHold.setHolded(true);
		} else if ("SuspendedUntilDate".equals(localName) && level == 2) {
			try {
				// Dates use yyyy-MM-dd. Unparseable text is logged and the field is left unset.
				bcHold.setSuspendedDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing suspended date", e);
			}
		} else if ("PickupByDate".equals(localName) && level == 2) {
			try {
				bcHold.setPickupByDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing pickup by date", e);
			}
		}

		if ("Hold".equals(localName) && level == 1) {
			bcListHandler.getBCList().addBcObject(bcHold);
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (level == 1) {
			bcListHandler.characters(ch, start, length);
		}
		if (state == STATE_BIB && level >= 2) {
			bibHandler.characters(ch, start, length);
		}
	}

	public BCList<BCHold> getBCList() {
		return bcListHandler.getBCList();
	}

}
