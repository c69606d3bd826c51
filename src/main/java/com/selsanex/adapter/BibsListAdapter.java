/*
 * Lists bibs of one kind (holds, returned items, checked-out items, shelf items or plain bibs),
 * with an optional trailing "more" row. setBibs fills the list and setShowMore adds the extra row.
 * getView inflates a layout chosen by the class of the first bib, and initBibView fills it,
 * finally passing the bib and its holder to BibViewAsyncUpdater. Checks on BuildConfig.FLAVOR and
 * on boolean resources decide which rows of the hold and checked-out layouts appear. startUpdate
 * and stopUpdate control the updater, and taps on a row's action icon are reported to the
 * OnBibActionListener with the row position.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.selsanex.BuildConfig;
import com.selsanex.R;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.BCHold;
import com.selsanex.api.BCReturnedItem;
import com.selsanex.api.BCShelfItem;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.api.HoldStatus;
import com.selsanex.api.Status;
import com.selsanex.async.BibViewAsyncUpdater;
import com.selsanex.listeners.OnBibActionListener;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.utils.StringUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for holding data to be shown in ListView
 *
 * @param <T> bibs data
 */
public class BibsListAdapter<T extends Bib> extends BaseAdapter {

    /**
     * The adapter's own list: setBibs clears and refills it, so later changes to the caller's list
     * are not seen.
     */
    private List<T> bibs = new ArrayList<T>();

    private Context ctx;
    private BibViewAsyncUpdater bibViewAsyncUpdater;
    /**
     * Pattern for every date shown in rows; it formats with the device's default locale.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
    private OnBibActionListener actionListener;

    /**
     * When true, the count is one more than the number of bibs, and the last position is the
     * "more" row.
     */
    private boolean showMore;
    /**
     * When false, initBibView hides the action icon of each row it binds.
     */
    private boolean isActionBtnVisible = true;

    public BibsListAdapter(Context ctx) {
        this.ctx = ctx;
        bibViewAsyncUpdater = new BibViewAsyncUpdater(ctx);
    }

    @Override
    public int getCount() {
        // For example, 20 bibs with showMore give 21 rows, and position 20 is the "more" row.
        int size = bibs.size();
        return showMore ? size + 1 : size;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * myBibs must be non-null, since addAll dereferences it. Observers are not notified here.
     */
    public void setBibs(List<T> myBibs) {
        bibs.clear();
        bibs.addAll(myBibs);
    }

    public void setShowMore(boolean shouldShowMore) {
        showMore = shouldShowMore;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The position equal to bibs.size() is the "more" row (type 1), and all bib rows share type 0,
     * so recycled bib views are reused only for bib rows. That position is counted only while
     * showMore is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == bibs.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setOnBibActionListener(OnBibActionListener onActionListener) {
        this.actionListener = onActionListener;
    }

    //regulate the visibility of the action button
    public void setActionButtonVisibility(boolean isVisible) {
        isActionBtnVisible = isVisible;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // The layout is picked from the class of bibs.get(0), not from the bib at this position,
        // so one adapter must hold bibs of a single class: a recycled view only has holder fields
        // for its own layout. The instanceof tests run in order, and the first match wins.
        if (view == null) {
            LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (position == bibs.size()) {
                // The "more" row gets no holder tag; it is never bound, because binding below only
                // happens for positions below bibs.size().
                view = li.inflate(R.layout.more_bib_item, parent, false);
            } else {
                ViewHolder holder = new ViewHolder();
                Bib bib = bibs.get(0);
                if (bib instanceof BCHold) {
                    view = li.inflate(R.layout.hold_item, parent, false);
                    assert view != null;
                    holder.pickupAt = (TextView) view.findViewById(R.id.pickup_at);
                    holder.queuePosition = (TextView) view.findViewById(R.id.queue_position);
                    holder.holdPlaced = (TextView) view.findViewById(R.id.hold_placed);
                    holder.holdExpires = (TextView) view.findViewById(R.id.hold_expires);
                    holder.pickupBy = (TextView) view.findViewById(R.id.pickup_by);
                    holder.queueRow = (TableRow) view.findViewById(R.id.queue_row);
                    holder.placedRow = (TableRow) view.findViewById(R.id.placed_row);
                    holder.expireRow = (TableRow) view.findViewById(R.id.expires_row);
                    holder.pickupByRow = (TableRow) view.findViewById(R.id.pickup_by_row);
                    holder.holdStatus = (TextView) view.findViewById(R.id.hold_item_status);
                    holder.suspensionRow = (TableRow) view.findViewById(R.id.suspension_row);
                    holder.statusRow = (TableRow) view.findViewById(R.id.status_row);

                } else if (bib instanceof BCReturnedItem) {
                    view = li.inflate(R.layout.returned_item, parent, false);
                    assert view != null;
                    holder.bibRating = (RatingBar) view.findViewById(R.id.bib_rating);
                } else if (bib instanceof BCCheckedOutItem) {
                    view = li.inflate(R.layout.checked_out_item, parent, false);
                    assert view != null;
                    holder.dueDate = (TextView) view.findViewById(R.id.due_date);
                    holder.timesRenewed = (TextView) view.findViewById(R.id.times_renewed);
                    holder.timesRenewedText = (TextView) view.findViewById(R.id.times_renewed_text);
                    holder.barcode = (TextView) view.findViewById(R.id.barcode);
                    holder.action = (ImageView) view.findViewById(R.id.bib_item_action);

                    // These visibility choices are made once, when the view is created, from the
                    // first bib's format, and they stay on the view when it is recycled.
                    Format format = bib.getFormat();

                    boolean isDownloadable = format != null && format.isDownloadable();

                    boolean isEbook = format != null && format.equals(Format.EBOOK);

                    boolean renewDisabled = ApplicationManager.getInstance().getContext().getResources().getBoolean(R.bool.CCL_renew_disabled);

                    // The renewal count is hidden when renewal is disabled by the
                    // CCL_renew_disabled resource, or when the item is downloadable or an ebook.
                    // The action icon is hidden only when renewal is disabled.
                    if (renewDisabled || isDownloadable || isEbook) {
                        holder.timesRenewed.setVisibility(View.GONE);
                        holder.timesRenewedText.setVisibility(View.GONE);
                    }

                    if (renewDisabled) {
                        holder.action.setVisibility(View.GONE);
                    }

                } else if (bib instanceof BCShelfItem) {
                    view = li.inflate(R.layout.shelf_item, parent, false);
                } else {
                    view = li.inflate(R.layout.bib_item, parent, false);
                    assert view != null;
                    holder.status = (TextView) view.findViewById(R.id.bib_item_status);
                }

                // Fields looked up for every bib layout. action is looked up again here, so it
                // ends up null for layouts without that id, which is why the click-listener setup
                // checks it.
                assert view != null;
                holder.image = (ImageView) view.findViewById(R.id.bib_item_image);
                holder.progress = (ProgressBar) view.findViewById(R.id.bib_item_progress_bar);
                holder.title = (TextView) view.findViewById(R.id.bib_item_title);
                holder.details = (TextView) view.findViewById(R.id.bib_item_details);
                holder.action = (ImageView) view.findViewById(R.id.bib_item_action);

                view.setTag(holder);
            }
        }

        // Only bib rows are bound; the "more" row position is skipped.
        if (position < bibs.size()) {
            Bib bib = bibs.get(position);
            final ViewHolder holder = (ViewHolder) view.getTag();
            initBibView(bib, holder, position);
        }

        return view;
    }

    /**
     * Builds the title, the details text and the rows specific to each kind, then hands the row to
     * the async updater. Each optional row's visibility is set in every branch, because the view
     * may have shown another bib before.
     */
    private void initBibView(Bib bib, ViewHolder holder, final int position) {
        if (!isActionBtnVisible) {
            holder.action.setVisibility(View.GONE);
        }

        if (bib.getTitle() != null) {
            holder.title.setText(bib.getTitle());
        }

        // Details lines in order: subtitle, "by" with the first author only, "(format - year)",
        // then the returned date or the date added for those kinds.
        StringBuilder detailsBuilder = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(bib.getSubTitle())) {
            detailsBuilder.append(bib.getSubTitle()).append("\n");
        }

        List<String> authors = bib.getAuthors();

        if (authors != null && authors.size() > 0) {
            String author = MessageFormat.format("{0} {1}\n", ctx.getString(R.string.by), bib.getAuthors().get(0));
            detailsBuilder.append(author);
        }

        if (bib.getFormat() != null) {
            String typeAndDate;

            if (bib.getYear() != 0) {
                // The #### pattern prints the year without a grouping separator; the default
                // number style would put one after the first digit of a four-digit year.
                typeAndDate = MessageFormat.format("({0} - {1,number,####})", bib.getFormat(), bib.getYear());
            } else {
                // A year of 0 means unknown, so only the format is shown.
                typeAndDate = MessageFormat.format("({0})", bib.getFormat());
            }

            detailsBuilder.append(typeAndDate);
        }

        if (bib instanceof BCReturnedItem) {
            BCReturnedItem returnedItem = (BCReturnedItem) bib;

            if (returnedItem.getReturnedDate() != null) {
                String dateReturned = MessageFormat.format("\n{0} {1}", ctx.getString(R.string.date_returned_label), formatter.format(returnedItem.getReturnedDate()));
                detailsBuilder.append(dateReturned);
            }
        }

        if (bib instanceof BCShelfItem) {
            BCShelfItem shelfItem = (BCShelfItem) bib;

            String dateCreated = MessageFormat.format("\n{0} {1}", ctx.getString(R.string.date_added_label), formatter.format(shelfItem.getCreatedDate()));
            detailsBuilder.append(dateCreated);
        }

        holder.details.setText(detailsBuilder.toString());

        if (bib instanceof BCHold) {
            BCHold hold = (BCHold) bib;
            holder.pickupAt.setText(hold.getPickupBranch());
            HoldStatus bibHoldStatus = hold.getStatus();

            // The hold status's text is looked up as a Status code to get the label and colour
            // shown for it.
            Status st = Status.fromCode(bibHoldStatus.toString());
            holder.holdStatus.setText(st.toString());
            holder.holdStatus.setTextColor(st.getColor());

            //show suspension label for suspended holds, except for NYPL and Brooklyn
            if (bibHoldStatus == HoldStatus.SUSPENDED && !"nypl".equals(BuildConfig.FLAVOR) && !"brooklynpl".equals(BuildConfig.FLAVOR)) {
                holder.suspensionRow.setVisibility(View.VISIBLE);
            } else {
                holder.suspensionRow.setVisibility(View.GONE);
            }

            //show status label
            holder.statusRow.setVisibility(st.getResId() != -1 ? View.VISIBLE : View.GONE);

            // Ready holds show only a pickup-by date; the queue, placed and expiry rows are
            // hidden.
            if (bibHoldStatus == HoldStatus.READY_FOR_PICKUP) {
                holder.queueRow.setVisibility(View.GONE);
                holder.placedRow.setVisibility(View.GONE);
                holder.expireRow.setVisibility(View.GONE);

                Date pickupByDate;
                // The pickup-by date falls back to the expiry date. It is shown only when the
                // show_pickup_by resource is true and one of the dates exists.
                if (hold.getPickupByDate() != null) {
                    pickupByDate = hold.getPickupByDate();
                } else {
                    pickupByDate = hold.getExpiryDate();
                }

                boolean showPickupBy = ctx.getResources().getBoolean(R.bool.show_pickup_by);
                if (showPickupBy && pickupByDate != null) {
                    holder.pickupByRow.setVisibility(View.VISIBLE);
                    holder.pickupBy.setText(formatter.format(pickupByDate));
                } else {
                    holder.pickupByRow.setVisibility(View.GONE);
                }
            } else {
                holder.pickupByRow.setVisibility(View.GONE); //make sure pickup date is not shown
                // A queue position of -1 means none is known, and the row is hidden.
                if (hold.getHoldPosition() != -1) {
                    holder.queueRow.setVisibility(View.VISIBLE);
                    holder.queuePosition.setText(Integer.toString(hold.getHoldPosition()));
                } else {
                    holder.queueRow.setVisibility(View.GONE);
                }

                // The placed row is hidden for the "nypl" flavour; the expiry row below is hidden
                // for both "nypl" and "yprl".
                if (!"nypl".equals(BuildConfig.FLAVOR)) {
                    if (hold.getPlacedDate() != null) {
                        holder.placedRow.setVisibility(View.VISIBLE);
                        holder.holdPlaced.setText(formatter.format(hold.getPlacedDate()));
                    } else {
                        holder.placedRow.setVisibility(View.GONE);
                    }
                } else {
                    holder.placedRow.setVisibility(View.GONE);
                }

                if (!"nypl".equals(BuildConfig.FLAVOR) && !"yprl".equals(BuildConfig.FLAVOR)) {
                    if (hold.getExpiryDate() != null) {
                        holder.expireRow.setVisibility(View.VISIBLE);
                        holder.holdExpires.setText(formatter.format(hold.getExpiryDate()));
                    } else {
                        holder.expireRow.setVisibility(View.GONE);
                    }
                } else {
                    holder.expireRow.setVisibility(View.GONE);
                }
            }
        }

        if (bib instanceof BCCheckedOutItem) {
            BCCheckedOutItem checkedOutItem = (BCCheckedOutItem) bib;
            holder.dueDate.setText(formatter.format(checkedOutItem.getDueDate()));

            // The "ccl" flavour hides the renewal count; its text is still set below.
            if ("ccl".equals(BuildConfig.FLAVOR)) { //don't show the times renewed label
                holder.timesRenewed.setVisibility(View.GONE);
                holder.timesRenewedText.setVisibility(View.GONE);
            }

            holder.timesRenewed.setText(checkedOutItem.getTimesRenewed() + "");

            // A null barcode clears the field, so a recycled view shows no earlier barcode.
            if (checkedOutItem.getBarcode() != null) {
                holder.barcode.setText(checkedOutItem.getBarcode());
            } else {
                holder.barcode.setText("");
            }
        }

        // The image view is tagged with the bib's id before the asynchronous update is requested
        // for this row.
        holder.image.setTag(bib.getBcId());


        if (holder.action != null) {
            // A new listener on each bind captures this row's position, so a recycled view reports
            // the position it shows now. actionListener is read at click time, so it may be set
            // after rows are bound.
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.OnBibAction(position);
                    }
                }
            });
        }

        bibViewAsyncUpdater.updateBibView(bib, holder);
    }

    /**
     * Stops the asynchronous row updater; startUpdate starts it again.
     */
    public void stopUpdate() {
        bibViewAsyncUpdater.stop();
    }

    public void startUpdate(boolean forceReloadImages) {
        // useCache is the opposite of forceReloadImages: startUpdate(true) sets it to false before
        // starting.
        bibViewAsyncUpdater.useCache = !forceReloadImages;
        bibViewAsyncUpdater.start();
    }

    /**
     * Passed to BibViewAsyncUpdater.updateBibView. Each layout fills only its own fields, and the
     * rest stay null.
     */
    public static class ViewHolder {
        public ImageView image;
        public ProgressBar progress;
        public TextView title;
        public TextView details;

        public ImageView action;
        public TextView dueDate;
        public TextView timesRenewed;
        public TextView timesRenewedText;
        public TextView barcode;

        public TextView pickupAt;
        public TextView queuePosition;
        public TextView holdPlaced;
        public TextView holdExpires;
        public TextView pickupBy;
        public TextView holdStatus;
        public TextView status;
        public RatingBar bibRating;

        public TableRow queueRow;
        public TableRow placedRow;
        public TableRow expireRow;
        public TableRow pickupByRow;
        public TableRow suspensionRow;
        public TableRow statusRow;
    }
}
