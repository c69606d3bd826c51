/*
 * Parses checked-out items. Each CheckedOutItem child of the root starts a new BCCheckedOutItem,
 * and its Bib subtree is parsed by a bib handler that writes straight into that item. The loan
 * fields (due date, renewals, status, id, barcode, read-now URL) are set by tag name and depth in
 * endElement. The item is added to the list when its CheckedOutItem element closes, and one date
 * formatter serves every item.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCList;
import com.selsanex.api.ItemStatus;
import com.selsanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckedOutItemsHandler extends BaseContentHandler {

	private static final int STATE_BIB = 1;

	private BCBibHandler bibHandler;
	private BCListHandler<BCCheckedOutItem> bcListHandler;
	private int level;
	private int state;

	private BCCheckedOutItem checkedOutItem;
	private SimpleDateFormat formatter;

	public CheckedOutItemsHandler() {
		super();
		bibHandler = new BCBibHandler();
		bcListHandler = new BCListHandler<BCCheckedOutItem>();
		// Starting at -1 means that in startElement level is the new element's depth minus one,
		// and in endElement and characters it is the current element's depth, with the root at 0.
		level = -1;
		formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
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
		if ("CheckedOutItem".equals(localName) && level == 0) {
			checkedOutItem = new BCCheckedOutItem();
		}

		// Forwarding starts at the Bib tag itself, at level 1, and covers all of its descendants.
		if (state == STATE_BIB && level >= 1) {
			bibHandler.startElement(uri, localName, qName, attrs);
			if ("Bib".equals(localName)) {
				// This runs after the start call, so the bib handler fills the current checked-out
				// item rather than an object of its own.
				bibHandler.setBCObject(checkedOutItem);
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

		// The Bib's end tag is not forwarded and only ends the bib section; the item is added
		// later, when CheckedOutItem closes.
		if (state == STATE_BIB && level == 2) {
			state = 0;
		}

		if ("DueDate".equals(localName) && level == 2) {
			try {
				// Expects yyyy-MM-dd text. Unparseable text is logged and the due date is left
				// unset.
				checkedOutItem.setDueDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing due date", e);
			}
		} else if ("TimesRenewed".equals(localName) && level == 2) {
			try {
				checkedOutItem.setTimesRenewed(Integer.parseInt(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing due date", e);
			}
		} else if ("Status".equals(localName) && level == 2) {
			// valueOf needs the exact name of an ItemStatus constant. Any other text throws
			// IllegalArgumentException, which is not caught here and propagates out of endElement.
			checkedOutItem.setStatus(ItemStatus.valueOf(contentBuilder.toString()));
		} else if ("BcId".equals(localName) && level == 2) {
			checkedOutItem.setItemId(contentBuilder.toString());
		} else if ("Barcode".equals(localName) && level == 3) {
			checkedOutItem.setBarcode(contentBuilder.toString());
		} else if ("ReadNowUrl".equals(localName) && level == 2) {
			checkedOutItem.setReadNowUrl(contentBuilder.toString());
		}

		if ("CheckedOutItem".equals(localName) && level == 1) {
			bcListHandler.getBCList().addBcObject(checkedOutItem);
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (level == 1) {
			bcListHandler.characters(ch, start, length);
		}
		// Text is forwarded from level 2, so text directly inside the Bib element reaches the bib
		// handler even though the Bib's own end tag does not.
		if (state == STATE_BIB && level >= 2) {
			bibHandler.characters(ch, start, length);
		}
	}

	public BCList<BCCheckedOutItem> getBCList() {
		return bcListHandler.getBCList();
	}
}
