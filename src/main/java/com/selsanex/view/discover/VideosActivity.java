/*
 * Fills the user-content list with videos passed in through the navigation manager, one row per
 * video, whose text is a link to that video's URL.
 */
package com.selsanex.view.discover;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCUserContent;

import java.text.MessageFormat;
import java.util.List;

public class VideosActivity extends UserContentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        textHeader.setCaption(R.string.videos);

        @SuppressWarnings("unchecked")
        List<BCUserContent> videos = (List<BCUserContent>) navigationManager.getSharedObject();
        for (BCUserContent video : videos) {
            // The URL is both link target and link text, so x becomes <a href="x">x</a>.
            String text = MessageFormat.format("<a href=\"{0}\">{0}</a>", video.getVideoContent().getUrl());
            LinearLayout content = (LinearLayout) getUserContentView(video, text);
            TextView contentUser = (TextView) content.findViewById(R.id.content_user);
            TextView contentText = (TextView) content.findViewById(R.id.content_text);
            // Link movement makes the anchors in both text views respond to taps.
            contentUser.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            addUserContetView(content);
        }
    }
}
