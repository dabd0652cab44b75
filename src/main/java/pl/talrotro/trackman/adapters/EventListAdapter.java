/*
 * Shows events (IEventVM) in a RecyclerView through a generated data binding, one row per event.
 * refresh replaces the list and redraws it. select moves the selected flag from the previously
 * selected event to a new one and redraws just those two rows. A row tap reports the row's current
 * adapter position and its bound event to the listener that was set when the holder was created.
 */
package pl.talrotro.trackman.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.databinding.ItemAlertBinding;
import pl.talrotro.trackman.viewmodels.IEventVM;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.Holder> {
    public interface OnItemClickListener {
        void onClick(int index, IEventVM event);
    }

    private List<IEventVM> alerts = new ArrayList<>();

    /**
     * Null until the first select. It is kept across refresh, so it may point past the end of a
     * shorter list.
     */
    private Integer selectedIndex;
    private OnItemClickListener listener;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemAlertBinding binding = ItemAlertBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        // The listener is captured here, so set it before rows are created.
        return new Holder(binding, listener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(alerts.get(position));
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private final ItemAlertBinding binding;
        private  IEventVM event;

        public Holder(ItemAlertBinding binding, final OnItemClickListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION
                    // (-1) while a layout update is pending.
                    listener.onClick(getAdapterPosition(), getEvent());
                }
            });
        }

        public void bind(IEventVM event) {
            this.event = event;
            binding.setAlert(event);
        }

        public IEventVM getEvent() {
            return event;
        }
    }

    public void refresh(List<IEventVM> events) {
        alerts.clear();
        // events must not be null, since ArrayList.addAll throws on a null collection.
        alerts.addAll(events);
        notifyDataSetChanged();
    }

    public void clear() {
        alerts.clear();
    }

    public void select(int index) {
        // The old selection is cleared only while it is still in range. For example, with
        // selectedIndex 5 and only 3 events after a refresh, this step is skipped.
        if(selectedIndex != null && selectedIndex < alerts.size()) {
            alerts.get(selectedIndex).setSelected(false);
            notifyItemChanged(selectedIndex);
        }

        // index must be between 0 and alerts.size() - 1, or get throws IndexOutOfBoundsException.
        selectedIndex = index;
        alerts.get(selectedIndex).setSelected(true);
        notifyItemChanged(selectedIndex);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
