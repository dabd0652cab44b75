/*
 * Extends MapTrack with a MapMarker, registered through super.add, which setCurrentPosition moves
 * to the given position.
 */
package pl.talrotro.trackman.utils.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;

import pl.talrotro.trackman.db.model.Position;

public class MapArchiveTrack extends MapTrack {
	private MapMarker marker;
	private boolean selected;

	public MapArchiveTrack(Context context, int color, MapMarker marker) {
		super(context, color, !marker.canRotate());
		this.marker = marker;
		super.add(marker);
	}

	public void setCurrentPosition(Position currentPosition) {
		if (currentPosition == null)
			marker.setPosition(null);
		else
			marker.setPosition(currentPosition);
	}

	public void setSelected(boolean selected) {
		// selected is read only by getBounds.
		this.selected = selected;
	}

	@Override
	public LatLngBounds getBounds() {
		LatLngBounds trackBounds = super.getBounds();
		// While selected, or when the track itself has no bounds, only the marker's bounds are
		// reported.
		if (selected || trackBounds == null) {
			return marker.getBounds();
		}
		return trackBounds;
	}

	public MapMarker getMarker() {
		return marker;
	}
}
