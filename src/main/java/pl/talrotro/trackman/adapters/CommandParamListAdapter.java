/*
 * Turns each CommandParameter into a CommandParameterVM at construction and shows each one through
 * a generated data binding. After the user edits the rows, validate checks every parameter and
 * getParameterMap collects name and value pairs from the same view models. Both read the VMs the
 * rows are bound to, so they see the edits.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import pl.talrotro.trackman.databinding.ItemCommandParameterBinding;
import pl.talrotro.trackman.db.model.commands.CommandParameter;
import pl.talrotro.trackman.viewmodels.commands.CommandParameterVM;

public class CommandParamListAdapter extends RecyclerView.Adapter<CommandParamListAdapter.ViewHolder> {
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final ItemCommandParameterBinding binding;

        public ViewHolder(ItemCommandParameterBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public void bind(CommandParameterVM parameter) {
            binding.setParameter(parameter);
        }
    }

    /**
     * Built once in the constructor, so later changes to the source list do not reach the adapter.
     */
    private final List<CommandParameterVM> parameters = new ArrayList<>();
    private final Context context;

    public CommandParamListAdapter(Context context, List<CommandParameter> parameters) {
        for(CommandParameter parameter : parameters) {
            // The original order is kept, so row positions match the order of the given
            // parameters.
            this.parameters.add(new CommandParameterVM(parameter));
        }
        this.context = context;
    }

    @Override
    public CommandParamListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the context given to the constructor rather than the parent's context.
        ItemCommandParameterBinding binding = ItemCommandParameterBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false);

        return new CommandParamListAdapter.ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(CommandParamListAdapter.ViewHolder holder, int position) {
        holder.bind(parameters.get(position));
    }


    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when stable ids are enabled on the adapter.
        return parameters.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return parameters.size();
    }

    public TreeMap<String, String> getParameterMap() {
        // The TreeMap sorts by name, and a repeated name keeps the value of the later parameter.
        // For example, parameters b=1, a=2 and b=3 give {a=2, b=3}. Names must not be null, since
        // TreeMap.put throws on a null key.
        TreeMap<String, String> parameterMap = new TreeMap<>();

        for(CommandParameterVM parameter : parameters) {
            parameterMap.put(parameter.getName(), parameter.getValue());
        }

        return parameterMap;
    }

    public boolean validate() {
        // Stops at the first parameter that fails. An empty list passes.
        for(CommandParameterVM parameter : parameters) {
            if(!parameter.validate()) {
                return false;
            }
        }

        return true;
    }
}
