/*
 * Lists device models from the given list, binding each row to its DeviceModelVM through data
 * binding and reusing recycled rows.
 */
package pl.talrotro.trackman.adapters;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.talrotro.trackman.databinding.ItemDeviceModelBinding;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;

/**
 * Device model rows; an item's id is the model id.
 */
public class DeviceModelListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the counts and items reflect whatever the caller's list holds when the
     * adapter is asked.
     */
    private final List<DeviceModelVM> models;

    public DeviceModelListAdapter(List<DeviceModelVM> models) {
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public DeviceModelVM getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDeviceModelBinding binding;
        // A recycled row must have been inflated here, since findBinding looks up the binding
        // attached to that view.
        if (convertView == null)
            binding = ItemDeviceModelBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        else
            binding = DataBindingUtil.findBinding(convertView);

        binding.setModel(getItem(position));
        return binding.getRoot();
    }
}
