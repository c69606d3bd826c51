/*
 * Extends the recently reviewed bibs parsing with a list of BCField entries. Every event goes
 * first to the parent handler; then this handler's own level and state pick out the Fields element
 * under the root and each BCField inside it. Each BCField subtree is parsed by a field handler and
 * added when it closes, and getBCList attaches the list to the parent's result.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCField;
import com.selsanex.api.BCList;
import com.selsanex.api.Bib;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecentlyAddedBibsHandler extends RecentlyReviewedBibsHandler {

	private static final int STATE_BCFIELD = 1;

	private BCFieldHandler bcFieldHandler;
	/**
	 * Counted like the other handlers: it is -1 before the root starts, so startElement sees the
	 * new element's depth minus one and endElement sees the current depth.
	 */
	private int level;
	private int state;

	private List<BCField> fields;

	public RecentlyAddedBibsHandler() {
		super();
		bcFieldHandler = new BCFieldHandler();
		level = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		bcFieldHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if ("Fields".equals(localName) && level == 0) {
			fields = new ArrayList<BCField>();
		} else if ("BCField".equals(localName) && level == 1) {
			state = STATE_BCFIELD;
		}

		if (state == STATE_BCFIELD) {
			bcFieldHandler.startElement(uri, localName, qName, attrs);
		}

		level++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (state == STATE_BCFIELD && level >= 2) {
			// The BCField's own end tag is forwarded before its result is read below, so the field
			// handler has seen the complete element.
			bcFieldHandler.endElement(uri, localName, qName);
		}

		if (state == STATE_BCFIELD && level == 2) {
			fields.add(bcFieldHandler.getBcField());
			state = 0;
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (state == STATE_BCFIELD && level >= 2) {
			bcFieldHandler.characters(ch, start, length);
		}
	}

	@Override
	public BCList<Bib> getBCList() {
		BCList<Bib> bcList = super.getBCList();
		// fields stays null if no Fields element was seen, and it is set on the returned list on
		// every call.
		bcList.setFields(fields);
		
		return bcList;
	}
}
