/*
 * Adapts GeofenceVM items for an AdapterView through a generated data binding. A recycled row
 * keeps its binding, so getView only sets the new geofence on it.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.talrotro.trackman.databinding.ItemGeofenceBinding;
import pl.talrotro.trackman.viewmodels.GeofenceVM;

public class GeofenceListAdapter extends ArrayAdapter<GeofenceVM> {

    public GeofenceListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemGeofenceBinding binding;
        // A new row is inflated only when there is nothing to recycle. Otherwise the binding
        // attached to the recycled view is recovered, which works because that view was itself
        // created by ItemGeofenceBinding.inflate.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            binding = ItemGeofenceBinding.inflate(inflater, parent, false);
        } else {
            binding = DataBindingUtil.findBinding(convertView);
        }

        // getItem reads from the items ArrayAdapter holds, so rows reflect add, clear and similar
        // calls on this adapter.
        binding.setGeofence(getItem(position));

        return binding.getRoot();
    }
}
