/*
 * Parses a User element into a BCUser, taking the display name from its DisplayName child.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCUser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCUserHandler extends BCObjectHandler<BCUser> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("User".equals(localName)) {
            bcObject = new BCUser();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("DisplayName".equals(localName)) {
            // Assumes the User element opened first; a DisplayName outside one would find bcObject
            // null.
            bcObject.setDisplayName(contentBuilder.toString());
        }
    }
}
