/*
 * Parses a login response whose root is either Exception or logIn. An Exception root sends its
 * whole subtree to an exception handler. A logIn root creates a BCLogin, and its User child is
 * parsed by a user handler. The session id and barcode are read by tag in endElement. state picks
 * the sub-handler that receives events, and level tracks depth.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCException;
import com.selsanex.api.BCLogin;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends BaseContentHandler {

	private static final int STATE_EXCEPTION = 1;
	private static final int STATE_USER = 2;

	private BCExceptionHandler exceptionHandler;
	private BCUserHandler userHandler;
	private int state;
	private int level;

	private BCLogin bcLogin;

	public LoginHandler() {
		exceptionHandler = new BCExceptionHandler();
		userHandler = new BCUserHandler();
		// Starting at -1 makes level -1 at the root's start and 0 at its children's starts, and
		// equal to the element's depth in endElement.
		level = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		exceptionHandler.startDocument();
		userHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		if ("Exception".equals(localName) && level == -1) {
			state = STATE_EXCEPTION;
		} else if ("logIn".equals(localName) && level == -1) {
			// Until this runs, getLogin returns null, as it does when the root is Exception.
			bcLogin = new BCLogin();
		} else if ("User".equals(localName) && level == 0) {
			state = STATE_USER;
		}

		if (state == STATE_EXCEPTION) {
			exceptionHandler.startElement(uri, localName, qName, attrs);
		}
		if (state == STATE_USER) {
			userHandler.startElement(uri, localName, qName, attrs);
		}

		level++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if ("Exception".equals(localName)) {
			// state is cleared before the forwarding below, so neither sub-handler receives the
			// closing Exception or User tag.
			state = 0;
		} else if ("SessionId".equals(localName)) {
			bcLogin.setSessionId(contentBuilder.toString());
		} else if ("User".equals(localName)) {
			bcLogin.setUser(userHandler.getBCObject());
			state = 0;
		} else if ("Barcode".equals(localName) && !contentBuilder.toString().equals("") && level == 1) {
			bcLogin.setBarcode(contentBuilder.toString());
		}

		if (state == STATE_EXCEPTION) {
			exceptionHandler.endElement(uri, localName, qName);
		}
		if (state == STATE_USER) {
			userHandler.endElement(uri, localName, qName);
		}

		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (state == STATE_EXCEPTION) {
			exceptionHandler.characters(ch, start, length);
		} else if (state == STATE_USER) {
			userHandler.characters(ch, start, length);
		}
	}

	public BCException getException() {
		return exceptionHandler.getBCObject();
	}

	public BCLogin getLogin() {
		return bcLogin;
	}
}
