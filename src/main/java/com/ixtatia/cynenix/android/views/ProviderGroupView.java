/*
 * Shows one icon for each known provider id in a FlowLayout, and opens a link when a provider has
 * one. A static map from id to a pair of resource ids, an icon drawable and a link string, drives
 * setProviderIds. That method clears the row and adds an ImageView for each id found in the map.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Display a row of provider icons.
 */
public class ProviderGroupView extends FlowLayout {
    /**
     * Public and mutable, shared by all instances. Lookups use the exact, case-sensitive id.
     */
    public static final Map<String, Resource> id2res;
    static {
        id2res = new HashMap<String, Resource>();
        // View.NO_ID as the url marks a provider without a link.
        id2res.put("metropolradruhr", new Resource(2131231145, View.NO_ID));
        id2res.put("car2go", new Resource(2131231406, 2131820553));
        id2res.put("db", new Resource(2131231412, 2131820557));
        id2res.put("hvv", new Resource(2131231417, 2131820558));
        id2res.put("mvv", new Resource(2131231150, 2131820559));
        id2res.put("mytaxi", new Resource(2131231419, 2131820554));
        id2res.put("nextbike", new Resource(2131231420, 2131820555));
        id2res.put("vbb", new Resource(2131231154, 2131820560));
        id2res.put("vgn", new Resource(2131231155, 2131820561));
        id2res.put("vrr", new Resource(2131231156, 2131820562));
        id2res.put("vvs", new Resource(2131231427, 2131820563));
        id2res.put("norisbike", new Resource(2131231158, 2131820556));
    }

    public ProviderGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProviderGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderGroupView(Context context) {
        super(context);
    }


    /**
     * Set a list of provider ids to be displayed
     *
     * @param providerIds A list of provider ids
     */
    public void setProviderIds(Set<String> providerIds) {
        this.removeAllViews();

        // Icons appear in the iteration order of the Set passed in.
        for (String providerId : providerIds) {

            ImageView image = new ImageView(getContext());

            // Ids that are not in the map are skipped without any error.
            if (!id2res.containsKey(providerId)) {
                continue;
            }

            image.setImageResource(id2res.get(providerId).icon);
            // Providers without a link get no click action
            if (id2res.get(providerId).url != View.NO_ID) {
                // The click resolves the url string resource and opens it with ACTION_VIEW.
                // startActivity throws if no app can handle the link.
                image.setOnClickListener(v -> {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(id2res.get(providerId).url)));
                    getContext().startActivity(i);
                });
            }

            addView(image);
        }

        invalidate();
    }

    /**
     * Immutable pair of resource ids: icon is a drawable and url is a string holding the link, or
     * View.NO_ID when there is none.
     */
    static public class Resource {
        public final int icon;
        public final int url;
        public Resource(int icon, int url) {
            this.icon = icon;
            this.url = url;
        }
    }
}
