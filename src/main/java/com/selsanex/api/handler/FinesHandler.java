/*
 * Parses a list of fines. Each Fine child of the root starts a new BCFine, and its Bib subtree is
 * parsed by a bib handler that writes into that fine. The message date, amount and message are set
 * by tag in endElement, and the fine is appended when its Fine element closes.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCFine;
import com.selsanex.api.BCList;
import com.selsanex.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FinesHandler extends BaseContentHandler {

	private static final int STATE_BIB = 1;

	private BCBibHandler bibHandler;
	private BCListHandler<BCFine> bcListHandler;
	private int level;
	private int state;

	private BCFine fine;
	private SimpleDateFormat formatter;

	public FinesHandler() {
		super();
		bibHandler = new BCBibHandler();
		bcListHandler = new BCListHandler<BCFine>();
		// Starts at -1, so in startElement level is the new element's depth minus one, and in
		// endElement and characters it is the current element's depth, with the root at 0.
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
		if ("Fine".equals(localName) && level == 0) {
			fine = new BCFine();
		}

		if (state == STATE_BIB && level >= 1) {
			bibHandler.startElement(uri, localName, qName, attrs);
			if ("Bib".equals(localName)) {
				// Set after the bib handler's start call, so the Bib's data goes into the current
				// fine.
				bibHandler.setBCObject(fine);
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

		// The Bib's own end tag is not forwarded; closing it only leaves the bib section.
		if (state == STATE_BIB && level == 2) {
			state = 0;
		}

		if ("MessageDate".equals(localName) && level == 2) {
			try {
				fine.setMessageDate(formatter.parse(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing message date", e);
			}
		} else if ("Amount".equals(localName)) {
			try {
				fine.setAmount(Double.parseDouble(contentBuilder.toString()));
			} catch (Exception e) {
				LogUtils.d("parsing amount", e);
			}
		} else if ("Message".equals(localName) && level == 2) {
			fine.setMessage(contentBuilder.toString());
		}

		// Appends at depth 1, once the fine's fields and its Bib have all closed.
		if ("Fine".equals(localName) && level == 1) {
			bcListHandler.getBCList().addBcObject(fine);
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

	public BCList<BCFine> getBCList() {
		return bcListHandler.getBCList();
	}

}
