/*
 * Describes one searchable or filterable catalog field: an id, usually one of the scoped constants
 * below, and the filters attached to it.
 */
package com.selsanex.api;

import java.util.ArrayList;
import java.util.List;

public class BCField {

    /**
     * Ids read as a scope and a name joined by a dot, such as Bib.FORMAT or LibraryItem.STATUS,
     * and are compared as plain strings.
     */
    public static final String TAG_ABOUT = "CatalogSearch.TAG_ABOUT";
    public static final String TAG_TONE = "CatalogSearch.TAG_TONE";
    public static final String TAG_GENRE = "CatalogSearch.TAG_GENRE";
    public static final String LANGUAGE = "Bib.LANGUAGE";
    public static final String PRIMARY_LANGUAGE = "Bib.PRIMARY_LANGUAGE";
    public static final String FORMAT = "Bib.FORMAT";
    public static final String AUDIENCE = "Bib.AUDIENCE";
    public static final String FICTION_TYPE = "Bib.FICTION_TYPE";
    public static final String TOPIC_HEADINGS = "Bib.TOPIC_HEADINGS";
    public static final String GEO_HEADINGS = "Bib.GEO_HEADINGS";
    public static final String GENRE_HEADINGS = "Bib.GENRE_HEADINGS";
    public static final String ERA_HEADINGS = "Bib.ERA_HEADINGS";
    public static final String ON_ORDER = "Bib.ON_ORDER";
    public static final String TITLE = "Bib.TITLE";
    public static final String NEWLY_ACQUIRED = "Bib.NEWLY_ACQUIRED";
    public static final String PUBLISHED_DATE = "Bib.PUBLISHED_DATE";
    public static final String AUTHOR = "Bib.AUTHOR";
    public static final String CIRC = "LibraryItem.CIRC";
    public static final String RELEVANCY = "CatalogSearch.RELEVANCY";
    public static final String STATUS = "LibraryItem.STATUS";

    private String fieldId;
    /**
     * Starts empty; addFilter appends in call order and keeps duplicates.
     */
    private List<BCFilter> filters = new ArrayList<BCFilter>();

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void addFilter(BCFilter filter){
        filters.add(filter);
    }

    /**
     * Returns the live list, so changes the caller makes show up in this field.
     */
    public List<BCFilter> getFilters(){
        return filters;
    }
}
