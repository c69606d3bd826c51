/*
 * Reads key/value settings. The text of a `Key` is remembered in `fieldName`, and a following
 * `Value` is stored as an analytics token when the key matches. `String` entries under the
 * `search_list_facets` key switch on facet flags in the shared `FacetsConfig`. The work happens in
 * `characters`, not at closing tags, so the accumulated text is read again on each call.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCSettingsInfo;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.settings.FacetsConfig;
import com.selsanex.utils.LogUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCSettingsHandler extends BaseContentHandler {

    private BCSettingsInfo analyticsInfo = new BCSettingsInfo();
    /**
     * Application-wide config taken at construction, so parsing changes it directly; flags are
     * only ever set to true here, never cleared.
     */
    private FacetsConfig facetsConfig = ApplicationManager.getInstance().getFacetsConfig();
    /**
     * Set on each opening tag and cleared on each closing tag, so text between a closing tag and
     * the next opening tag is ignored.
     */
    private String tagName;
    /**
     * Kept until the next `Key`, so every `Value` or `String` after a key belongs to it.
     */
    private String fieldName;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        tagName = localName;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        tagName = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // With several `characters` calls for one element, each call overwrites with the longer
        // text, so the last call decides.
        String value = contentBuilder.toString();
        if ("Key".equals(tagName)) {
            fieldName = value;
        } else if ("Value".equals(tagName)) {
            if ("mobile_flurry_android_profile".equals(fieldName)) {
                LogUtils.d("|" + value + "|");
                analyticsInfo.setFlurryAnalyticsToken(value);
            } else if ("mobile_ga_android_profile".equals(fieldName)) {
                analyticsInfo.setGoogleAnalyticsToken(value);
            }
        } else if ("String".equals(tagName) && "search_list_facets".equals(fieldName)) {
            // Exact match, e.g. ":CIRC" turns on the items-available facet; unknown values are
            // ignored.
            if (":CIRC".equals(value)) {
                facetsConfig.setByItemsAvailable(true);
            } else if (":TOPIC_HEADINGS".equals(value)) {
                facetsConfig.setByTopicAvailable(true);
            } else if (":FICTION_TYPE".equals(value)) {
                facetsConfig.setByContentAvailable(true);
            } else if (":GENRE_HEADINGS".equals(value)) {
                facetsConfig.setByGenreAvailable(true);
            } else if (":PRIMARY_LANGUAGE".equals(value)) {
                facetsConfig.setByPrimaryLanguageAvailable(true);
            } else if (":LANGUAGE".equals(value)) {
                facetsConfig.setByLanguageAvailable(true);
            } else if (":PUBLISHED_DATE".equals(value)) {
                facetsConfig.setByPublishedDateAvailable(true);
            } else if (":GEO_HEADINGS".equals(value)) {
                facetsConfig.setByRegionAvailable(true);
            } else if (":AUTHOR".equals(value)) {
                facetsConfig.setByAuthorAvailable(true);
            } else if (":TAG_GENRE".equals(value)) {
                facetsConfig.setByTagGenreAvailable(true);
            } else if (":TAG_TONE".equals(value)) {
                facetsConfig.setByTagToneAvailable(true);
            } else if (":TAG_ABOUT".equals(value)) {
                facetsConfig.setByTagThemeAvailable(true);
            }
        }
    }

    /**
     * Returns the analytics tokens found; facet flags are read from `FacetsConfig` instead.
     */
    public BCSettingsInfo getResult() {
        return analyticsInfo;
    }

}
