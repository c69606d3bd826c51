/*
 * Shows a list of user contributions, each row inflated from an item layout with the author's name
 * in bold, a star rating and HTML-rendered text, then appended to a vertical list. Subclasses read
 * their data in their own onCreate after this one has set up the header, inflater and list. They
 * then either call addUserContent, or build a row with getUserContentView, adjust it, and pass it
 * to addUserContetView.
 */
package com.selsanex.view.discover;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.widget.TextHeader;

import java.text.MessageFormat;

public class UserContentsActivity extends DefaultMenuActivity {

    protected TextHeader textHeader;
    private LinearLayout contentsList;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textHeader = new TextHeader(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returns the list from the layout set in setView, so this lookup needs that layout to be
        // in place by this point.
        contentsList = (LinearLayout) findViewById(R.id.contents_list);
    }

    public void addUserContent(BCUserContent userContent, String text) {
        contentsList.addView(getUserContentView(userContent, text));
    }
    
    @Override
    protected void setView() {
        setContentView(R.layout.user_contents);
    }
    
    protected void addUserContetView(View userContentView) {
        contentsList.addView(userContentView);
    }

    @SuppressWarnings("deprecation")
    protected View getUserContentView(BCUserContent userContent, String comment) {
        // Inflated with no parent, so the row stays detached until it is added to contentsList.
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.content_item2, null);

        TextView contentUser = (TextView) contentView.findViewById(R.id.content_user);

        String userValue =
                MessageFormat.format("<b>{0} {1}:</b>",
                                     getString(R.string.by),
                                     userContent.getUser().getDisplayName());

        contentUser.setText(Html.fromHtml(userValue));

        RatingBar ratingUser = (RatingBar) contentView.findViewById(R.id.user_rating);
        // Halves the rating for the bar, so a rating of 7 shows as 3.5 stars.
        ratingUser.setRating(userContent.getRating() / 2.0F);
        TextView contentText = (TextView) contentView.findViewById(R.id.content_text);
        comment = MessageFormat.format("{0}", comment);
        contentText.setText(Html.fromHtml(comment));

        return contentView;
    }
    
    @Override
    public String getPageName() {
        return "";
    }
}
