/*
 * Holds one on/off flag for each search refine option the library may offer, each written by its
 * own setter. A flag that is never set stays false, as Java gives boolean fields, so an option
 * counts as not offered until its setter passes true. The setters need no order and check nothing;
 * a second call replaces the earlier value.
 */
package com.selsanex.settings;

/**
 * The search facets (refine options) the library offers, as read from the
 * library settings.
 */
public class FacetsConfig {

    /**
     * Each flag below starts false, and its matching setter is the only code here that changes it.
     */
    private boolean byItemsAvailable;
    private boolean byTopicAvailable;
    private boolean byContentAvailable;
    private boolean byGenreAvailable;
    private boolean byPrimaryLanguageAvailable;
    /**
     * Separate from the primary language flag, so the two can differ; setting one leaves the other
     * unchanged.
     */
    private boolean byLanguageAvailable;
    private boolean byPublishedDateAvailable;
    private boolean byRegionAvailable;
    private boolean byAuthorAvailable;
    /**
     * The three tag flags are independent of the plain genre flag above, so both kinds of genre
     * flag can be true together.
     */
    private boolean byTagGenreAvailable;
    private boolean byTagToneAvailable;
    private boolean byTagThemeAvailable;

    public void setByItemsAvailable(boolean byItemsAvailable) {
        this.byItemsAvailable = byItemsAvailable;
    }

    public void setByTopicAvailable(boolean byTopicAvailable) {
        this.byTopicAvailable = byTopicAvailable;
    }

    public void setByContentAvailable(boolean byContentAvailable) {
        this.byContentAvailable = byContentAvailable;
    }

    public void setByGenreAvailable(boolean byGenreAvailable) {
        this.byGenreAvailable = byGenreAvailable;
    }

    public void setByPrimaryLanguageAvailable(boolean byPrimaryLanguageAvailable) {
        this.byPrimaryLanguageAvailable = byPrimaryLanguageAvailable;
    }

    public void setByLanguageAvailable(boolean byLanguageAvailable) {
        this.byLanguageAvailable = byLanguageAvailable;
    }

    public void setByPublishedDateAvailable(boolean byPublishedDateAvailable) {
        this.byPublishedDateAvailable = byPublishedDateAvailable;
    }

    public void setByRegionAvailable(boolean byRegionAvailable) {
        this.byRegionAvailable = byRegionAvailable;
    }

    public void setByAuthorAvailable(boolean byAuthorAvailable) {
        this.byAuthorAvailable = byAuthorAvailable;
    }

    public void setByTagGenreAvailable(boolean byTagGenreAvailable) {
        this.byTagGenreAvailable = byTagGenreAvailable;
    }

    public void setByTagToneAvailable(boolean byTagToneAvailable) {
        this.byTagToneAvailable = byTagToneAvailable;
    }

    public void setByTagThemeAvailable(boolean byTagThemeAvailable) {
        this.byTagThemeAvailable = byTagThemeAvailable;
    }
}
