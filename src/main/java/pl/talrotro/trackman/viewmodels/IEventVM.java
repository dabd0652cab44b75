/*
 * Describes one event for display: its icon, time text and font size, extra info, position, and a
 * settable selected flag.
 */
package pl.talrotro.trackman.viewmodels;

import android.graphics.drawable.Drawable;

import pl.talrotro.trackman.db.model.Position;

public interface IEventVM {
    Drawable getIcon();

    String getTime();

    float getTimeFontSize();

    String getAdditionalInfo();

    Position getPosition();

    boolean isSelected();

    void setSelected(boolean selected);
}
