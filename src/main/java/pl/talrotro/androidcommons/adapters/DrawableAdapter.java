package pl.talrotro.androidcommons.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pl.talrotro.androidcommons.views.DrawableSwatch;

/**
 * Grid items of drawables shown as swatches; an item's id is its drawable's id (a colour or an icon
 * id), and the item with the selected id is checked.
 */
public class DrawableAdapter extends BaseAdapter {
    private final Context context;
    private final List<IdentifiableDrawable> items;
    private long selectedItemId;

    public DrawableAdapter(Context context, List<IdentifiableDrawable> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedItemId(long selectedItemId) {
        this.selectedItemId = selectedItemId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IdentifiableDrawable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawableSwatch swatch = convertView instanceof DrawableSwatch
                ? (DrawableSwatch) convertView : new DrawableSwatch(context);
        swatch.setDrawable(getItem(position).getDrawable());
        swatch.setChecked(getItemId(position) == selectedItemId);
        return swatch;
    }
}
