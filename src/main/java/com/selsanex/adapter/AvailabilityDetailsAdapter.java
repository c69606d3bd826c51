/*
 * Shows the copies of one title as a list whose first row is a summary header (total copies,
 * available copies, holds) and whose other rows each describe one copy. The constructor indexes
 * the pickup branches from ApplicationManager by id. setItems stores the copies and computes the
 * header counts, and getView then binds either the header or a copy row, shifting positions by
 * one. Copy rows use the branch index for a display name and, with the location from
 * MyLocationManager, a distance in kilometres or miles. Until setItems is called, the list holds
 * only the header, showing zeros.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.api.BCLibraryItem;
import com.selsanex.api.Status;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.MyLocationManager;
import com.selsanex.settings.Constants;
import com.selsanex.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for holding the availability details of a bib, with a header row
 */
public class AvailabilityDetailsAdapter extends BaseAdapter {

    /**
     * Copies shown below the header; row position p maps to items.get(p - 1). setItems replaces
     * this reference with the caller's list instead of copying it.
     */
    private List<BCLibraryItem> items = new ArrayList<BCLibraryItem>();
    /**
     * Pickup branches keyed by the id exactly as getId returns it. The map is filled once in the
     * constructor, so branches added later are not seen by this adapter.
     */
    private Map<String, BCBranchInfo> branches = new HashMap<String, BCBranchInfo>();
    private MyLocationManager locationManager;
    private Context context;
    /**
     * Header counts, recomputed only by setItems; they stay zero until then.
     */
    private int totalCopiesCount;
    private int availableCount;
    private int holdsCount;
    /**
     * Always one decimal, with the integer part optional: 12.345 becomes "12.3" and 0.4 becomes
     * ".4".
     */
    private DecimalFormat numberFormatter = new DecimalFormat("#####.0");

    public AvailabilityDetailsAdapter(Context context, MyLocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;

        for (BCBranchInfo branch : ApplicationManager.getInstance().getPickupBranches()) {
            branches.put(branch.getId(), branch);
        }
    }

    /**
     * Never zero: with no copies the list still shows the header row.
     */
    @Override
    public int getCount() {
        return items.size() + 1; //+1 for the header
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a BCLibraryItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the header and type 1 a copy row. Keeping them distinct means a recycled view only
     * goes to a row with the same layout, so the holder fields used in getView are the ones that
     * were found for it.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * A null list is ignored and keeps the previous copies and counts. The holds count comes from
     * the first copy alone, so every copy is expected to carry the same title-level count. For
     * example, three copies, two of them considered available, with the first reporting 5 holds,
     * give a header of 3, 2, 5. Observers are not notified here.
     */
    public void setItems(List<BCLibraryItem> myItems) {
        if (myItems != null) {
            items = myItems;
            totalCopiesCount = myItems.size();
            availableCount = 0;

            if (myItems.size() != 0)
                holdsCount = myItems.get(0).getHoldsCount();
            else
                holdsCount = 0;

            for (BCLibraryItem libraryItem : myItems) {
                if (libraryItem.getStatus().isConsideredAvailable()) {
                    availableCount++;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A view is inflated only when none is offered for recycling; its holder then gets only
        // the fields of the layout just inflated.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();

            if (position != 0) {
                view = li.inflate(R.layout.availability_details_item, parent, false);

                assert view != null;
                holder.branchName = (TextView) view.findViewById(R.id.library_item_branch);
                holder.collection = (TextView) view.findViewById(R.id.library_item_collection);
                holder.callNumber = (TextView) view.findViewById(R.id.library_item_call_number);
                holder.status = (TextView) view.findViewById(R.id.library_item_status);
                holder.branchDistance = (TextView) view
                        .findViewById(R.id.library_item_branch_distance);
            } else {
                view = li.inflate(R.layout.availability_details_header_item, parent, false);

                assert view != null;
                holder.totalCopies = (TextView) view.findViewById(R.id.total_copies_count);
                holder.available = (TextView) view.findViewById(R.id.available_count);
                holder.holds = (TextView) view.findViewById(R.id.holds_count);
            }

            view.setTag(holder);
        }

        // For a recycled view, this reads back the holder that was stored with setTag when the
        // view was created.
        holder = (ViewHolder) view.getTag();

        if (position != 0) {
            BCLibraryItem item = items.get(position - 1); //-1 for the header
            updateAvailabilityView(item, holder);
        } else {
            updateAvailabilityHeaderView(holder);
        }
        return view;
    }

    private void updateAvailabilityHeaderView(ViewHolder holder) {
        holder.totalCopies.setText("" + totalCopiesCount);
        holder.available.setText("" + availableCount);
        holder.holds.setText("" + holdsCount);
    }

    private void updateAvailabilityView(BCLibraryItem item, ViewHolder holder) {
        holder.branchName.setText(item.getBranchName());
        // Uppercasing with Locale.US keeps the result independent of the device locale (for
        // example, the Turkish dotless i). The lookup succeeds only when the stored branch id
        // equals this uppercased form; otherwise the item's own branch name set above stays.
        String branchId = item.getBranchId().toUpperCase(Locale.US);
        if (branches.containsKey(branchId)) {

            BCBranchInfo inf = branches.get(branchId);

            // Prefers the branch's short name and falls back to the full name when the short name
            // is null or empty.
            if (StringUtils.isNullOrEmpty(inf.getShortName()))
                holder.branchName.setText(inf.getName());
            else
                holder.branchName.setText(inf.getShortName());

            // The location may be null when none is known. A branch whose latitude and longitude
            // are both 0.0 is treated as having no position.
            Location location = locationManager.getLocation();

            // distance is shown only when both the user and the branch have a position
            if (location != null && (inf.getLatitude() != 0.0 || inf.getLongitude() != 0.0)) {
                float distance = inf.getDistanceTo(location);
                String msg = "";
                if (Constants.USES_METRIC) {
                    msg = context.getString(R.string.km);
                } else {
                    msg = context.getString(R.string.mi);
                }

                // The unit string is used as a MessageFormat pattern, with its {0} receiving the
                // formatted distance; a distance of 12.345 is passed as "12.3".
                msg = MessageFormat.format(msg, numberFormatter.format(distance));
                holder.branchDistance.setText(msg);
            } else {
                // The distance is cleared in every other case, because the view may be recycled
                // from a row that showed one.
                holder.branchDistance.setText("");
            }
        } else {
            holder.branchDistance.setText("");
        }

        holder.collection.setText(item.getCollection());
        holder.callNumber.setText(item.getCallNumber());

        Status status = item.getStatus();

        // getResId gives the label resource, or -1 for no label. Only AVAILABLE is overridden
        // below; every other status keeps its own label.
        int textId = status.getResId();

        switch (status) {
            case AVAILABLE: //<-- if availability status is "AVAILABLE", make the status text say "Available to borrow" instead
                if ("nypl".equals(BuildConfig.FLAVOR)) { //...but only for NYPL
                    textId = R.string.available_to_borrow;
                } else {
                    textId = R.string.available;
                }
                break;
        }

        // -1 marks "no label", so the text is emptied instead of being passed to setText as a
        // resource id.
        if (textId != -1) {
            holder.status.setText(textId);
        } else {
            holder.status.setText("");
        }

        int color = status.getColor();

        // ON_HOLD text takes the dark_yellow resource colour instead of the status's own colour.
        if (status == Status.ON_HOLD) {
            color = context.getResources().getColor(R.color.dark_yellow);
        }

        holder.status.setTextColor(color);
    }

    /**
     * Holds either the five copy-row fields or the three header fields, depending on which layout
     * created it; the others stay null.
     */
    private static class ViewHolder {
        private TextView branchName;
        private TextView collection;
        private TextView callNumber;
        private TextView status;
        private TextView branchDistance;
        private TextView totalCopies;
        private TextView available;
        private TextView holds;
    }

}
