/*
 * Parses one content advisory. A ContentAdvisory element starts a new object, and the text of its
 * Type child becomes the object's value.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCContentAdvisory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCContentAdvisoryHanlder extends BCObjectHandler<BCContentAdvisory> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("ContentAdvisory".equals(localName)) {
            bcObject = new BCContentAdvisory();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Type".equals(localName)) {
            // Relies on ContentAdvisory having opened first; before that, bcObject is null.
            bcObject.setValue(contentBuilder.toString());
        }
    }
}
