/*
 * Presents a RecyclerView device list split into up to five logical sections: the favourite
 * device, a rate-the-app cell, an account notice (demo account or deletion warning), the GPS
 * device list and the Bluetooth device list. Callers push data through the refresh methods, and
 * each one updates the inner AdvancedDeviceListAdapter or BleDeviceListAdapter, or a flag, then
 * calls notifyDataSetChanged. Hidden sections are dropped from the adapter's numbering.
 * getSectionNumber maps each adapter section back to its logical index 0–4, and every count, view
 * type and bind decision switches on that index. An empty device section shows a single banner row
 * and a different header title instead of items.
 */
package pl.talrotro.trackman.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.List;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.ble.BleDeviceVM;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.ItemDeviceFavouriteBinding;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.MailSender;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class SectionedDeviceListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> implements IAdvancedDeviceListAdapter {
    /**
     * View type ids returned by getItemViewType and dispatched in onCreateViewHolder; they share
     * that switch with the library's VIEW_TYPE_HEADER, so a clash would not compile as a case
     * label.
     */
    private static final int VIEW_TYPE_FAVOURITE = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_BANNER = 2;
    private static final int VIEW_TYPE_RATE = 3;
    private static final int VIEW_TYPE_BLE = 4;
    private static final int VIEW_TYPE_TEST_ACC = 5;
    private static final int VIEW_TYPE_DELETE_WARN = 6;
    /**
     * Header titles indexed by logical section number, not adapter section; the five entries line
     * up with sections 0–4 as produced by getSectionNumber.
     */
    private static final int[] TITLES = {
            R.string.lbl_device_list_favourite_device,
            R.string.lbl_device_list_announcements,
            R.string.lbl_device_list_account_info,
            R.string.lbl_device_list_all_devices,
            R.string.lbl_device_list_bluetooth_devices
    };
    /**
     * Indexed like TITLES; only entries 3 and 4 are ever read, when the GPS or Bluetooth list is
     * empty, so the header announces the banner below it.
     */
    private static final int[] EMPTY_TITLES = {
            R.string.lbl_device_list_favourite_device,
            R.string.lbl_device_list_announcements,
            R.string.lbl_device_list_account_info,
            R.string.lbl_device_list_devices_banner,
            R.string.lbl_device_list_bluetooth_banner
    };
    private final ISyncManager syncManager;
    private final boolean showFavourite;
    private final boolean showTestAcc;
    /**
     * Integer.MIN_VALUE means no deletion warning; any other value shows the warning in section 2
     * unless the demo notice takes that slot.
     */
    private int daysToDelete;
    private AdvancedDeviceListAdapter adapter;
    private BleDeviceListAdapter bleAdapter;
    private OnItemClickListener gpsClickListener;
    private OnItemClickListener itemAlertClickListener;
    private boolean showRateCell;
    private View.OnClickListener rateClickListener;
    private View.OnClickListener contactClickListener;
    /**
     * Index into the list last passed to refreshGps, or -1 when there is no favourite or it was
     * not found.
     */
    private int favouritePosition;

    public SectionedDeviceListAdapter(Context ctx, boolean showFavourite) {
        syncManager = Configuration.getSyncManager(ctx);
        this.showFavourite = showFavourite;
        showTestAcc = Configuration.isDemo(ctx);
        daysToDelete = Integer.MIN_VALUE;
        adapter = new AdvancedDeviceListAdapter(ctx);
        bleAdapter = new BleDeviceListAdapter();
        favouritePosition = -1;
    }

    /**
     * The GPS listener is also kept here because favourite rows are built by this class, not by
     * the inner adapter; the inner adapter gets null for its second listener.
     */
    public void setOnItemClickListeners(OnItemClickListener gpsListener, BleDeviceListAdapter.OnItemClickListener bleDeviceListener) {
        gpsClickListener = gpsListener;
        adapter.setOnItemClickListeners(gpsListener, null);
        bleAdapter.setOnItemClickListener(bleDeviceListener);
    }

    /**
     * Also kept for FavouriteViewHolder, which receives it at creation, so holders created earlier
     * keep whatever value was set then.
     */
    public void setOnItemAlertClickListener(OnItemClickListener listener) {
        itemAlertClickListener = listener;
        adapter.setOnItemAlertClickListener(listener);
    }

    public void setOnRateClickListener(View.OnClickListener clickListener) {
        this.rateClickListener = clickListener;
    }

    public void setOnContactClickListener(View.OnClickListener clickListener) {
        this.contactClickListener = clickListener;
    }

    /**
     * True only when both the GPS adapter and the Bluetooth adapter hold no items.
     */
    public boolean isEmpty() {
        return adapter.isEmpty() && bleAdapter.getItemCount() == 0;
    }

    /**
     * Scans the whole list, so with duplicate ids the last match wins: favouriteId 7 at indices 2
     * and 5 leaves favouritePosition 5. A null id or no match keeps -1, and the favourite row is
     * then bound with no device.
     */
    public void refreshGps(List<DeviceVM> list, Long favouriteId) {
        adapter.refresh(list);

        favouritePosition = -1;
        if (favouriteId != null)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).getId() == favouriteId)
                    favouritePosition = i;

        notifyDataSetChanged();
    }

    public void refreshBle(List<BleDeviceVM> list) {
        bleAdapter.update(list);
        notifyDataSetChanged();
    }

    /**
     * Skips the full refresh when the flag is unchanged; a real change shifts the adapter index of
     * every later section.
     */
    public void refreshRate(boolean showRateCell) {
        if (showRateCell == this.showRateCell)
            return;
        this.showRateCell = showRateCell;
        notifyDataSetChanged();
    }

    /**
     * Any value other than Integer.MIN_VALUE, including zero or a negative, turns the warning on;
     * passing Integer.MIN_VALUE turns it off again.
     */
    public void refreshDeleteWarn(int days) {
        daysToDelete = days;
        notifyDataSetChanged();
    }

    /**
     * Starts from the five logical sections and removes each hidden one; must agree with
     * getSectionNumber or section indexes run past the titles arrays.
     */
    @Override
    public int getSectionCount() {
        int count = TITLES.length;
        if (!showRateCell)
            count--;
        if (!showTestAcc && daysToDelete == Integer.MIN_VALUE)
            count--;
        if (!showFavourite)
            count--;
        if (!Configuration.hasPermission(UserPermission.BLUETOOTH_DEVICES))
            count--;
        return count;
    }

    @Override
    public int getItemCount(int adapterSection) {
        // Sections 0–2 hold one row or none; the device sections never drop to zero rows, because
        // an empty list is shown as one banner row.
        int section = getSectionNumber(adapterSection);
        if (section == 0)
            return 1;
        if (section == 1)
            return (showRateCell) ? 1 : 0;
        if (section == 2)
            return (showTestAcc || daysToDelete != Integer.MIN_VALUE) ? 1 : 0;
        if (section == 3)
            return (adapter.getItemCount() == 0) ? 1 : adapter.getItemCount();
        if (section == 4)
            return (bleAdapter.getItemCount() == 0) ? 1 : bleAdapter.getItemCount();
        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int adapterSection) {
        int section = getSectionNumber(adapterSection);
        // The cast holds for header rows because HeaderViewHolder extends
        // AdvancedDeviceListAdapter.ViewHolder, and its bind(int) sets the title text.
        AdvancedDeviceListAdapter.ViewHolder holder = (AdvancedDeviceListAdapter.ViewHolder) viewHolder;
        // Titles are looked up by logical number; empty device sections switch to EMPTY_TITLES so
        // the header matches the banner row bound in onBindViewHolder.
        if (section == 3 && adapter.getItemCount() == 0)
            holder.bind(EMPTY_TITLES[section]);
        else if (section == 4 && bleAdapter.getItemCount() == 0)
            holder.bind(EMPTY_TITLES[section]);
        else
            holder.bind(TITLES[section]);

    }

    /**
     * adapterSection is the adapter section, relativePosition the position inside it; section 1 needs no binding because the
     * rate cell wires its buttons at creation.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int adapterSection, int relativePosition, int absolutePosition) {
        int section = getSectionNumber(adapterSection);
        if (section == 0) {
            AdvancedDeviceListAdapter.ViewHolder holder = (AdvancedDeviceListAdapter.ViewHolder) viewHolder;
            // With no favourite the row is still bound, with a null device and position -1, so a
            // recycled holder drops the device it showed before.
            if (favouritePosition != -1)
                holder.bind(adapter.getItemAtPosition(favouritePosition), favouritePosition);
            else
                holder.bind(null, -1);
        } else if (section == 1) {

        } else if (section == 2) {
            // The demo notice needs no binding, so only the deletion-warning holder is bound;
            // getItemViewType makes the same choice, with the demo notice taking priority.
            if (!showTestAcc && daysToDelete != Integer.MIN_VALUE)
                ((DeleteWarnViewHolder)viewHolder).bind(daysToDelete);
        } else if (section == 3) {
            // Mirrors the check in getItemViewType, so the cast matches the holder created for
            // this row; the banner opens the shop URL when tapped.
            if (adapter.getItemCount() > 0) {
                AdvancedDeviceListAdapter.ViewHolder holder = (AdvancedDeviceListAdapter.ViewHolder)viewHolder;
                adapter.onBindViewHolder(holder, relativePosition);
            } else {
                ((BannerViewHolder)viewHolder).bind(R.attr.noGpsBanner, R.string.misc_shop_url);
            }
        } else if (section == 4) {
            // Same pairing for Bluetooth: a BLE holder when devices exist, otherwise the Bluetooth
            // banner with its own shop link.
            if (bleAdapter.getItemCount() > 0) {
                bleAdapter.onBindViewHolder((BleDeviceListAdapter.ViewHolder)viewHolder, relativePosition);
            } else {
                ((BannerViewHolder)viewHolder).bind(R.attr.noBleBanner, R.string.misc_shop_bluetooth_url);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type from getItemViewType, plus the library's header type, maps to one holder;
        // an unknown type throws instead of returning null.
        switch (viewType) {
            case VIEW_TYPE_FAVOURITE:
                return FavouriteViewHolder.create(viewGroup, syncManager, gpsClickListener, itemAlertClickListener);
            case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                return HeaderViewHolder.create(viewGroup);
            case VIEW_TYPE_NORMAL:
                // Normal rows come from the inner GPS adapter using its view type 0, so they look
                // and behave like its own rows.
                return adapter.onCreateViewHolder(viewGroup, 0);
            case VIEW_TYPE_BANNER: {
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_banner, viewGroup, false);
                return new BannerViewHolder(itemView);
            }
            case VIEW_TYPE_RATE:
                // The rate and contact listeners are captured now, so later setOnRateClickListener
                // or setOnContactClickListener calls do not reach holders already created.
                return RateViewHolder.create(viewGroup, rateClickListener, contactClickListener);
            case VIEW_TYPE_BLE:
                return bleAdapter.onCreateViewHolder(viewGroup, viewType);
            case VIEW_TYPE_TEST_ACC:
                return TestAccountViewHolder.create(viewGroup);
            case VIEW_TYPE_DELETE_WARN:
                return DeleteWarnViewHolder.create(viewGroup);
            default:
                throw new RuntimeException("Unknown view type: " + viewType);
        }
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // Converts to the logical section first; the branches below must agree with getItemCount
        // and onBindViewHolder on which row kind each section holds.
        final int sectionNumber = getSectionNumber(section);
        if (sectionNumber == 0) {
            return VIEW_TYPE_FAVOURITE;
        } else if (sectionNumber == 1) {
            return VIEW_TYPE_RATE;
        } else if (sectionNumber == 2) {
            // When both the demo flag and a deletion warning are set, the demo notice wins.
            if (showTestAcc)
                return VIEW_TYPE_TEST_ACC;
            else if (daysToDelete != Integer.MIN_VALUE)
                return VIEW_TYPE_DELETE_WARN;
        } else if (sectionNumber == 3) {
            if (adapter.getItemCount() == 0)
                return VIEW_TYPE_BANNER;
            else
                return VIEW_TYPE_NORMAL;
        } else if (sectionNumber == 4) {
            if (bleAdapter.getItemCount() == 0)
                return VIEW_TYPE_BANNER;
            else return VIEW_TYPE_BLE;
        }
        // Fallback for section 2 with neither notice, or a number outside 0–4.
        return VIEW_TYPE_NORMAL;
    }

    /**
     * Turns an adapter section into a logical one by stepping past each hidden section in order.
     * Each check uses the already shifted value, so the order of the ifs matters. Example: no
     * favourite, no rate cell, no notice, Bluetooth allowed: adapter 0 becomes 1, 2, then 3 (all
     * devices), and adapter 1 becomes 2, 3, 4 (Bluetooth). With everything shown except the rate
     * cell, adapter 0 stays 0 and adapter 1 becomes 2.
     */
    private int getSectionNumber(int sectionNumber) {
        if (!showFavourite && sectionNumber >= 0)
            sectionNumber++;
        // Section 0 stays the favourite when it is shown.
        if (!showRateCell && sectionNumber >= 1)
            sectionNumber++;
        if (!showTestAcc && daysToDelete == Integer.MIN_VALUE && sectionNumber >= 2)
            sectionNumber++;
        // Bluetooth is last, so hiding it only shifts numbers 4 and above; the permission is
        // re-read on every call, as in getSectionCount.
        if (!Configuration.hasPermission(UserPermission.BLUETOOTH_DEVICES) && sectionNumber >= 4)
            sectionNumber++;
        return sectionNumber;
    }

    /**
     * Header row holder that carries only a title; its device methods return null or false, or
     * throw.
     */
    private static final class HeaderViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        private final TextView titleView;

        public HeaderViewHolder(View sectionView) {
            super(sectionView);
            titleView = sectionView.findViewById(R.id.tv_title);
        }

        public void bind(int titleResId) {
            titleView.setText(titleResId);
        }

        @Override
        public void bind(DeviceVM model, int position) {
            throw new UnsupportedOperationException();
        }

        public static HeaderViewHolder create(ViewGroup parent) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false));
        }

        @Override
        public DeviceVM getDevice() {
            return null;
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    /**
     * Favourite row that delegates to a regular ItemViewHolder built on the same binding, so it
     * displays and handles clicks like a GPS device row.
     */
    private static final class FavouriteViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        private final ItemDeviceFavouriteBinding binding;
        private final AdvancedDeviceListAdapter.ItemViewHolder itemHolder;

        public FavouriteViewHolder(ItemDeviceFavouriteBinding binding, ISyncManager syncManager, IAdvancedDeviceListAdapter.OnItemClickListener gpsListener, IAdvancedDeviceListAdapter.OnItemClickListener itemAlertListener) {
            super(binding.getRoot());
            this.binding = binding;
            itemHolder = new AdvancedDeviceListAdapter.ItemViewHolder(binding, syncManager, gpsListener, itemAlertListener);
        }

        @Override
        public void bind(int position) {
            itemHolder.bind(position);
        }

        @Override
        public void bind(DeviceVM model, int position) {
            // The binding receives the device directly as well as through the item holder; a null
            // model is passed to both.
            binding.setDevice(model);
            itemHolder.bind(model, position);
        }

        @Override
        public DeviceVM getDevice() {
            return itemHolder.getDevice();
        }

        @Override
        public boolean isRemovable() {
            // Removable only while a device is bound, so the empty favourite row reports false.
            return itemHolder.getDevice() != null;
        }

        public static FavouriteViewHolder create(ViewGroup parent, ISyncManager syncManager, IAdvancedDeviceListAdapter.OnItemClickListener gpsListener, IAdvancedDeviceListAdapter.OnItemClickListener itemAlertListener) {
            ItemDeviceFavouriteBinding binding = ItemDeviceFavouriteBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new FavouriteViewHolder(binding, syncManager, gpsListener, itemAlertListener);
        }
    }

    private static final class RateViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        public RateViewHolder(View view, View.OnClickListener rateListener, View.OnClickListener contactListener) {
            super(view);
            final Context ctx = view.getContext();
            TextView lbl = view.findViewById(R.id.lbl_rate_cell_question);
            // The question text is formatted with the app name; nothing here changes per position.
            lbl.setText(ctx.getString(R.string.lbl_rate_cell_question, ctx.getString(R.string.app_name)));
            Button btnRate = view.findViewById(R.id.btn_rate);
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener is notified with a null view before the store is
                    // opened, and a failed start is ignored.
                    if (rateListener != null)
                        rateListener.onClick(null);
                    final String appPackageName = ctx.getPackageName();
                    // Uses the market scheme; with no app to handle it no store opens.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    try {
                        ctx.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
            Button btnFeedback = view.findViewById(R.id.btn_feedback);
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifies the caller first, then opens contact mail through MailSender.
                    if (contactListener != null)
                        contactListener.onClick(null);
                    MailSender.contactUs(ctx);
                }
            });
        }

        @Override
        public void bind(DeviceVM model, int position) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DeviceVM getDevice() {
            throw new UnsupportedOperationException();
        }

        public static RateViewHolder create(ViewGroup parent, View.OnClickListener rateListener, View.OnClickListener contactListener) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate, parent, false);
            return new RateViewHolder(view, rateListener, contactListener);
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    /**
     * Banner image row for an empty device section; the click reads the URL resource most recently
     * bound, so a holder reused by the other device section opens that section's link.
     */
    private static final class BannerViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        ImageView root;
        Context ctx;
        int urlId;

        public BannerViewHolder(View root) {
            super(root);
            this.root = (ImageView)root;
            this.ctx = root.getContext();
            this.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(urlId))));
                }
            });
        }

        /**
         * Resolves the theme attribute to a drawable resource id, so the banner image follows the
         * current theme instead of a fixed drawable.
         */
        public void bind(int attrId, int urlId) {
            this.urlId = urlId;
            TypedValue typedValue = new TypedValue();
            ctx.getTheme().resolveAttribute(attrId, typedValue, true);
            root.setImageDrawable(ContextCompat.getDrawable(ctx, typedValue.resourceId));
            this.urlId = urlId;
        }

        @Override
        public void bind(DeviceVM model, int position) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DeviceVM getDevice() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    /**
     * Demo account notice row with a logout button; everything is set at creation, so bind does
     * nothing.
     */
    private static final class TestAccountViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        private final Context ctx;
        public TestAccountViewHolder(View root) {
            super(root);
            ctx = root.getContext();
            root.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the sync manager for this context to start the logout.
                    Configuration.getSyncManager(ctx).startLogout();
                }
            });
            final TextView messageView = root.findViewById(R.id.tv_demo_message);
            messageView.setText(ctx.getString(R.string.lbl_demo_account_banner_message, ctx.getString(R.string.app_name)));
        }

        public static TestAccountViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_account, parent, false);
            return new TestAccountViewHolder(v);
        }

        @Override
        public void bind(DeviceVM model, int position) {

        }

        @Override
        public DeviceVM getDevice() {
            return null;
        }

        @Override
        public boolean isRemovable() {
            return false;
        }
    }

    /**
     * Deletion warning row; its button opens the same shop URL as the GPS banner.
     */
    private static final class DeleteWarnViewHolder extends AdvancedDeviceListAdapter.ViewHolder {
        private final TextView title;
        private final Context ctx;

        public DeleteWarnViewHolder(View root) {
            super(root);
            this.ctx = root.getContext();

            title = root.findViewById(R.id.tv_title);
            Button btnGoToShop = root.findViewById(R.id.btn_go_to_shop);
            btnGoToShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.misc_shop_url))));
                }
            });
        }

        public void bind(int daysToDelete) {
            // Under two days the fixed "soon" title is shown, so 1, 0 or a negative value all give
            // it; 5 is formatted into the longer title.
            if (daysToDelete < 2) {
                title.setText(R.string.lbl_empty_account_deletion_banner_title_soon);
            } else {
                String text = ctx.getString(R.string.lbl_empty_account_deletion_banner_title, daysToDelete);
                title.setText(text);
            }
        }

        @Override
        public void bind(DeviceVM model, int position) {

        }

        @Override
        public DeviceVM getDevice() {
            return null;
        }

        @Override
        public boolean isRemovable() {
            return false;
        }

        public static DeleteWarnViewHolder create(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delete_warn, parent, false);
            return new DeleteWarnViewHolder(v);
        }

    }
}
