/*
 * Parses one field with its filters. A BCField element starts the field and its Id sets the field
 * id. Each BCFilter element is parsed by a nested BCFilterHandler and added to the field when it
 * closes. While the parser is inside a BCFilter, start, end and text events also go to the nested
 * handler, including the filter's own tags.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCField;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCFieldHandler extends BaseContentHandler {

    private static final int STATE_FILTER = 1;

    private BCFilterHandler filterHandler = new BCFilterHandler();
    private BCField bcField;
    private int state;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The nested handler never sees the parser directly, so it is passed the document start
        // here.
        filterHandler.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("BCField".equals(localName)) {
            bcField = new BCField();
        } else if ("BCFilter".equals(localName)) {
            state = STATE_FILTER;
        }

        if (state == STATE_FILTER) {
            filterHandler.startElement(uri, localName, qName, attributes);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Forwarded before the BCFilter check so that the nested handler sees the filter's closing
        // tag before its result is read.
        if (state == STATE_FILTER) {
            filterHandler.endElement(uri, localName, qName);
        }

        if ("BCFilter".equals(localName)) {
            bcField.addFilter(filterHandler.getFilter());
            state = 0;
        } else if ("Id".equals(localName) && state != STATE_FILTER) {
            bcField.setFieldId(contentBuilder.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (state == STATE_FILTER) {
            filterHandler.characters(ch, start, length);
        }
    }

    public BCField getBcField() {
        return bcField;
    }
}
