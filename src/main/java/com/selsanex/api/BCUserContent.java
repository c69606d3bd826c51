/*
 * Holds one piece of user-written content for an item: comment, summary, rating, quotations, a
 * video link, an age range and content advisories, plus the user who wrote it. The age fields have
 * setters only and are read back solely through getFormattedAge.
 */
package com.selsanex.api;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BCUserContent extends BCObject {

    private String comment;
    private String summary;
    private int rating;
    /**
     * Starts empty, but setQuotations may replace it with any list, null included.
     */
    private List<String> quotations = new ArrayList<String>();
    private BCUserVideoContent videoContent;
    private boolean allAges;
    private int minAge;
    private int maxAge;
    private BCUser user;
    /**
     * Starts empty and has no setter, so callers add to the list returned by the getter.
     */
    private List<BCContentAdvisory> contentAdvisories = new ArrayList<BCContentAdvisory>();

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<String> getQuotations() {
        return quotations;
    }

    public void setQuotations(List<String> quotations) {
        this.quotations = quotations;
    }

    public BCUserVideoContent getVideoContent() {
        return videoContent;
    }

    public void setVideoContent(BCUserVideoContent videoContent) {
        this.videoContent = videoContent;
    }

    public void setAllAges(boolean allAges) {
        this.allAges = allAges;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public BCUser getUser() {
        return user;
    }

    public void setUser(BCUser user) {
        this.user = user;
    }

    public List<BCContentAdvisory> getContentAdvisories() {
        return contentAdvisories;
    }

    public String getFormattedAge() {
        // allAges takes precedence over the range; otherwise minAge 8 and maxAge 12 give "8 - 12".
        return allAges ? "All ages" : MessageFormat.format("{0} - {1}", minAge, maxAge);
    }
}
