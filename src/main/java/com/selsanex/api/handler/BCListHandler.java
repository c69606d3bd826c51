/*
 * Reads the paging metadata of a result list (total count, page size, page, total pages, max page
 * size) into one `BCList`.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCList;
import com.selsanex.api.BCObject;

import org.xml.sax.SAXException;

public class BCListHandler<T extends BCObject> extends BaseContentHandler {

    /**
     * Created once per handler and never reset.
     */
    private BCList<T> bcList = new BCList<T>();

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("TotalCount".equals(localName)) {
            // `parseInt` throws on empty or non-numeric text here, and the exception is not
            // caught, so it leaves `endElement`.
            bcList.setTotalCount(Integer.parseInt(contentBuilder.toString()));
        } else if ("PageSize".equals(localName)) {
            bcList.setPageSize(Integer.parseInt(contentBuilder.toString()));
        } else if ("Page".equals(localName)) {
            bcList.setPage(Integer.parseInt(contentBuilder.toString()));
        } else if ("TotalPages".equals(localName)) {
            bcList.setTotalPages(Integer.parseInt(contentBuilder.toString()));
        } else if ("MaxPageSize".equals(localName)) {
            bcList.setMaxPageSize(Integer.parseInt(contentBuilder.toString()));
        }
    }

    public BCList<T> getBCList() {
        return bcList;
    }
}
