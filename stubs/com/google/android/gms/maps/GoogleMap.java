// Stand-in for Google Maps' GoogleMap: keeps the markers and the camera that the app sets and
// writes them into its fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;

    /**
     * Returns nothing in this stub, unlike Google Maps, where addMarker returns the Marker it
     * places.
     */
    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    void show() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            text.append(marker.getTitle()).append(" - ").append(marker.getSnippet())
                    .append(" ").append(marker.getPosition()).append('\n');
        }
        if (camera != null) {
            text.append("camera ").append(camera.target).append(" zoom ").append(camera.zoom);
        }
        view.setText(text.toString());
    }
}
