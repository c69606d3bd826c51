/*
 * Parses a library answer. A Library element creates a BCLibrary, and an Exception element, when
 * present, is passed event by event to a nested BCExceptionHandler. After parsing, callers read
 * the library through getBCObject and any reported error through getException.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCException;
import com.selsanex.api.BCLibrary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCLibraryHandler extends BCObjectHandler<BCLibrary> {

	private static final int STATE_EXCEPTION = 1;

	private BCExceptionHandler exceptionHandler;
	private int state;

	public BCLibraryHandler() {
		exceptionHandler = new BCExceptionHandler();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		exceptionHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if ("Exception".equals(localName)) {
			state = STATE_EXCEPTION;
		} else if ("Library".equals(localName)) {
			bcObject = new BCLibrary();
		}

		// This check comes after the state change, so the Exception start tag itself reaches the
		// nested handler and creates its object there.
		if (state == STATE_EXCEPTION) {
			exceptionHandler.startElement(uri, localName, qName, attrs);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (state == STATE_EXCEPTION) {
			exceptionHandler.endElement(uri, localName, qName);
		}

		// The state is reset only after forwarding, so the nested handler also receives the
		// closing Exception tag.
		if ("Exception".equals(localName)) {
			state = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (state == STATE_EXCEPTION) {
			exceptionHandler.characters(ch, start, length);
		}
	}

	public BCException getException() {
		return exceptionHandler.getBCObject();
	}
}
