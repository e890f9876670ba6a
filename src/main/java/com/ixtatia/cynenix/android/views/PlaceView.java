/*
 * Shows a place as a title, an optional subtitle, and a progress indicator until a place is set.
 * init inflates the layout, keeps the three child views and fills in placeholder text when shown
 * in the layout editor. The two addPlace overloads take different place models but follow the same
 * steps: choose the subtitle, choose the title, then hide the progress view.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.hardware.LocationHelper;
import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.PlaceType;
import com.google.common.base.Strings;

public class PlaceView extends LinearLayout {

    private TextView textTitle;
    private TextView textSubtitle;
    private View viewProgress;

    public PlaceView(Context context) {
        super(context);
        init(context);
    }

    public PlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating into this view attaches the layout, so the lookups below can be done on the
        // returned view.
        final View initialView = inflate(context, 2131493185, this);

        textTitle = (TextView) initialView.findViewById(R.id.text_title);
        textSubtitle = (TextView) initialView.findViewById(R.id.text_subtitle);
        viewProgress = initialView.findViewById(R.id.view_progress);

        if(isInEditMode()) {
            textTitle.setText("Sievekingsallee");
            textSubtitle.setText("Hamburg");
        }
    }

    public void addPlace(PlaceMobilityPointAndTripSearch place) {
        LocationHelper.getInstance().getCurrentUserPlace();
        String name = place.getPlaceTitle();
        // Both name and subtitle hold the title text. subtitle is used in the comparison below and
        // as the title when the place is not a station.
        String subtitle = place.getPlaceTitle();
        String secondaryText = place.getPlaceSubtitle();
        PlaceType type = place.type;

        // The secondary line shows only when it is non-empty and differs from the title. For
        // example, a title and secondary text that are both "Main St" hide the line.
        if (!TextUtils.isEmpty(secondaryText) && !secondaryText.equals(subtitle)) {
            textSubtitle.setText(secondaryText);
            textSubtitle.setVisibility(View.VISIBLE);
        } else {
            textSubtitle.setVisibility(View.GONE);
        }

        // For stations, only the text before the first comma is kept, so "Central, Platform 3"
        // shows "Central". A name without a comma shows whole.
        if (PlaceType.STATION == type && name != null) {
            String[] nameArray = name.split(",");
            if (nameArray.length > 1) {
                textTitle.setText(nameArray[0]);
            } else {
                textTitle.setText(nameArray[0]);
            }
        } else {
            textTitle.setText(subtitle);
            textTitle.setVisibility(View.VISIBLE);
        }

        // Hidden last, after both text views are filled.
        viewProgress.setVisibility(View.GONE);
    }

    public void addPlace(PlaceSearch place) {
        String name = place.getPlaceTitle();
        // The first type string is compared with the lowercased STATION constant. An empty types
        // list throws here.
        String type = place.types.get(0);

        // This overload shows any non-empty subtitle, even one equal to the title.
        if (!Strings.isNullOrEmpty(place.getPlaceSubtitle())) {
            textSubtitle.setText(place.getPlaceSubtitle());
            textSubtitle.setVisibility(View.VISIBLE);
        } else {
            textSubtitle.setVisibility(View.GONE);
        }

        // A station title is cut at the first comma, the same way as in the other overload.
        if (PlaceType.STATION.toString().toLowerCase().equals(type) && name != null) {
            String[] nameArray = name.split(",");
            textTitle.setText(nameArray[0]);
        } else {
            textTitle.setText(place.getPlaceTitle());
        }

        viewProgress.setVisibility(View.GONE);
    }
}
