/*
 * Base for parsers that build one object of type T. Subclasses create bcObject on their start tag,
 * and this class copies the text of any BcId element into it.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCObject;

import org.xml.sax.SAXException;

public class BCObjectHandler<T extends BCObject> extends BaseContentHandler {

    protected T bcObject;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // A BcId seen before the object exists is dropped.
        if ("BcId".equals(localName) && bcObject != null) {
            bcObject.setBcId(contentBuilder.toString());
        }
    }

    public T getBCObject() {
        return bcObject;
    }
}
