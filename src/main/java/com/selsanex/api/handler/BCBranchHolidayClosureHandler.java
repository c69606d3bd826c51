/*
 * Parses one holiday closure from SAX events. A HolidayClosure element starts a new object, and
 * the text of its Name and Date children is copied into it.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCBranchHolidayClosure;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCBranchHolidayClosureHandler extends BCObjectHandler<BCBranchHolidayClosure> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("HolidayClosure".equals(localName)) {
            bcObject = new BCBranchHolidayClosure();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Name".equals(localName)) {
            // contentBuilder holds the text read since the last start tag, which for these leaf
            // elements is their whole text. A Name or Date before any HolidayClosure element would
            // find bcObject null.
            bcObject.setHolidayName(contentBuilder.toString());
        } else if ("Date".equals(localName)) {
            bcObject.setHolidayDate(contentBuilder.toString());
        }
    }
}
