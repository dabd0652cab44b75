/*
 * Pages through the details of each device that NotBlockedDeviceListLoader returns, one page per
 * device, and opens on a chosen device id. The loader runs from onResume to onPause. Each result
 * replaces items and refreshes the pager, whose pages Configuration builds from each device's
 * stored model. On pause, the id of the page in view is written back into the arguments, so a view
 * rebuilt without saved state opens on that device again.
 */
package pl.talrotro.trackman.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.androidcommons.fragments.ActionBarFragment;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.loaders.NotBlockedDeviceListLoader;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class BrowseDevicesFragment extends ActionBarFragment implements LoaderManager.LoaderCallbacks<List<DeviceVM>> {

    private static final int LOADER_ID = 1;
    /**
     * Arguments key for the device id to open on; onPause overwrites it with the id of the current
     * page.
     */
    private static final String ARG_START_ID = "pl.talrotro.autogts.args.START_ID";

    /**
     * The current loader result, shared by the pager adapter and the loader callbacks.
     */
    private final List<DeviceVM> items = new ArrayList<>();

    private PagerAdapter adapter;
    private ViewPager pager;
    /**
     * True when the view was restored from saved state or once the start page has been chosen; it
     * stops onLoadFinished from moving the pager on later reloads.
     */
    private boolean isRestarted;

    public static BrowseDevicesFragment newInstance(long startDeviceId) {
        BrowseDevicesFragment fragment = new BrowseDevicesFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_START_ID, startDeviceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isRestarted = savedInstanceState != null;
        return inflater.inflate(R.layout.fragment_browse_devices, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Configuration.getDetailsFragment(items.get(position).toDbModel());
            }
            @Override
            public int getCount() {
                return items.size();
            }
            // Pages are kept by device, not by position: a new list moves a page with its device,
            // or drops it with a device no longer listed.
            @Override
            public long getItemId(int position) {
                return items.get(position).getId();
            }
            @Override
            public int getItemPosition(Object object) {
                // Each page fragment must hold its Device under DeviceDetailsFragment.ARG_DEVICE;
                // the device's index in the new list becomes the page's position.
                Device device = (Device) ((Fragment) object).getArguments().getSerializable(DeviceDetailsFragment.ARG_DEVICE);
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getId() == device.getId())
                        return i;
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with destroyLoader in onPause, so each resume starts a fresh load.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        int idx = pager.getCurrentItem();
        // Guards against an empty list, where getCurrentItem still gives 0 but there is no item 0
        // to read.
        if(idx < items.size())
            getArguments().putLong(ARG_START_ID, items.get(idx).getId());
        getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<List<DeviceVM>> onCreateLoader(int id, Bundle args) {
        return new NotBlockedDeviceListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<DeviceVM>> loader, List<DeviceVM> data) {
        items.clear();
        items.addAll(data);
        adapter.notifyDataSetChanged();

        // Finds the start id. Example: ids 4, 7, 9 with start 7 give page 1, while start 5 runs
        // idx to 3, the list size, and falls back to page 0. The pager moves there without
        // animation.
        if(!isRestarted) {
            long startId = getArguments().getLong(ARG_START_ID);
            int idx = 0;
            while (idx < data.size() && startId != data.get(idx).getId())
                idx++;
            if (idx == data.size())
                idx = 0;
            pager.setCurrentItem(idx, false);
            isRestarted = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DeviceVM>> loader) {
        // Empties the pager so that no page outlives the loader's data.
        items.clear();
        adapter.notifyDataSetChanged();
    }

}
