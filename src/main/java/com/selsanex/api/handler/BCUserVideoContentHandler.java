/*
 * Parses a UserVideoContent element into a BCUserVideoContent, copying the text of its Url child.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCUserVideoContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCUserVideoContentHandler extends BCObjectHandler<BCUserVideoContent> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("UserVideoContent".equals(localName)) {
            bcObject = new BCUserVideoContent();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Url".equals(localName)) {
            // Needs UserVideoContent to have opened first, since bcObject is null before that;
            // BcId is handled by the base class.
            bcObject.setUrl(contentBuilder.toString());
        }
    }
}
