package pl.talrotro.androidcommons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Key/value rows of a map, in the map's iteration order; null data shows no rows.
 */
public class MapAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map.Entry<String, String>> entries = new ArrayList<>();

    public MapAdapter(Context context) {
        this.context = context;
    }

    public void setData(Map<String, String> data) {
        entries.clear();
        if (data != null)
            entries.addAll(data.entrySet());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getKey());
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getValue());
        return row;
    }
}
