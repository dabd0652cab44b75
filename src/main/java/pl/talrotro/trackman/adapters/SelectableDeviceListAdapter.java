/*
 * Backs a list of selectable devices with an ArrayAdapter whose rows are data-bound to each
 * DeviceVM. Selection is stored on the DeviceVM objects themselves. toggle, selectAll and
 * getSelectedDevices all read or change the items held by the adapter, and rows show the state
 * through the binding.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.databinding.ItemDeviceSimpleSelectableBinding;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SelectableDeviceListAdapter extends ArrayAdapter<DeviceVM> {
    public SelectableDeviceListAdapter(Context ctx, int resId) {
        super(ctx, resId);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDeviceSimpleSelectableBinding binding;
        View v;
        // A new row inflates the selectable-device binding regardless of the resId passed in; a
        // recycled row reuses the binding stored on its view.
        if (convertView == null) {
            binding = ItemDeviceSimpleSelectableBinding.inflate(LayoutInflater.from(getContext()), parent, false);
            v = binding.getRoot();
        } else {
            binding = DataBindingUtil.getBinding(convertView);
            v = convertView;
        }
        DeviceVM vm = getItem(position);
        binding.setVariable(BR.device, vm);

        return v;
    }

    /**
     * Flips the flag on the item at that position; the adapter itself is not notified.
     */
    public void toggle(int position) {
        DeviceVM vm = getItem(position);
        vm.setSelected(!vm.isSelected());
    }

    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            DeviceVM vm = getItem(i);
            vm.setSelected(true);
        }
    }

    /**
     * Builds a new list in adapter order; it is empty when nothing is selected or the adapter
     * holds no items.
     */
    public List<DeviceVM> getSelectedDevices() {
        List<DeviceVM> selected = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            DeviceVM vm = getItem(i);
            if (vm.isSelected())
                selected.add(vm);
        }
        return selected;
    }
}
