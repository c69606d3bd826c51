/*
 * Represents one physical copy at a branch, with its collection, call number, status and hold
 * count, plus two comparators for ordering copies. One sorts by the branch's distance from a
 * location using a branch-id map; the other sorts by branch name.
 */
package com.selsanex.api;

import android.location.Location;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public class BCLibraryItem extends BCObject {

    private String branchId;
    private String branchName;
    private String collection;
    private String callNumber;
    private Status status;
    private int holdsCount;

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public int getHoldsCount() {
        return holdsCount;
    }

    public void setHoldsCount(int holdsCount) {
        this.holdsCount = holdsCount;
    }

    public static class BranchDistanceComparator implements Comparator<BCLibraryItem> {

        private Location location;
        private Map<String,BCBranchInfo> branchesMap;

        public BranchDistanceComparator(Location location, Map<String, BCBranchInfo> branchesMap) {
            this.location = location;
            this.branchesMap = branchesMap;
        }

        @Override
        public int compare(BCLibraryItem s1, BCLibraryItem s2) {
            // Copies whose branch is missing from the map, or whose branch has latitude and
            // longitude both 0, keep Float.MIN_VALUE, the smallest positive float, and so sort
            // ahead of any branch farther away than that.
            float d1 = Float.MIN_VALUE;
            float d2 = Float.MIN_VALUE;
            // Distances are whatever BCBranchInfo.getDistanceTo returns for the comparator's
            // location.
            if ( branchesMap.containsKey(s1.getBranchId())){
                BCBranchInfo branch = branchesMap.get(s1.getBranchId());
                if ( branch.getLatitude() != 0 || branch.getLongitude() !=0 )
                    d1 = branch.getDistanceTo(location);
            }

            if ( branchesMap.containsKey(s2.getBranchId())){
                BCBranchInfo branch = branchesMap.get(s2.getBranchId());
                if ( branch.getLatitude() != 0 || branch.getLongitude() !=0 )
                    d2 = branch.getDistanceTo(location);
            }

            // Float.compare orders ascending, nearest first.
            return Float.compare(d1, d2);
        }
    }

    public static class BranchNameComparator implements Comparator<BCLibraryItem>, Serializable {

        @Override
        public int compare(BCLibraryItem s1, BCLibraryItem s2) {
            // Plain case-sensitive String order; a null branch name on either copy throws
            // NullPointerException.
            return s1.getBranchName().compareTo(s2.getBranchName());
        }
    }
}
