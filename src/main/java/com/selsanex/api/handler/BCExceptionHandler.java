/*
 * Turns an Exception element into a BCException, copying the text of its Message child. Other
 * parsers, such as the library parser, pass it events while they are inside an Exception element.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Reads the service's Exception answer; getBCObject() is null when the answer holds none */
public class BCExceptionHandler extends BCObjectHandler<BCException> {

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("Exception".equals(localName)) {
            bcObject = new BCException();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // The null check lets a Message outside any Exception element pass without effect.
        if ("Message".equals(localName) && bcObject != null) {
            bcObject.setMessage(contentBuilder.toString());
        }
    }
}
