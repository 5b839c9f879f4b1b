// Stand-in for the Mapbox maps SDK (a native GL renderer the JVM host can't load): a marker's tooltip.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tooltip above a marker: a TextView with the marker's title and snippet, one per line. It
 * sits in the MapView while shown.
 */
public class InfoWindow {

    private final Marker marker;
    private final TextView view;

    InfoWindow(Marker marker, Context context) {
        this.marker = marker;
        this.view = new TextView(context);
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the marker's current title and snippet.
     */
    public void update() {
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(marker.getTitle())) {
            lines.add(marker.getTitle());
        }
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            lines.add(marker.getSnippet());
        }
        view.setText(TextUtils.join("\n", lines));
    }
}
