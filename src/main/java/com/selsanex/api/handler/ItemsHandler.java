/*
 * Collects library items from a document whose root holds LibraryItem elements. Each item's events
 * go to a nested BCLibraryItemHandler, and that handler's current object is added to the list when
 * the item closes. Depth tracking matches BranchesHandler: level starts at -1, so items count only
 * as direct children of the root.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCLibraryItem;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ItemsHandler extends BaseContentHandler {

	private static final int STATE_ITEM = 1;

	private BCLibraryItemHandler itemHandler;
	private List<BCLibraryItem> items;
	private int level;
	private int state;

	public ItemsHandler() {
		super();
		itemHandler = new BCLibraryItemHandler();
		items = new ArrayList<BCLibraryItem>();
		level = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		itemHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if ("LibraryItem".equals(localName) && level == 0) {
			state = STATE_ITEM;
		}
		// The item's own start tag is forwarded too, so the nested handler can create its object
		// there; the item's end tag arrives at level 1 and is not forwarded.
		if (state == STATE_ITEM) {
			itemHandler.startElement(uri, localName, qName, attrs);
		}

		level++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (state == STATE_ITEM && level >= 2) {
			itemHandler.endElement(uri, localName, qName);
		}
		if (state == STATE_ITEM && level == 1) {
			// Adds whatever object the nested handler holds at this point.
			items.add(itemHandler.getBCObject());
			state = 0;
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (state == STATE_ITEM && level >= 2) {
			itemHandler.characters(ch, start, length);
		}
	}

	public List<BCLibraryItem> getItems() {
		return items;
	}
}
