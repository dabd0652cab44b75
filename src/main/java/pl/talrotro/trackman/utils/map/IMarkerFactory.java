/*
 * Builds a MapMarker for a given Device.
 */
package pl.talrotro.trackman.utils.map;

import pl.talrotro.trackman.db.model.Device;

public interface IMarkerFactory {
	MapMarker create(Device device);
}
