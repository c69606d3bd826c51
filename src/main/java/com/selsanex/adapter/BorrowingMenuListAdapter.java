/*
 * Shows a borrowing menu as rows built from pairs of resource ids, with a count, a fines amount or
 * a next due date beside some rows. setMenuTexts supplies the rows and must be called before the
 * list asks for its count. setBorrowingData, setFines and setNextDueDate supply the values, which
 * getView places by row position and by each row's badge drawable id.
 */
package com.selsanex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsanex.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BorrowingMenuListAdapter extends BaseAdapter {
    /**
     * Each entry is {string resource id for the label, drawable resource id for the badge or -1
     * for none}.
     */
    private int[][] menuItems;
    /**
     * Counts parallel to menuItems by position; a negative value shows no count.
     */
    public int[] borrowingData;
    private Date nextDueDate;
    private Context context;
    /**
     * -1 means the fines are unknown and leaves the fines badge empty.
     */
    private double fines = -1d;

    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM dd");
    /**
     * For example, 3.5 shows as "$3.50" and 0 as "$0.00".
     */
    private DecimalFormat currencyFormatter = new DecimalFormat("##0.00");

    public BorrowingMenuListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return menuItems.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMenuTexts(int[][] menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Copies the array, so later changes to the caller's array are not seen; data must be
     * non-null.
     */
    public void setBorrowingData(int[] data) {
        borrowingData = new int[data.length];
        System.arraycopy(data, 0, borrowingData, 0, data.length);
    }

    public void setFines(double fines) {
        this.fines = fines;
    }

    public double getFines() {
        return fines;
    }

    public void setNextDueDate(Date nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        View view = converView;

        if (view == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.borrowing_menu_item, parent, false);
        }

        // The background follows the row's place in the menu: a one-row menu uses the single
        // shape, while three rows give top, middle and bottom.
        if (menuItems.length == 1) {
            view.setBackgroundResource(R.drawable.menu_button_single);
        } else if (position == 0) {
            view.setBackgroundResource(R.drawable.menu_button_top);
        } else if (position == menuItems.length - 1) {
            view.setBackgroundResource(R.drawable.menu_button_bottom);
        } else {
            view.setBackgroundResource(R.drawable.menu_button);
        }

        assert view != null;
        TextView itemText = (TextView) view.findViewById(R.id.borrowing_menu_item_text);
        itemText.setText(menuItems[position][0]);

        TextView quantityText = (TextView) view.findViewById(R.id.borrowing_menu_item_quantity);
        // -1 hides the badge but keeps its space, since INVISIBLE still takes up layout.
        if (menuItems[position][1] == -1) {
            quantityText.setVisibility(View.INVISIBLE);
        } else {
            quantityText.setVisibility(View.VISIBLE);
            quantityText.setBackgroundResource(menuItems[position][1]);
        }

        TextView nextDueText = (TextView) view.findViewById(R.id.borrowing_menu_item_info);
        // The next due date appears only on the row whose badge is img_borrowing_nextdue, and only
        // once a date is set.
        if (menuItems[position][1] == R.drawable.img_borrowing_nextdue && nextDueDate != null) {
            nextDueText.setText(context.getString(R.string.on) + " " + dateFormatter.format(nextDueDate));
            nextDueText.setVisibility(View.VISIBLE);
        } else {
            nextDueText.setVisibility(View.INVISIBLE);
        }

        // The fines row is recognised by its badge drawable, not by its position.
        if (menuItems[position][1] == R.drawable.img_borrowing_fines) {
            quantityText.setTextColor(Color.RED);
            quantityText.setTextSize(10.5f);
            quantityText.setTypeface(Typeface.DEFAULT_BOLD);

            if (fines >= 0) {
                quantityText.setText("$" + currencyFormatter.format(fines));
            } else {
                quantityText.setText("");
            }
        } else {
            // plain style, as the row's info label has it (the view may have been the fines row's)
            quantityText.setTextColor(nextDueText.getTextColors());
            quantityText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextDueText.getTextSize());
            quantityText.setTypeface(Typeface.DEFAULT);

            if (borrowingData != null && borrowingData[position] > -1) {
                quantityText.setText(borrowingData[position] + "");
            } else {
                quantityText.setText("");
            }
        }

        return view;
    }
}
