/*
 * Parses one opening-hours entry. An Hours element starts a new object and DayOfWeek sets its day.
 * Each OpenTime and CloseTime element appends a time, so one day can collect several.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCBranchHour;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCBranchHourHandler extends BCObjectHandler<BCBranchHour> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("Hours".equals(localName)) {
            bcObject = new BCBranchHour();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("DayOfWeek".equals(localName)) {
            bcObject.setDayOfWeek(contentBuilder.toString());
        } else if ("OpenTime".equals(localName)) {
            // Appended rather than replaced, so repeated OpenTime elements under one Hours element
            // are all kept.
            bcObject.addOpenTime(contentBuilder.toString());
        } else if ("CloseTime".equals(localName)) {
            bcObject.addCloseTime(contentBuilder.toString());
        }
    }
}
