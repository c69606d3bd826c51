/*
 * Holds one page of typed results together with paging counts and an optional list of fields.
 * Items arrive one at a time through addBcObject and stay in the order added. The fields list
 * stays null until setFields is called.
 */
package com.selsanex.api;

import java.util.ArrayList;
import java.util.List;

public class BCList<T extends BCObject> {

    private int totalCount;
    private int pageSize;
    private int page;
    private int totalPages;
    private int maxPageSize;
    /**
     * Starts empty so getBcObjects never returns null; the getter returns this same list.
     */
    private List<T> bcObjects = new ArrayList<T>();
    private List<BCField> fields;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getMaxPageSize() {
        return maxPageSize;
    }

    public void setMaxPageSize(int maxPageSize) {
        this.maxPageSize = maxPageSize;
    }

    public List<T> getBcObjects() {
        return bcObjects;
    }

    public void addBcObject(T bcObject) {
        bcObjects.add(bcObject);
    }

    public List<BCField> getFields() {
        return fields;
    }

    public void setFields(List<BCField> fields) {
        this.fields = fields;
    }
}
