/*
 * Shows one pet's statistics for a chosen period. The device arrives through the fragment
 * arguments, and a StatsLoader builds a StatsVM for the current start and end using the speed
 * classifier below. The result feeds both the data-bound layout and the map. Picking a new period
 * in PeriodSelectionDialog stores the dates and restarts the loader. The map and the loaded stats
 * can arrive in either order, so drawing waits until both are present.
 */
package pl.talrotro.petio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;

import java.util.Collections;
import java.util.Date;

import pl.talrotro.petio.databinding.FragmentPetStatsBinding;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.Position;
import pl.talrotro.trackman.dialogs.PeriodSelectionDialog;
import pl.talrotro.trackman.fragments.MapFragment;
import pl.talrotro.trackman.loaders.StatsLoader;
import pl.talrotro.trackman.utils.map.IMapObject;
import pl.talrotro.trackman.viewmodels.IStatsVM;
import pl.talrotro.trackman.viewmodels.StatsVM;

/**
 * Statistics of one pet over a period, the last 24 hours at first: rest, walk and run shares,
 * distance and speeds, and the track on the map.
 */
public class PetStatsFragment extends MapFragment implements LoaderManager.LoaderCallbacks<IStatsVM>,
        PeriodSelectionDialog.OnPeriodSelectedListener {

    private static final String ARG_DEVICE = "pl.talrotro.petio.args.DEVICE";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DEFAULT_PERIOD = 24 * 3600 * 1000L;
    /**
     * Speeds in km/h: below 1 the pet rests, below 8 it walks, from 8 it runs; a position without
     * a speed is not counted.
     */
    private static final StatsVM.IPositionClassifier CLASSIFIER = new StatsVM.IPositionClassifier() {
        @Override
        public StatsVM.SpeedClass classify(Position pos) {
            // Checked first because the comparisons below unbox the speed and would throw a
            // NullPointerException on null; for example 0.5 gives REST, 5 gives WALK and exactly 8
            // gives RUN.
            if (pos.getSpeed() == null)
                return StatsVM.SpeedClass.NONE;
            if (pos.getSpeed() < 1)
                return StatsVM.SpeedClass.REST;
            return pos.getSpeed() < 8 ? StatsVM.SpeedClass.WALK : StatsVM.SpeedClass.RUN;
        }
    };

    private Device device;
    private Date start;
    private Date end;
    private FragmentPetStatsBinding binding;
    private StatsVM stats;

    /**
     * The device travels as a Serializable argument, so onCreateView can read it back after the
     * fragment is recreated.
     */
    public static PetStatsFragment newInstance(Device device) {
        PetStatsFragment fragment = new PetStatsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        device = (Device) getArguments().getSerializable(ARG_DEVICE);
        // Runs on every view creation, so the period goes back to the 24 hours ending now whenever
        // the view is rebuilt.
        end = new Date();
        start = new Date(end.getTime() - DEFAULT_PERIOD);

        binding = FragmentPetStatsBinding.inflate(inflater, container, false);
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        binding.petStatsSelectPeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current period and reports the user's choice to
                // onPeriodSelected.
                PeriodSelectionDialog dialog = PeriodSelectionDialog.newInstance(device, start, end);
                dialog.setListener(PetStatsFragment.this);
                dialog.showFullscreen(getActivity().getSupportFragmentManager());
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMap();
        // Loader id 0 is the only one this fragment uses; initLoader reuses an existing loader and
        // its data, otherwise it calls onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
        // The loader reloads as the pet's positions arrive.
        Configuration.getSyncManager(getActivity()).startPositionsSync(device.getId());
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // Draws nothing until the stats have loaded; in that case onLoadFinished does the drawing.
        drawStats();
    }

    @Override
    public void onPeriodSelected(Date start, Date end) {
        this.start = start;
        this.end = end;
        // restartLoader drops the old loader so that onCreateLoader runs again and reads the new
        // start and end fields.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<IStatsVM> onCreateLoader(int id, Bundle args) {
        // The factory makes StatsLoader produce a StatsVM built with CLASSIFIER, which is what
        // lets onLoadFinished cast its result to StatsVM.
        return new StatsLoader(getActivity(), device, start, end, new StatsLoader.StatsVMFactory() {
            @Override
            public IStatsVM create(Context context, Device device) {
                return new StatsVM(context, device, CLASSIFIER);
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<IStatsVM> loader, IStatsVM data) {
        stats = (StatsVM) data;
        binding.setStats(stats);
        drawStats();
    }

    @Override
    public void onLoaderReset(Loader<IStatsVM> loader) {
        // Only the layout and the reference are cleared; the map keeps whatever was drawn last.
        stats = null;
        binding.setStats(null);
    }

    private void drawStats() {
        // Returns until both the map and the stats exist, so whichever of onMapReady and
        // onLoadFinished comes second does the drawing.
        if (map == null || stats == null)
            return;
        // Removes the previous track so that a reload or a new period does not draw over it.
        map.clear();
        stats.draw(map);
        setMapObjects(Collections.<IMapObject>singletonList(stats));
        centerMap(stats.getBounds());
    }
}
