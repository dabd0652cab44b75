/*
 * Map shape contract: draw returns the drawn handle or null, getBounds returns the covered area or
 * null, and onZoomChanged receives new zoom levels.
 */
package pl.talrotro.trackman.utils.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

public interface IMapObject {

	public Object draw(GoogleMap map);
	public LatLngBounds getBounds();
	public void onZoomChanged(float zoom);


}
