/*
 * SAX handler that builds a `BCBranchInfo`. While `state` marks an `Hours` or `HolidayClosure`
 * subtree, events are forwarded to a dedicated nested handler; on that subtree's closing tag the
 * finished object is added to the branch and forwarding stops. `level` tracks depth so only a
 * top-level `Name` names the branch. Numeric coordinates that fail to parse are logged and left
 * unset.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCBranchInfo;
import com.selsanex.utils.LogUtils;

import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCBranchInfoHandler extends BCObjectHandler<BCBranchInfo> {

    private static final int STATE_HOURS = 1;
    private static final int STATE_HOLIDAY_CLOSURE = 2;
    private BCBranchHourHandler hourHandler = new BCBranchHourHandler();
    private BCBranchHolidayClosureHandler holidayClosureHandler = new BCBranchHolidayClosureHandler();
    /**
     * `state` 0 means no delegation. `level` starts at -1 because `BranchInfo` and `LibraryBranch`
     * openings add no depth, so a `Name` directly inside either is at level 0.
     */
    private int state = 0, level = -1;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Both nested handlers are reset with the outer document.
        hourHandler.startDocument();
        holidayClosureHandler.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if ("BranchInfo".equals(localName)) {
            bcObject = new BCBranchInfo();
        } else if ("Hours".equals(localName)) {
            state = STATE_HOURS;
        } else if ("HolidayClosure".equals(localName)) {
            state = STATE_HOLIDAY_CLOSURE;
        }

        // Runs after `state` is set, so the nested handler also receives the opening `Hours` or
        // `HolidayClosure` tag.
        switch (state) {
            case STATE_HOURS:
                hourHandler.startElement(uri, localName, qName, attributes);
                break;
            case STATE_HOLIDAY_CLOSURE:
                holidayClosureHandler.startElement(uri, localName, qName, attributes);
                break;
        }

        if (!"BranchInfo".equals(localName) && !"LibraryBranch".equals(localName)) {
            level++;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // A `Name` inside `Hours` or other nested elements has level above 0 and is not taken as
        // the branch name.
        if ("Name".equals(localName) && level == 0) {
            bcObject.setName(contentBuilder.toString());
        } else if ("Lattitude".equals(localName) || "Latitude".equals(localName)) { // both spellings are accepted
            try {
                // On a parse error, the log message uses the branch name, which is still null if
                // `Name` hasn't closed yet.
                double lattitude = Double.parseDouble(contentBuilder.toString());
                bcObject.setLatitude(lattitude);
            } catch (NumberFormatException e) {
                LogUtils.d(bcObject.getName() + " lattitude parse error", e);
            }
        } else if ("Longitude".equals(localName)) {
            try {
                double longitude = Double.parseDouble(contentBuilder.toString());
                bcObject.setLongitude(longitude);
            } catch (NumberFormatException e) {
                LogUtils.d(bcObject.getName() + " longitude parse error", e);
            }
        } else if ("address".equals(localName.toLowerCase(Locale.US))) { // tag case varies
            bcObject.setAddress(contentBuilder.toString());
        } else if ("ImageUrl".equals(localName)) {
            bcObject.setImageUrl(contentBuilder.toString());
        } else if ("ZipCode".equals(localName)) {
            bcObject.setZipCode(contentBuilder.toString());
        } else if ("PhoneNumber".equals(localName)) {
            bcObject.setPhoneNumber(contentBuilder.toString());
        } else if ("Hours".equals(localName)) {
            // Adds the hour handler's result, then leaves delegation; because `state` resets
            // first, the switch below does not forward this closing `Hours` tag.
            bcObject.getHours().add(hourHandler.getBCObject());
            state = 0;
        } else if ("HolidayClosure".equals(localName)) {
            bcObject.addHoliday(holidayClosureHandler.getBCObject());
            state = 0;
        } else if ("BranchId".equals(localName) || "BranchID".equals(localName)) {
            // Upper-cased with the US locale so ids compare the same on any device locale, e.g.
            // "main" becomes "MAIN".
            bcObject.setId(contentBuilder.toString().toUpperCase(Locale.US));
        } else if ("ShortName".equals(localName)) {
            bcObject.setShortName(contentBuilder.toString());
        } else if ("Email".equals(localName)) {
            bcObject.setEmail(contentBuilder.toString());
        } else if ("PickupsAllowed".equals(localName)) {
            // Case-insensitive: "TRUE" or "true" allow pickups; anything else, including empty
            // text, sets false.
            boolean isPickupAllowed = contentBuilder.toString().equalsIgnoreCase("true");
            bcObject.setPickupAllowed(isPickupAllowed);
        } else if ("AdditionalInfo".equals(localName)) {
            bcObject.setAdditionalInfo(contentBuilder.toString());
        }

        // Child closing tags reach the nested handler while its subtree is open.
        switch (state) {
            case STATE_HOURS:
                hourHandler.endElement(uri, localName, qName);
                break;
            case STATE_HOLIDAY_CLOSURE:
                holidayClosureHandler.endElement(uri, localName, qName);
                break;
        }

        // Decremented on every closing tag, including `BranchInfo` and `LibraryBranch`, though
        // their openings never raised it.
        level--;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text inside an `Hours` or `HolidayClosure` subtree goes to that nested handler too.
        switch (state) {
            case STATE_HOURS:
                hourHandler.characters(ch, start, length);
                break;
            case STATE_HOLIDAY_CLOSURE:
                holidayClosureHandler.characters(ch, start, length);
                break;
        }
    }

    /**
     * Lets a caller supply the object; a `BranchInfo` opening tag replaces it.
     */
    public void setBCObject(BCBranchInfo bcObject) {
        this.bcObject = bcObject;
    }
}
