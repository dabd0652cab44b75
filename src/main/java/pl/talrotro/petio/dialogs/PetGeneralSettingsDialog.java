/*
 * Shows a full-screen settings form for pets and saves it when the user confirms.
 * onCreateContentView inflates the bound layout and creates a ViewModel from the stored
 * preferences. The ViewModel copies the current values and wires up the map type selector found in
 * the inflated root. onDialogConfirmed calls persist, which writes the general settings and both
 * position frequencies back to Prefs, then dismisses.
 */
package pl.talrotro.petio.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.dialogs.FullScreenDialog;
import pl.talrotro.petio.R;
import pl.talrotro.petio.databinding.DialogPetGeneralSettingsBinding;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.views.GeneralSettingsEditor;
import pl.talrotro.trackman.views.MapTypeSelector;

/**
 * Pet.IO adaptation of FullScreenDialog for the general settings.
 */
public class PetGeneralSettingsDialog extends FullScreenDialog {
    /**
     * Created in onCreateContentView; onDialogConfirmed relies on it being set before it runs.
     */
    private ViewModel vm;

    public PetGeneralSettingsDialog() {
        super(null, R.string.btn_save, R.attr.toolbarBackgroundColor);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogPetGeneralSettingsBinding binding = DialogPetGeneralSettingsBinding.inflate
                (inflater, container, false);

        // The ViewModel receives the root so it can look up the map type selector itself.
        vm = new ViewModel(Configuration.getPrefs(getActivity()), binding.getRoot());
        binding.setVm(vm);

        return binding.getRoot();
    }

    @Override
    protected void onDialogConfirmed() {
        vm.persist();
        dismiss();
    }

    @NonNull
    public static PetGeneralSettingsDialog newInstance() {
        return new PetGeneralSettingsDialog();
    }

    /**
     * Holds working copies of the two position frequencies; they reach Prefs only in persist.
     */
    public static final class ViewModel {
        private final Prefs prefs;
        private GeneralSettingsEditor.ViewModel generalViewModel;
        private int frequentPositionFrequency;
        private int infrequentPositionFrequency;

        public ViewModel(Prefs prefs, View viewToBindMapSelector) {
            this.prefs = prefs;
            generalViewModel = new GeneralSettingsEditor.ViewModel(prefs);
            generalViewModel.setMapTypeSelector((MapTypeSelector) viewToBindMapSelector
                    .findViewById(R.id.settings_map_type_selector));

            frequentPositionFrequency = prefs.getFrequentPositionFrequency();
            infrequentPositionFrequency = prefs.getInfrequentPositionFrequency();
        }

        public GeneralSettingsEditor.ViewModel getGeneralViewModel() {
            return generalViewModel;
        }

        /**
         * The frequent frequency is exposed in its stored unit, unlike the infrequent one below.
         */
        public int getFrequentPositionFrequency() {
            return frequentPositionFrequency;
        }

        public void setFrequentPositionFrequency(int frequentPositionFrequency) {
            this.frequentPositionFrequency = frequentPositionFrequency;
        }

        /**
         * The stored value is 60 times the minute count the form shows; integer division
         * truncates, so a stored 150 reads as 2, and writing 2 back stores 120.
         */
        public int getInfrequentPositionFrequencyMin() {
            return infrequentPositionFrequency / 60;
        }

        public void setInfrequentPositionFrequencyMin(int infrequentPositionFrequencyMin) {
            this.infrequentPositionFrequency = infrequentPositionFrequencyMin * 60;
        }

        public void persist() {
            // General settings are written first, then both frequencies.
            generalViewModel.persist();

            prefs.setFrequentPositionFrequency(frequentPositionFrequency);
            prefs.setInfrequentPositionFrequency(infrequentPositionFrequency);
        }
    }
}
