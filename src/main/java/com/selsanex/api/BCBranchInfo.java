/*
 * Holds one library branch as read from the service: contact data, coordinates, opening hours and
 * holiday closures. The coordinates feed getDistanceTo, which turns the platform's metre result
 * into kilometres or miles. The two comparators sort branches by name, or by distance from one
 * fixed location. The hours and closure lists start empty and are handed out live, so callers add
 * to them in place.
 */
package com.selsanex.api;

import android.location.Location;

import com.selsanex.settings.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BCBranchInfo extends BCObject {

    private String id;
    private String name;
    private String shortName;
    /**
     * Degrees, read by getDistanceTo and by the E6 getters.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String zipCode;
    private String phoneNumber;
    private String email;
    private String imageUrl;
    private String additionalInfo;
    private boolean pickupAllowed;
    /**
     * Created empty so the getter never returns null; it hands back this same list for callers to
     * fill.
     */
    private List<BCBranchHour> hours = new ArrayList<BCBranchHour>();
    private List<BCBranchHolidayClosure> holidayClosures = new ArrayList<BCBranchHolidayClosure>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public boolean isPickupAllowed() {
        return pickupAllowed;
    }

    public void setPickupAllowed(boolean pickupAllowed) {
        this.pickupAllowed = pickupAllowed;
    }

    public List<BCBranchHour> getHours() {
        return hours;
    }

    public List<BCBranchHolidayClosure> getHolidayClosures() {
        return holidayClosures;
    }

    /** Adds a closure unless one of the same name is already there */
    public void addHoliday(BCBranchHolidayClosure holidayClosure) {
        // Duplicates are judged by BCBranchHolidayClosure's equals, through List.contains, which
        // walks the whole list.
        if (!holidayClosures.contains(holidayClosure)) {
            holidayClosures.add(holidayClosure);
        }
    }

    public int getLatitudeE6() {
        return toE6(latitude);
    }

    public int getLongitudeE6() {
        return toE6(longitude);
    }

    /**
     * @return the distance from the given location to this branch, in kilometres or
     * miles as Constants.USES_METRIC says.
     */
    public float getDistanceTo(Location location) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        // distanceBetween writes metres into results[0], so 5000 m gives 5.0 km, or 5000 /
        // 1609.344 ≈ 3.107 miles.
        return Constants.USES_METRIC ? results[0] / 1000f : results[0] / 1609.344f;
    }

    /**
     * Scales degrees to millionths and truncates toward zero, so 52.3702157 becomes 52370215 and
     * -4.8951679 becomes -4895167.
     */
    public static int toE6(double degrees) {
        return (int) (degrees * 1E6);
    }

    /**
     * Orders by String.compareTo, so case matters ('Z' sorts before 'a') and both names must be
     * non-null.
     */
    public static class NameComparator implements Comparator<BCBranchInfo> {

        @Override
        public int compare(BCBranchInfo b1, BCBranchInfo b2) {
            return b1.getName().compareTo(b2.getName());
        }
    }

    /**
     * Orders nearest first, and each comparison recomputes both distances from the one location
     * given at construction.
     */
    public static class DistanceComparator implements Comparator<BCBranchInfo> {

        /**
         * Must be non-null, because getDistanceTo reads its latitude and longitude.
         */
        private Location location;

        public DistanceComparator(Location location) {
            this.location = location;
        }

        @Override
        public int compare(BCBranchInfo b1, BCBranchInfo b2) {
            return Float.compare(b1.getDistanceTo(location), b2.getDistanceTo(location));
        }
    }
}
