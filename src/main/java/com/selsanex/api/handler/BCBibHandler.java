/*
 * SAX handler that builds a `Bib` from a `Bib` element. List-valued elements are handed to one
 * shared `ValueListHandler` while `state` is `STATE_VALUE_LIST`; on the list's closing tag
 * `getValueList` collects the values and drops the state back to 0. `level` tracks depth below
 * `Bib`, so only a top-level `Description` is kept. Electronic-resource URLs and their `Type` may
 * come in either order: the URL and type flags are held until both are known, then routed to the
 * download or image URL.
 */
package com.selsanex.api.handler;

import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCBibHandler extends BCObjectHandler<Bib> {

    private static final int STATE_VALUE_LIST = 1;
    private static final int STATE_ELECTRONIC_RESOURCE = 2;
    private static final int RELATED_RESOURCE = 3;
    /**
     * A single instance is reused for every list element; `setValueTag` picks which child
     * element's text counts as one value.
     */
    private ValueListHandler valueListHandler = new ValueListHandler();
    /**
     * `state` is -1 before any list and 0 after one is read; only 1 and 2 change behaviour.
     * `series` counts `Series` nesting. `level` starts at -1 so direct children of `Bib` sit at 0.
     */
    private int state = -1, series = 0, level = -1;
    /**
     * Type flags from the latest `Type` element; `resourceTypeSet` says whether a type has been
     * seen in the current `ElectronicResource`.
     */
    private boolean isCorrectType = false, resCorrectType = false, imgCorrectType = false, resourceTypeSet = false;
    /**
     * URL waiting for its `Type` (or already routed), cleared when an `ElectronicResource` closes.
     */
    private String url;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Forwarded so the nested list handler starts each document fresh as well.
        valueListHandler.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("Bib".equals(localName)) {
            bcObject = new Bib();
        } else if ("Authors".equals(localName)) {
            // This and the list elements below all collect String children; only `Series` uses a
            // different value tag.
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Languages".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Publishers".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Series".equals(localName)) {
            // The first `Series` opening only raises the counter; a nested `Series` inside it
            // starts collecting its `Name` children.
            if (series == 0) {
                series++;
            } else {
                state = STATE_VALUE_LIST;
                valueListHandler.setValueTag("Name");
            }
        } else if ("ISBNs".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Performers".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Suitability".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("Notes".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("AddedAuthors".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("BibContents".equals(localName)) {
            state = STATE_VALUE_LIST;
            valueListHandler.setValueTag("String");
        } else if ("ElectronicResource".equals(localName)) {
            state = STATE_ELECTRONIC_RESOURCE;
        }
        // Runs after `state` is set, so the list's own opening tag also reaches the value handler.
        if (state == STATE_VALUE_LIST) {
            valueListHandler.startElement(uri, localName, qName, attributes);
        }
        // `Bib` itself adds no depth, so e.g. `Bib` > `Description` gives level 0, while a
        // `Description` one element deeper gives 1.
        if (!"Bib".equals(localName)) {
            level++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if ("Title".equals(localName)) {
            bcObject.setTitle(contentBuilder.toString());
        } else if ("SubTitle".equals(localName)) {
            bcObject.setSubTitle(contentBuilder.toString());
        } else if ("Authors".equals(localName)) {
            bcObject.setAuthors(getValueList());
        } else if ("Format".equals(localName)) {
            Format format = Format.fromCode(contentBuilder.toString());
            bcObject.setFormat(format);
        } else if ("LastPublicationDate".equals(localName)) {
            try {
                // Only a four-digit year is expected; `Date.getYear` counts from 1900, e.g. "2014"
                // gives 114, plus 1900 makes 2014. Unparsable text leaves the year unset.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
                Date date = formatter.parse(contentBuilder.toString());
                bcObject.setYear(date.getYear() + 1900);
            } catch (ParseException e) {

            }
        } else if ("Description".equals(localName)) {
            // Keeps only the description directly under `Bib`; descriptions nested in other
            // elements are skipped.
            if (level == 0) {
                bcObject.setDescription(contentBuilder.toString());
            }
        } else if ("Languages".equals(localName)) {
            bcObject.setLanguages(getValueList());
        } else if ("Publishers".equals(localName)) {
            bcObject.setPublishers(getValueList());
        } else if ("Pages".equals(localName)) {
            // Non-numeric or empty text leaves pages unset.
            try {
                bcObject.setPages(Integer.parseInt(contentBuilder.toString()));
            } catch (NumberFormatException e) {
            }
        } else if ("Series".equals(localName)) {
            // Stores the `Name` values when the counter is 1 and resets it, so the following outer
            // `Series` closing finds 0 and stores nothing more.
            if (series == 1) {
                bcObject.setSeries(getValueList());
                series--;
            }
        } else if ("Edition".equals(localName)) {
            bcObject.setEdition(contentBuilder.toString());
        } else if ("ISBNs".equals(localName)) {
            bcObject.setIsbns(getValueList());
        } else if ("PhysicalDescription".equals(localName)) {
            bcObject.setPhysicalDescription(contentBuilder.toString());
        } else if ("StatementOfResponsibility".equals(localName)) {
            bcObject.setStatementOfResponsibility(contentBuilder.toString());
        } else if ("Credits".equals(localName)) {
            bcObject.setCredits(contentBuilder.toString());
        } else if ("Performers".equals(localName)) {
            bcObject.setPerformers(getValueList());
        } else if ("Suitability".equals(localName)) {
            bcObject.setSuitability(getValueList());
        } else if ("Notes".equals(localName)) {
            bcObject.setNotes(getValueList());
        } else if ("AddedAuthors".equals(localName)) {
            bcObject.setAddedAuthors(getValueList());
        } else if ("BibContents".equals(localName)) {
            bcObject.setContents(getValueList());
        } else if ("Type".equals(localName)) {
            // Exact matches, so at most one of the three flags is true; any other type routes the
            // URL nowhere. If a URL arrived before its type, it is routed now.
            isCorrectType = contentBuilder.toString().equals("ELECTRONIC_RESOURCE");
            resCorrectType = contentBuilder.toString().equals("RELATED_RESOURCE");
            imgCorrectType = contentBuilder.toString().equals("COVER_IMAGE");
            resourceTypeSet = true;
            if (!StringUtils.isNullOrEmpty(url)) {
                setUrl();
            }
        } else if (state == STATE_ELECTRONIC_RESOURCE && "Url".equals(localName)) {
            // A `Url` counts only inside an `ElectronicResource` still in that state; once the
            // type is known `storeOrSetUrl` drops the state, so later `Url` elements there are
            // skipped.
            storeOrSetUrl();
        } else if ("ElectronicResource".equals(localName)) {
            // Resets per resource so a URL or type from one `ElectronicResource` isn't paired with
            // the next.
            resourceTypeSet = false;
            url = null;
        }
        // The list-closing branches above already set `state` to 0 through `getValueList`, so the
        // value handler sees the closing tags of list children but not of the list itself.
        if (state == STATE_VALUE_LIST) {
            valueListHandler.endElement(uri, localName, qName);
        }
        // Decremented on every closing tag, including `Bib`, mirroring the increments in
        // `startElement`.
        level--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // While a list is open, text goes both to the base builder and to the value handler.
        super.characters(ch, start, length);
        if (state == STATE_VALUE_LIST) {
            valueListHandler.characters(ch, start, length);
        }
    }

    /**
     * Lets a caller supply the `Bib` to fill; a later `Bib` opening tag replaces it with a new
     * object.
     */
    public void setBCObject(Bib bcObject) {
        this.bcObject = bcObject;
    }

    /**
     * Leaves list mode before returning, which also keeps the list's closing tag from reaching the
     * value handler.
     */
    private List<String> getValueList() {
        state = 0;
        return valueListHandler.getValues();
    }

    /**
     * Electronic and related resources both become the download URL, cover images the image URL;
     * with no matching flag nothing is set.
     */
    private void setUrl() {
        if (resCorrectType || isCorrectType) {
            bcObject.setDownloadUrl(url);
        }
        if (imgCorrectType) {
            bcObject.setImageUrl(url);
        }
    }

    // The URL may arrive before or after its type; keep it until the type is known.
    private void storeOrSetUrl() {
        // Once the type is known, a URL already held wins over this element's text; with none
        // held, this text is taken, then routed.
        if (resourceTypeSet) {
            state = 0;
            if (StringUtils.isNullOrEmpty(url)) {
                url = contentBuilder.toString();
            }
            setUrl();
        } else {
            // Type not yet known: keep the latest text until `Type` closes and routes it.
            url = contentBuilder.toString();
        }
    }

}
