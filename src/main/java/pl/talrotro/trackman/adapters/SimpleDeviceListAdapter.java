/*
 * Shows DeviceVM items in a list or spinner by inflating, with data binding, the layout id given
 * to the constructor and setting its device variable. The same view code serves both the closed
 * state and the drop-down rows.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SimpleDeviceListAdapter extends ArrayAdapter<DeviceVM> {
    private int resource;

    public SimpleDeviceListAdapter(Context ctx, int resId) {
        super(ctx, resId);
        resource = resId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewDataBinding binding;
        View v;
        // Only freshly inflated rows create a binding and mark the name view selected; a recycled
        // row keeps both and just gets the new device.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), resource, parent, false);
            v = binding.getRoot();
            v.findViewById(R.id.name).setSelected(true);
        } else {
            binding = DataBindingUtil.getBinding(convertView);
            v = convertView;
        }
        DeviceVM vm = getItem(position);
        binding.setVariable(BR.device, vm);

        return v;
    }

    /**
     * Reuses getView, so drop-down rows use the same layout and binding as the closed spinner row.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
