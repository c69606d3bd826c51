/*
 * Builds one BCUserContent from a user-content XML fragment and hands nested sections to
 * sub-handlers for quote values, content advisories, video content and the user. The state field
 * records which section is open. startElement sets it from tag names and forwards the event to the
 * matching sub-handler, and characters forwards text the same way. endElement copies
 * contentBuilder text into fields by tag name and collects a sub-handler's result when its section
 * closes. State carries over between callbacks, so a section ends only when endElement sets state
 * to 0, which matches no case.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCUserContent;
import com.selsanex.api.BCUserVideoContent;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCUserContentHandler extends BCObjectHandler<BCUserContent> {

	/**
	 * These are the state codes. The constructor's -1 and the 0 written when a section closes
	 * match none of them, so no sub-handler gets events at those times.
	 */
	private static final int STATE_VALUE_LIST = 1;
	private static final int STATE_CONTENT_ADVISORY = 2;
	private static final int STATE_VIDEO_CONTENT = 3;
	private static final int STATE_USER = 4;

	private ValueListHandler valueListHandler;
	private BCContentAdvisoryHanlder contentAdvisoryHandler;
	private BCUserVideoContentHandler videoContentHandler;
	private BCUserHandler userHandler;
	private int state;

	public BCUserContentHandler() {
		super();
		valueListHandler = new ValueListHandler();
		contentAdvisoryHandler = new BCContentAdvisoryHanlder();
		videoContentHandler = new BCUserVideoContentHandler();
		userHandler = new BCUserHandler();
		state = -1;
	}

	@Override
	public void startDocument() throws SAXException {
		// Passes startDocument on to every sub-handler, so each is prepared before any element
		// event is forwarded to it.
		super.startDocument();
		valueListHandler.startDocument();
		contentAdvisoryHandler.startDocument();
		videoContentHandler.startDocument();
		userHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs)
			throws SAXException {
		super.startElement(uri, localName, qName, attrs);

		// Each of these five tags replaces bcObject with a new BCUserContent, so fields set on the
		// previous object are no longer reachable through this handler.
		if ("UserContent".equals(localName) || "UserTextContent".equals(localName)
				|| "UserQuote".equals(localName) || "UserContAdvisory".equals(localName)
				|| "UserVideoContent".equals(localName)) {
			bcObject = new BCUserContent();
		}

		if ("UserQuote".equals(localName)) {
			state = STATE_VALUE_LIST;
			// The value-list handler is given the child tag "String" before it receives the
			// quote's start event below.
			valueListHandler.setValueTag("String");
		} else if ("ContentAdvisory".equals(localName)) {
			state = STATE_CONTENT_ADVISORY;
		} else if ("UserVideoContent".equals(localName)) {
			state = STATE_VIDEO_CONTENT;
		} else if ("User".equals(localName)) {
			state = STATE_USER;
		}

		// The video-content state has no case here or in endElement, so its start and end tags are
		// not forwarded; its Url is read directly in endElement.
		switch (state) {
		case STATE_USER:
			userHandler.startElement(uri, localName, qName, attrs);
			break;

		case STATE_VALUE_LIST:
			valueListHandler.startElement(uri, localName, qName, attrs);
			break;

		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler.startElement(uri, localName, qName, attrs);
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if ("Comment".equals(localName) || "Text".equals(localName)) {
			// Comment and Text both fill comment and summary with the same text; a later Summary
			// element replaces the summary.
			bcObject.setComment(contentBuilder.toString());
			bcObject.setSummary(contentBuilder.toString());

		} else if ("Rating".equals(localName)) {
			try {
				// Text "4" sets rating 4. Non-numeric text throws NumberFormatException, which is
				// swallowed, and the rating stays unchanged.
				int rating = Integer.parseInt(contentBuilder.toString());
				bcObject.setRating(rating);
			} catch (NumberFormatException e) {
			}
		} else if ("Summary".equals(localName)) {
			bcObject.setSummary(contentBuilder.toString());

		} else if ("Quotation".equals(localName)) {
			// Each Quotation replaces the list with a one-item list, so with several Quotation
			// elements only the last one is kept.
			List<String> quotes = new ArrayList<String>();

			quotes.add(contentBuilder.toString());

			bcObject.setQuotations(quotes);

		} else if ("Url".equals(localName) && state == STATE_VIDEO_CONTENT) {
			BCUserVideoContent videoContent = new BCUserVideoContent();
			videoContent.setUrl(contentBuilder.toString());
			
			bcObject.setVideoContent(videoContent);
			
			// Resetting state means any later Url is ignored until another UserVideoContent opens.
			state = 0;

		} else if ("ContentAdvisory".equals(localName)) {
			// The finished advisory is appended. Because state is cleared before the switch, the
			// advisory handler never receives the ContentAdvisory end event; the same holds for
			// the user handler at the User close.
			bcObject.getContentAdvisories().add(contentAdvisoryHandler.getBCObject());

			state = 0;

		} else if ("AllAges".equals(localName)) {
			try {
				// parseBoolean yields true only for "true" in any letter case; all other text
				// gives false.
				boolean allAges = Boolean.parseBoolean(contentBuilder.toString());
				bcObject.setAllAges(allAges);
			} catch (NumberFormatException e) {
			}
		} else if ("MinAge".equals(localName)) {
			try {
				int minAge = Integer.parseInt(contentBuilder.toString());
				bcObject.setMinAge(minAge);
			} catch (NumberFormatException e) {
			}
		} else if ("MaxAge".equals(localName)) {
			try {
				int maxAge = Integer.parseInt(contentBuilder.toString());
				bcObject.setMaxAge(maxAge);
			} catch (NumberFormatException e) {
			}
		} else if ("User".equals(localName)) {
			bcObject.setUser(userHandler.getBCObject());

			state = 0;
		}

		switch (state) {
		case STATE_USER:
			userHandler.endElement(uri, localName, qName);
			// Every end tag inside the user section re-reads the user handler's object, so
			// bcObject follows the user as it is filled.
			bcObject.setUser(userHandler.getBCObject());
			break;
		case STATE_VALUE_LIST:
			valueListHandler.endElement(uri, localName, qName);
			break;

		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler.endElement(uri, localName, qName);
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		switch (state) {
		case STATE_VALUE_LIST:
			valueListHandler.characters(ch, start, length);
			break;

		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler.characters(ch, start, length);
			break;

		case STATE_VIDEO_CONTENT:
			videoContentHandler.characters(ch, start, length);
			break;

		case STATE_USER:
			userHandler.characters(ch, start, length);
			break;

		}
	}

	@SuppressWarnings("unused")
	private List<String> getValueList() {
		state = 0;
		return valueListHandler.getValues();
	}
}
