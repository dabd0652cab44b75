package pl.talrotro.androidcommons.adapters;

import android.graphics.drawable.Drawable;

/**
 * A drawable with the id it stands for, e.g. a colour value or an icon id.
 */
public class IdentifiableDrawable {
    private final long id;
    private final Drawable drawable;

    public IdentifiableDrawable(long id, Drawable drawable) {
        this.id = id;
        this.drawable = drawable;
    }

    public long getId() {
        return id;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
