/*
 * Fills a two-line platform row for each command type, with the readable name on the first line
 * and the description on the second.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.talrotro.trackman.db.model.commands.CommandType;

/**
 * Command rows showing each command's readable name and its description.
 */
public class CommandTypeListAdapter extends ArrayAdapter<CommandType> {

    public CommandTypeListAdapter(Context context, List<CommandType> commandTypes) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, commandTypes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass recycles convertView and fills text1 with the item's toString; both lines
        // are then overwritten below.
        View view = super.getView(position, convertView, parent);
        CommandType commandType = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(commandType.getReadableName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(commandType.getDescription());
        return view;
    }
}
