/*
 * SAX handler that fills one `BCFilter`: `Value` as text, `Count` as an int and `Applied` as a
 * boolean. Each `BCFilter` opening creates a new filter, so `getFilter` returns the last one
 * started.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCFilter;
import com.selsanex.utils.LogUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCFilterHandler extends BaseContentHandler {

    private BCFilter filter;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("BCFilter".equals(localName)) {
            filter = new BCFilter();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Value".equals(localName)) {
            filter.setValue(contentBuilder.toString());
        } else if ("Count".equals(localName)) {
            // Non-numeric text is logged and leaves the count unset.
            try {
                int count = Integer.parseInt(contentBuilder.toString());
                filter.setCount(count);
            } catch (Exception e) {
                LogUtils.d("parsing filter count", e);
            }
        } else if ("Applied".equals(localName)) {
            try {
                // `parseBoolean` gives true only for "true" in any case; anything else gives
                // false.
                boolean applied = Boolean.parseBoolean(contentBuilder.toString());
                filter.setApplied(applied);
            } catch (Exception e) {
                LogUtils.d("parsing filter applied", e);
            }
        }
    }

    public BCFilter getFilter() {
        return filter;
    }
}
