package com.selsanex.api.handler;

import org.xml.sax.SAXException;

/** Reads the text of the first element named by valueTag; null when there is none */
public class ValueHandler extends BaseContentHandler {

    private String valueTag;
    private String value;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (value == null && valueTag.equals(localName)) {
            value = contentBuilder.toString();
        }
    }

    public void setValueTag(String valueTag) {
        this.valueTag = valueTag;
    }

    public String getValue() {
        return value;
    }
}
