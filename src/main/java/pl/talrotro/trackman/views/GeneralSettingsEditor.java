/*
 * A settings panel that binds a layout to a view model loaded from the app's preferences. The view
 * model copies four time and interval settings out of Prefs when it is built, the layout edits
 * them through its getters and setters, and persist writes them back. The default map type is read
 * and written through a MapTypeSelector, which must be attached before either map-type accessor is
 * used.
 */
package pl.talrotro.trackman.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.CustomGeneralSettingsEditorBinding;

public class GeneralSettingsEditor extends FrameLayout {

    private Prefs prefs;
    private ViewModel vm;
    private CustomGeneralSettingsEditorBinding binding;

    public GeneralSettingsEditor(Context context) {
        super(context);
        init();
    }

    public GeneralSettingsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        prefs = Configuration.getPrefs(getContext());
        binding = CustomGeneralSettingsEditorBinding.inflate(
                LayoutInflater.from(getContext()), this, true);

        vm = new ViewModel(prefs);
        binding.setVm(vm);
    }

    /**
     * Replaces the view model built in init, so later persist calls go to the new one.
     */
    public void setVm(ViewModel vm) {
        this.vm = vm;
        binding.setVm(vm);
    }

    public void persist() {
        vm.persist();
    }

    /**
     * Holds edited copies of the settings; nothing reaches Prefs until persist is called.
     */
    public static class ViewModel {

        private final Prefs prefs;
        private MapTypeSelector mapTypeSelector;
        private int historyMapTime;
        private int deviceListRefreshInterval;
        private int mapRefreshInterval;
        private int deviceDetailsRefreshInterval;

        public ViewModel(Prefs prefs) {
            this.prefs = prefs;

            // The values go through the setters, so the fields start out equal to what Prefs
            // holds.
            setHistoryMapTime(prefs.getDefaultHistoryTime());
            setDeviceDetailsRefreshInterval(prefs.getDeviceDetailsRefreshInterval());
            setDeviceListRefreshInterval(prefs.getDeviceListRefreshInterval());
            setMapRefreshInterval(prefs.getMapRefreshInterval());

        }

        public void persist() {
            prefs.setDefaultHistoryTime(getHistoryMapTime());
            prefs.setDeviceDetailsRefreshInterval(getDeviceDetailsRefreshInterval());
            prefs.setDeviceListRefreshInterval(getDeviceListRefreshInterval());
            prefs.setMapRefreshInterval(getMapRefreshInterval());

            // The map type is saved only once a selector is attached, because getDefaultMapType
            // reads from that selector.
            if (mapTypeSelector != null) {
                prefs.setDefaultMapType(getDefaultMapType());
            }
        }

        public void setMapTypeSelector(MapTypeSelector mapTypeSelector) {
            this.mapTypeSelector = mapTypeSelector;
            // Checks the stored default map type on the new selector right away, so attaching a
            // selector also loads that setting.
            setDefaultMapType(prefs.getDefaultMapType());
        }

        public int getHistoryMapTime() {
            return historyMapTime;
        }

        public void setHistoryMapTime(int historyMapTime) {
            this.historyMapTime = historyMapTime;
        }

        public int getDeviceListRefreshInterval() {
            return deviceListRefreshInterval;
        }

        public void setDeviceListRefreshInterval(int deviceListRefreshInterval) {
            this.deviceListRefreshInterval = deviceListRefreshInterval;
        }

        public int getDeviceDetailsRefreshInterval() {
            return deviceDetailsRefreshInterval;
        }

        public void setDeviceDetailsRefreshInterval(int deviceDetailsRefreshInterval) {
            this.deviceDetailsRefreshInterval = deviceDetailsRefreshInterval;
        }

        public int getMapRefreshInterval() {
            return mapRefreshInterval;
        }

        public void setMapRefreshInterval(int mapRefreshInterval) {
            this.mapRefreshInterval = mapRefreshInterval;
        }

        /**
         * Requires setMapTypeSelector to have been called first, because until then
         * mapTypeSelector is null.
         */
        public int getDefaultMapType() {
            return mapTypeSelector.getCheckedMapType();
        }

        public void setDefaultMapType(final int defaultMapType) {
            mapTypeSelector.check(defaultMapType);
        }
    }
}
