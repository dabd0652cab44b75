/*
 * Collects everything the app draws or shows by id: device icons and their map markers, device
 * models, track colours, direction-specific track point markers and error messages. The static
 * load method builds an instance by setting the default icon first and then running the private
 * Loader, which fills the maps and lists from the database, from app resources and from computed
 * values. Getters then serve this shared state and lazily create and cache BitmapDescriptor
 * markers. DeviceIconInfo turns each icon bitmap into a list drawable plus a map icon.
 * Non-rotatable icons are pasted into an empty marker image.
 */
package pl.talrotro.trackman.configuration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.talrotro.androidcommons.adapters.IdentifiableDrawable;
import pl.talrotro.androidcommons.drawables.ColorStateDrawable;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.IDbContext;
import pl.talrotro.trackman.db.model.DeviceIcon;
import pl.talrotro.trackman.db.model.DeviceModel;
import pl.talrotro.trackman.db.model.LocalizedString;
import pl.talrotro.trackman.sync.dtos.ErrorDto;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;

/**
 * Holds application resources: Strings, Drawables, Bitmaps etc.
 */
public class Resources {
    /**
     * Keyed by model id in a TreeMap, so getDeviceModels lists models in ascending id order.
     */
    private Map<Long, DeviceModelVM> deviceModels = new TreeMap<>();
    /**
     * Holds only icons whose image at the current display scale was not null (see putDeviceIcon),
     * so a missing id here means "use the default".
     */
    private Map<Long, DeviceIconInfo> deviceIcons = new TreeMap<>();
    /**
     * Must be set before getDefaultIcon, canRotate or getDefaultMarker run, since they dereference
     * it; load sets it first.
     */
    private DeviceIconInfo defaultIcon;
    private BitmapDescriptor defaultMarkerDescriptor;
    private int notificationIconId;
    /**
     * Filled by loadTrackColors with 64 colours in hue-major order, so colour 4h+l has hue step h
     * and brightness step l.
     */
    private List<Integer> trackColors = new ArrayList<>();

    /**
     * Entry i is the base track point rotated by 5*i degrees, 72 entries in all.
     */
    private List<Bitmap> trackPoints = new ArrayList<>();
    /**
     * Keys 0..71 are direction indexes into trackPoints; key -1 is reserved for the no-direction
     * icon.
     */
    private Map<Integer, BitmapDescriptor> trackPointsCache = new TreeMap<>();
    /**
     * Only markers at scale 1 are stored; scaled markers are built fresh on every call.
     */
    private Map<Long, BitmapDescriptor> deviceMarkersCache = new TreeMap<>();

    private Map<String, String> messages = new HashMap<>();
    private String defaultMessage = "";

    /**
     * Walks deviceIcons in ascending id order and pairs each listed icon's drawable with its id.
     */
    public List<IdentifiableDrawable> getDeviceIcons() {
        List<IdentifiableDrawable> icons = new ArrayList<>();
        for(Map.Entry<Long, DeviceIconInfo> deviceIcon : deviceIcons.entrySet())
        {
            // only icons with ids below 2^32 are listed
            if(deviceIcon.getKey() < DeviceIcon.MASK_CUSTOM)
                icons.add(new IdentifiableDrawable(deviceIcon.getKey(), deviceIcon.getValue().getDrawable()));
        }
        return icons;
    }

    /**
     * Returns null both for a null id and for an id with no loaded icon.
     */
    public Drawable getDeviceIcon(Long id) {
        if(id == null || deviceIcons.get(id) == null)
            return null;
        return deviceIcons.get(id).getDrawable();
    }

    public Drawable getDefaultIcon() { return defaultIcon.getDrawable(); }

    /**
     * The icon is built with custom=false, so when it cannot rotate it is pasted using the
     * standard marker rectangle.
     */
    public void setDefaultIcon(Context context, int id, boolean canRotate) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        defaultIcon = new DeviceIconInfo(context, bitmap, canRotate, false);
    }

    /**
     * Unknown or null ids fall back to the lazily built default marker, whatever the scale.
     */
    public BitmapDescriptor getMarker(Long id, float scale) {
        if(id == null || !deviceIcons.containsKey(id))
            return getDefaultMarker();

        Bitmap mapIcon = deviceIcons.get(id).getMapIcon();
        // For example a 48x48 map icon at scale 1.5 becomes 72x72; sizes are truncated to int, and
        // the result is never cached, so the cached scale-1 descriptor stays unchanged.
        if (scale != 1) { // make sure we create a new object that is not cached
            Bitmap scaledIcon = Bitmap.createScaledBitmap(mapIcon, (int) (mapIcon.getWidth() * scale), (int) (mapIcon.getHeight() * scale), false);
            return BitmapDescriptorFactory.fromBitmap(scaledIcon);
        } else {
            // At scale 1 one descriptor per id is created on first use and reused afterwards.
            if(deviceMarkersCache.get(id) == null)
                deviceMarkersCache.put(id, BitmapDescriptorFactory.fromBitmap(mapIcon));
            return deviceMarkersCache.get(id);
        }
    }

    /**
     * Ids without a loaded icon report the default icon's rotation setting.
     */
    public boolean canRotate(Long id) {
        if(id == null || !deviceIcons.containsKey(id))
            return defaultIcon.canRotate();
        return deviceIcons.get(id).canRotate();
    }

    @Nullable
    private BitmapDescriptor getDefaultMarker() {
        // Created on first use from the default icon's map image and kept for all later calls.
        if(defaultMarkerDescriptor == null)
            defaultMarkerDescriptor = BitmapDescriptorFactory.fromBitmap(defaultIcon.getMapIcon());
        return defaultMarkerDescriptor;
    }

    /**
     * Icons whose image comes back null at this scale are skipped, so they are never listed and
     * resolve to the default marker; DeviceIconInfo asks for the image again at the same scale.
     */
    public void putDeviceIcon(Context context, DeviceIcon icon) {
        if(icon.getImage(getScale(context)) == null)
            return;
        deviceIcons.put(icon.getId(), new DeviceIconInfo(context, icon));
    }

    /**
     * Each colour int doubles as the drawable's id, so a selection can be mapped straight back to
     * the colour.
     */
    public List<IdentifiableDrawable> getTrackColors(Context context) {
        List<IdentifiableDrawable> drawables = new ArrayList<>();
        for(int color: trackColors)
            drawables.add(new IdentifiableDrawable(color, ColorStateDrawable.fromColor(context, color)));
        return drawables;
    }

    public List<Integer> getTrackColorsRaw() {
        // Returns a copy, so callers cannot change the stored colour list.
        return new ArrayList<>(trackColors);
    }

    public void addTrackColor(int color) {
        trackColors.add(color);
    }

    public List<DeviceModelVM> getDeviceModels() {
        // A new list on each call, ordered by model id.
        return new ArrayList<>(deviceModels.values());
    }

    public DeviceModelVM getDeviceModel(long modelId) {
        return deviceModels.get(modelId);
    }

    public void putDeviceModel(DeviceModelVM model) {
        // A model with an id already present replaces the earlier one.
        deviceModels.put(model.getId(), model);
    }

    public BitmapDescriptor getTrackPointIcon(float direction) {
        // The direction is rounded to the nearest 5-degree step and wrapped by the list size: 93
        // gives round(18.6)=19, the bitmap rotated 95 degrees, and 358 gives 72 % 72 = 0, the
        // unrotated one.
        int index = Math.round(direction / 5) % trackPoints.size();
        if(!trackPointsCache.containsKey(index))
            trackPointsCache.put(index, BitmapDescriptorFactory.fromBitmap(trackPoints.get(index)));
        return trackPointsCache.get(index);
    }

    public BitmapDescriptor getNoDirTrackIcon() {
        // Uses key -1 so it cannot clash with the direction indexes 0..71.
        if(!trackPointsCache.containsKey(-1))
            trackPointsCache.put(-1, BitmapDescriptorFactory.fromResource(R.drawable.map_track_point_no_dir));
        return trackPointsCache.get(-1);
    }

    private void putTrackPoint(Bitmap trackPoint) {
        trackPoints.add(trackPoint);
    }

    public void setDefaultMessage(String message) {
        defaultMessage = message;
    }

    public void putMessage(String key, String value) {
        messages.put(key, value);
    }

    /**
     * Tries the exact key first, then its lower-case form; returns null if neither is stored.
     */
    public String tryGetMessage(String key)
    {
        String msg = messages.get(key);
        if(msg == null)
            msg = messages.get(key.toLowerCase());
        return msg;
    }

    /**
     * Falls back to the default message when no entry matches, so callers always get a string once
     * loadStrings has run.
     */
    public String getMessage(String key) {
        String msg = tryGetMessage(key);
        if(msg == null)
            msg = defaultMessage;
        return msg;
    }

    /**
     * A message already localized in the DTO takes precedence over a lookup by its message key.
     */
    public String getMessage(ErrorDto dto) {
        if(dto.getLocalizedMessage() != null)
            return dto.getLocalizedMessage();
        return getMessage(dto.getMessageKey());
    }

    public int getNotificationIconId() {
        return notificationIconId;
    }

    private static float getScale(Context context) {
        // Scales the density by 0.67, so a density of 2.0 gives 1.34; the same value is used in
        // putDeviceIcon and DeviceIconInfo.
        return 0.67f * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Order matters: the default icon is set before any loader runs, and each loader writes into
     * this instance through its own setters.
     */
    public static Resources load(Context context, int defaultIcon, boolean canRotate, int notificationIcon) {

        Resources resources = new Resources();
        resources.setDefaultIcon(context, defaultIcon, canRotate);
        resources.notificationIconId = notificationIcon;

        // Holds the target Resources and the Context so each load step can reach both.
        Loader loader = new Loader(resources, context);
        loader.loadDeviceIcons();
        loader.loadDeviceModels();
        loader.loadTrackColors();
        loader.loadTrackPointIcons();
        loader.loadStrings();

        return resources;
    }

    private static class Loader {
        private final Resources resources;
        private final Context context;

        public Loader(Resources resources, Context context) {
            this.resources = resources;
            this.context = context;
        }

        /**
         * The database context is released in finally, so it is returned even if the query or an
         * icon conversion throws.
         */
        public void loadDeviceIcons() {
            IDbContext db = Configuration.getDbContext(context);
            try {
                List<DeviceIcon> icons = db.getDeviceIconDao().queryForAll();
                for(DeviceIcon icon : icons)
                    resources.putDeviceIcon(context, icon);
            } finally {
                Configuration.releaseDbContext();
            }
        }

        /**
         * Builds 16 hues 22.5 degrees apart at full saturation with brightness 0.33, 0.4975, 0.665
         * and 0.8325, giving 64 colours; for example h=8, l=2 is hue 180 at brightness 0.665.
         */
        public void loadTrackColors() {
            // 16 hues, each in 4 brightness levels
            for(int h = 0; h < 16; h++)
                for(int l = 0; l < 4; l++)
                    resources.addTrackColor(Color.HSVToColor(new float[]{22.5f * h, 1f, 0.33f + 0.16749999f * l}));
        }

        /**
         * Wraps each database model in a view model and releases the helper in finally even on
         * failure.
         */
        public void loadDeviceModels() {
            IDbContext db = Configuration.getDbContext(context);
            try {
                List<DeviceModel> models = db.getDeviceModelDao().queryForAll();
                for(DeviceModel m : models) {
                    DeviceModelVM model = new DeviceModelVM(context, m);
                    resources.putDeviceModel(model);
                }
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }

        /**
         * Decodes the base icon once and derives 72 rotated copies from it instead of rotating at
         * draw time.
         */
        public void loadTrackPointIcons() {
            // Create rotated tracking point icons
            Bitmap baseIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_track_point);
            Matrix matrix = new Matrix();
            // 360 / 5 = 72 steps, one per 5 degrees, matching the division by 5 in
            // getTrackPointIcon.
            for (int i = 0; i < 360 / 5; ++i) {

                // The filter flag smooths the rotated pixels; the rotated result can be larger
                // than the base icon to fit the turned corners.
                Bitmap rotatedBitmap = Bitmap.createBitmap(baseIcon, 0, 0, baseIcon.getWidth(), baseIcon.getHeight(), matrix, true);

                resources.putTrackPoint(rotatedBitmap);
                // Rotating after creating the bitmap makes entry 0 unrotated; the matrix keeps its
                // rotation, so entry i has turned 5*i degrees.
                matrix.postRotate(5);
            }
        }

        /**
         * The default message is set before the database is opened, so it stays available even if
         * the string query fails.
         */
        public void loadStrings() {
            resources.setDefaultMessage(context.getString(R.string.err_general_message));
            IDbContext db = Configuration.getDbContext(context);
            try {
                List<LocalizedString> strings = db.getLocalizedStringDao().queryForVisible();
                for(LocalizedString string : strings) {
                    resources.putMessage(string.getKey(), string.getValue());
                }
            } finally {
                Configuration.releaseDbContext();
            }
        }
    }

    /**
     * Encapsulates bitmap stuff
     */
    private static class DeviceIconInfo {
        private final Drawable drawable;
        private final boolean canRotate;
        private final Bitmap mapIcon;

        /**
         * Fractions of the empty marker's width and height that give the area where the icon is
         * pasted; custom icons get a larger area.
         */
        private static final RectF STANDARD_MARKER_RECT = new RectF(0.21276596f, 0.14814815f, 0.78014183f, 0.5714286f);
        private static final RectF CUSTOM_MARKER_RECT = new RectF(0.120567374f, 0.07936508f, 0.87234044f, 0.63492066f);

        /**
         * Requests the image at the same display scale that putDeviceIcon already checked for
         * null.
         */
        public DeviceIconInfo(Context context, DeviceIcon icon) {
            this(context, icon.getImage(getScale(context)), icon.canRotate(), icon.isCustom());
        }

        public DeviceIconInfo(Context context, Bitmap bitmap, boolean canRotate, boolean custom) {
            this.drawable = new BitmapDrawable(context.getResources(), bitmap);
            this.canRotate = canRotate;
            // Rotatable icons are used as-is on the map; the others are framed in a marker, which
            // would otherwise turn with them.
            if(canRotate)
                this.mapIcon = bitmap;
            else
                this.mapIcon = createMarkerImage(context, bitmap, custom ? CUSTOM_MARKER_RECT : STANDARD_MARKER_RECT);
        }

        private Bitmap createMarkerImage(Context context, Bitmap bitmap, RectF pastePoint) {
            // A mutable ARGB_8888 copy is needed because a Canvas cannot draw into the immutable
            // bitmap that decodeResource returns.
            Bitmap mapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_marker_empty).copy(Bitmap.Config.ARGB_8888, true);

            int width = mapIcon.getWidth();
            int height = mapIcon.getHeight();
            // Scales the fractional rectangle to pixels; on a 100-pixel-wide marker the standard
            // area spans x from about 21.3 to 78.0.
            RectF destRect = new RectF(width * pastePoint.left, height * pastePoint.top, width * pastePoint.right, height * pastePoint.bottom);
            Canvas canvas = new Canvas(mapIcon);
            // A null source rectangle draws the whole icon, stretched to fill destRect.
            canvas.drawBitmap(bitmap, null, destRect, null);

            return mapIcon;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Bitmap getMapIcon() {
            return mapIcon;
        }

        public boolean canRotate() {
            return canRotate;
        }
    }
}
