/*
 * Holds one named branch holiday closure and turns its raw date strings into a short display
 * label. Dates are appended one at a time, then getFormattedDate parses the first and last with
 * the build flavor's layout, reformats them as month and day, and caches the result. Equality and
 * hashing use only the name.
 */
package com.selsanex.api;

import com.selsanex.BuildConfig;
import com.selsanex.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BCBranchHolidayClosure extends BCObject{

    private static final DateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat dateParserSMPL = new SimpleDateFormat("MMMM d, yyyy");
    private static final DateFormat dateFormatter = new SimpleDateFormat("MMMM dd");

    private String holidayName;
    private List<String> holidayDate;
    private String holidayDateFormatted;

    public String getHolidayName() {
        return holidayName;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public List<String> getHolidayDate() {
        return holidayDate;
    }

    /**
     * Appends rather than replaces, so repeated calls build a list of dates; only its first and
     * last entries reach the formatted label.
     */
    public void setHolidayDate(String holiday) {
        if (holidayDate == null)
            holidayDate = new ArrayList<String>();

        holidayDate.add(holiday);
    }

    public String getFormattedDate() {
        DateFormat parser = dateParser;

        // The "smpl" build uses a different date layout
        if (BuildConfig.FLAVOR.equals("smpl"))
            parser = dateParserSMPL;

        // The label is built once and then cached, so every date must be added before the first
        // call or it never shows.
        if (holidayDateFormatted == null) {
            StringBuilder allDates = new StringBuilder();
            try {
                if (holidayDate.size() > 1) {
                    Date dateStart = parser.parse(holidayDate.get(0));
                    Date dateEnd = parser.parse(holidayDate.get(holidayDate.size() - 1));

                    String startDate = dateFormatter.format( dateStart);
                    String endDate = dateFormatter.format(dateEnd);

                    // The output layout drops the year, so ends that share a month and day show
                    // once; otherwise the label reads start, a dash, then end.
                    if (startDate.equals(endDate)) {
                        allDates.append(startDate);
                    } else {
                        allDates.append(startDate).append(" - ").append(endDate);
                    }


                } else {
                    Date date = parser.parse(holidayDate.get(0));
                    allDates.append( dateFormatter.format(date));
                }
            } catch (Exception e){
               LogUtils.d("holiday closure format error", e);
            }
            holidayDateFormatted = allDates.toString();
        }
        return holidayDateFormatted;
    }

    /**
     * Compares only holidayName, so two closures with the same name but different dates count as
     * equal, for example in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BCBranchHolidayClosure that = (BCBranchHolidayClosure) o;

        if (holidayName != null ? !holidayName.equals(that.holidayName) : that.holidayName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return holidayName != null ? holidayName.hashCode() : 0;
    }
}
