/*
 * Builds a `BCLibraryItem` from a `LibraryItem` element. A `branch` flag tells whether `Name` and
 * `BranchId` sit inside a `Branch` element; outside it they are ignored. The status code is mapped
 * through `Status.fromCode`.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCLibraryItem;
import com.selsanex.api.Status;
import com.selsanex.utils.LogUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCLibraryItemHandler extends BCObjectHandler<BCLibraryItem> {

    /**
     * True between a `Branch` opening and its closing tag.
     */
    private boolean branch = false;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("LibraryItem".equals(localName)) {
            bcObject = new BCLibraryItem();
        } else if ("Branch".equals(localName)) {
            branch = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Status".equals(localName)) {
            // Unknown or misspelled codes become `Status.NONE`.
            Status status = Status.fromCode(contentBuilder.toString());
            bcObject.setStatus(status);
        } else if ("Collection".equals(localName)) {
            bcObject.setCollection(contentBuilder.toString());
        } else if ("CallNumber".equals(localName)) {
            bcObject.setCallNumber(contentBuilder.toString());
        } else if ("Name".equals(localName) && branch) {
            bcObject.setBranchName(contentBuilder.toString());
        } else if ("BranchId".equals(localName) && branch) {
            bcObject.setBranchId(contentBuilder.toString());
        } else if ("Branch".equals(localName)) {
            branch = false;
        } else if ("HoldsCount".equals(localName)) {
            // Unlike the other numeric fields, the holds count is always set: unparsable text,
            // e.g. "", is logged and stored as 0.
            int holdsCount = 0;
            try {
                holdsCount = Integer.parseInt(contentBuilder.toString());
            } catch (Exception e) {
                LogUtils.d("parsing holds count", e);
            }
            bcObject.setHoldsCount(holdsCount);
        }
    }
}
