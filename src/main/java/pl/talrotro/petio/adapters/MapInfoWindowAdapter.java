/*
 * Supplies custom contents for Google Maps marker info windows. getInfoWindow returns null, so the
 * map keeps its default frame. getInfoContents fills an inflated layout with the marker's title
 * and, when present, its snippet.
 */
package pl.talrotro.petio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import pl.talrotro.petio.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final LayoutInflater inflater;

    public MapInfoWindowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map use its default frame and then ask getInfoContents for the
        // inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // With no title there are no custom contents, and returning null lets the map show its
        // default contents.
        if(TextUtils.isEmpty(marker.getTitle()))
            return null;

        View view = inflater.inflate(R.layout.custom_info_window, null);
        TextView markerTitle = (TextView)view.findViewById(R.id.marker_title);

        markerTitle.setText(marker.getTitle());

        TextView markerSnippet = (TextView)view.findViewById(R.id.marker_snippet);

        // An empty snippet hides its view entirely so it takes no space below the title.
        if(marker.getSnippet() == null || marker.getSnippet().isEmpty()) {
            markerSnippet.setVisibility(View.GONE);
        } else {
            markerSnippet.setText(marker.getSnippet());
        }
        return view;
    }
}
