/*
 * Holds the bibliographic data of one catalogue record: title, authors, format, year, publication
 * and description fields, links, and the holdId, holded and onShelve values. Checked-out items,
 * fines and shelf items extend it and add their own fields. Every field is a plain value set by a
 * setter and returned as is. The getters hand back the stored list objects themselves, so changes
 * made through them change the record.
 */
package com.selsanex.api;

import java.util.List;

public class Bib extends BCObject {

    /**
     * title and subTitle are kept apart; nothing here joins them for display.
     */
    private String title;
    private String subTitle;
    /**
     * Unlike the lists in BCBranchInfo, the list fields here have no initial value, so each getter
     * returns null until its setter is called and callers must check before iterating.
     */
    private List<String> authors;
    /**
     * Null until setFormat is called.
     */
    private Format format;
    /**
     * The int fields, year and pages, read 0 when never set.
     */
    private int year;
    private String description;
    private List<String> languages;
    private List<String> publishers;
    private int pages;
    private List<String> series;
    private String edition;
    /**
     * Stored as given, with no format check or de-duplication here.
     */
    private List<String> isbns;
    private String physicalDescription;
    /**
     * Free-text fields such as this one, physicalDescription and credits are kept exactly as set.
     */
    private String statementOfResponsibility;
    private String credits;
    private List<String> performers;
    private List<String> suitability;
    private List<String> notes;
    private List<String> addedAuthors;
    private List<String> contents;
    /**
     * The links are plain strings that nothing here parses or checks.
     */
    private String downloadUrl;
    private String imageUrl;
    /**
     * Set by its own setter, independently of the holded flag.
     */
    private String holdId;
    private boolean holded;
    private boolean onShelve;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public List<String> getPublishers() {
        return publishers;
    }

    public void setPublishers(List<String> publishers) {
        this.publishers = publishers;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public List<String> getSeries() {
        return series;
    }

    public void setSeries(List<String> series) {
        this.series = series;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public List<String> getIsbns() {
        return isbns;
    }

    public void setIsbns(List<String> isbns) {
        this.isbns = isbns;
    }

    public String getPhysicalDescription() {
        return physicalDescription;
    }

    public void setPhysicalDescription(String physicalDescription) {
        this.physicalDescription = physicalDescription;
    }

    public String getStatementOfResponsibility() {
        return statementOfResponsibility;
    }

    public void setStatementOfResponsibility(String statementOfResponsibility) {
        this.statementOfResponsibility = statementOfResponsibility;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public List<String> getPerformers() {
        return performers;
    }

    public void setPerformers(List<String> performers) {
        this.performers = performers;
    }

    public List<String> getSuitability() {
        return suitability;
    }

    public void setSuitability(List<String> suitability) {
        this.suitability = suitability;
    }

    public List<String> getNotes() {
        return notes;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public List<String> getAddedAuthors() {
        return addedAuthors;
    }

    public void setAddedAuthors(List<String> addedAuthors) {
        this.addedAuthors = addedAuthors;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHoldId() {
        return holdId;
    }

    public void setHoldId(String holdId) {
        this.holdId = holdId;
    }

    public boolean isHolded() {
        return holded;
    }

    public void setHolded(boolean holded) {
        this.holded = holded;
    }

    public boolean isOnShelve() {
        return onShelve;
    }

    public void setOnShelve(boolean onShelve) {
        this.onShelve = onShelve;
    }
}
