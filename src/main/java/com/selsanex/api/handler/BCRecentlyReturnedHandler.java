/*
 * Reads a single `RetrieveRecentlyReturned` flag, which stays false unless its text is "true" in
 * any case.
 */
package com.selsanex.api.handler;

import com.selsanex.utils.LogUtils;

import org.xml.sax.SAXException;

public class BCRecentlyReturnedHandler extends BaseContentHandler {

    private Boolean recentlyReturned = false;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        if ("RetrieveRecentlyReturned".equals(localName)) {
            try {
                // `parseBoolean` returns false for any text other than "true", so the catch branch
                // only keeps the same default.
                recentlyReturned = Boolean.parseBoolean(contentBuilder.toString());
            } catch (Exception e) {
                LogUtils.d("retrieve recently returned handler ", e);
                recentlyReturned = false;
            }
        }
    }

    public Boolean getRecentlyReturned() {
        return recentlyReturned;
    }

}
