/*
 * Lists rules versions, each with a checkbox, a clickable description and an obligatory marker.
 * Each RulesDto becomes a RulesStateHolder that holds its id, an HTML description with a link and
 * start date, its obligatory flag and a selected flag starting false. A checkbox tap writes the
 * new state into that holder and notifies the listener. isValid and getRulesAcceptance then read
 * the holders. Selection lives in the holders, not in the views, so it survives row recycling.
 */
package pl.talrotro.trackman.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;
import pl.talrotro.trackman.sync.dtos.RulesDto;

public class RulesVersionAdapter extends RecyclerView.Adapter<RulesVersionAdapter.VHolder> {
    /**
     * Fixed in size at construction, with one holder per rule in the given order.
     */
    private final RulesStateHolder[] items;

    public interface OnItemClickListener {
        void onItemClick();
    }

    private static class RulesStateHolder {
        /**
         * A single static date formatter, using the default locale and date style, is shared by
         * all holders.
         */
        public final static DateFormat DATE_FORMAT = DateFormat.getDateInstance();
        final long id;
        final Spanned description;
        final boolean obligatory;
        boolean selected;

        public RulesStateHolder(Context context, RulesDto dto) {
            id = dto.getId();
            // Builds a link whose text is the description and whose target is the URL, followed by
            // a line break and the localized start-date label. Html.fromHtml turns this into a
            // Spanned that carries the link.
            description = Html.fromHtml(String.format("<a href=\"%s\">%s</a><br>%s",
                    dto.getUrl(), dto.getDescription(), context.getString(R.string.lbl_rules_start_format,
                            DATE_FORMAT.format(dto.getStartDate()))));
            selected = false;
            obligatory = dto.isObligatory();
        }
    }

    private final OnItemClickListener listener;

    public RulesVersionAdapter(Context context, RulesDto[] rules, OnItemClickListener listener) {
        items = new RulesStateHolder[rules.length];
        for (int i = 0; i < rules.length; i++) {
            items[i] = new RulesStateHolder(context, rules[i]);
        }
        this.listener = listener;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VHolder(inflater.inflate(R.layout.item_rules_version, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        holder.bind(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class VHolder extends RecyclerView.ViewHolder {
        private final CheckBox cbRulesVersion;
        private final TextView tvRulesVersion;
        private final TextView tvObligatory;
        private RulesStateHolder item;

        public VHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            cbRulesVersion = itemView.findViewById(R.id.cb_rules_version);
            cbRulesVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already reflects the toggle when onClick runs. item is the holder
                    // from the latest bind, so the state lands on the rule currently shown.
                    item.selected = cbRulesVersion.isChecked();
                    listener.onItemClick();
                }
            });
            tvRulesVersion = itemView.findViewById(R.id.tv_rules_version);
            // Without a LinkMovementMethod, the link spans in the description would not respond to
            // taps.
            tvRulesVersion.setMovementMethod(LinkMovementMethod.getInstance());
            tvObligatory = itemView.findViewById(R.id.tv_obligatory);
        }

        public void bind(RulesStateHolder item) {
            this.item = item;
            // A recycled row shows the checked state of the item it now holds.
            cbRulesVersion.setChecked(item.selected);
            tvObligatory.setVisibility(item.obligatory ? View.VISIBLE : View.GONE);
            tvRulesVersion.setText(item.description);
        }
    }

    /**
     * True only when every obligatory rule is selected. An empty list is valid. For example, with
     * two obligatory rules and one unchecked, it returns false.
     */
    public boolean isValid() {
        for (RulesStateHolder holder : items) {
            if (holder.obligatory && !holder.selected) {
                return false;
            }
        }
        return true;
    }

    public RulesAcceptanceDto getRulesAcceptance() {
        ArrayList<Long> accepted = new ArrayList<>();
        ArrayList<Long> rejected = new ArrayList<>();

        for (RulesStateHolder holder : items) {
            // Each rule id goes into exactly one of the two lists, and both follow the order of
            // the rules array.
            if (holder.selected) {
                accepted.add(holder.id);
            } else {
                rejected.add(holder.id);
            }
        }

        return new RulesAcceptanceDto(accepted, rejected);
    }
}
