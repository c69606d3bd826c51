/*
 * Base for the SAX handlers here, giving each one a buffer of the text read since the last start
 * tag.
 */
package com.selsanex.api.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Keeps the text of the element being read in contentBuilder */
public class BaseContentHandler extends DefaultHandler {

    protected StringBuilder contentBuilder = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Cleared on each start tag. At an end tag the buffer therefore holds a leaf element's
        // text, but for an element with children it holds only what came after the last child's
        // start.
        contentBuilder.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one run of text over several characters calls, so the pieces are appended.
        contentBuilder.append(ch, start, length);
    }
}
