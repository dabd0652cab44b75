/*
 * Shows one tracked device in a data-bound layout chosen by the caller and wires its controls to
 * dialing, stats, alerts, settings, map, status and alarm arm/disarm commands. The device from the
 * arguments is wrapped in a view model in onCreateView, which onViewCreated and onStart rely on. A
 * loader started in onStart then replaces that model with fresh data, or with null when access is
 * denied, after which every device-dependent click returns early. While resumed, a refresher
 * periodically asks the sync manager for a device sync, and each command response restarts its
 * interval.
 */
package pl.talrotro.trackman.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.TreeMap;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.dialogs.DeviceDetailsSettingsDialog;
import pl.talrotro.trackman.dialogs.SuperStatusDialog;
import pl.talrotro.trackman.loaders.DeviceLoader;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.SendCommandService;
import pl.talrotro.trackman.sync.dtos.UserPermission;
import pl.talrotro.trackman.utils.Refresher;
import pl.talrotro.trackman.viewmodels.DeviceModelVM;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class DeviceDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<DeviceVM> {

    /**
     * Build instances through newInstance so both keys exist when onCreateView reads the
     * arguments.
     */
    public static final String ARG_DEVICE = "pl.talrotro.autogts.args.DEVICE";
    public static final String ARG_LAYOUT_ID = "pl.talrotro.trackman.args.LAYOUT_ID";

    /**
     * Exact, case-sensitive names matched against the model's TCP command types in
     * prepareArmDisarm.
     */
    public static final String ALARM_ARM = "autoAlarmArm";
    public static final String ALARM_DISARM = "autoAlarmDisarm";

    /**
     * layoutId must be a data-binding layout declaring the device, phoneListener and
     * showStatsListener variables and containing the views looked up below without null checks:
     * title, device_name, device_details_map, and the two subscription layouts, each with an image
     * child.
     */
    public static DeviceDetailsFragment newInstance(Device device, int layoutId) {
        DeviceDetailsFragment fragment = new DeviceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICE, device);
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null before onCreateView, then the loader's latest result, which is null once access is
     * denied; protected so subclasses can read it.
     */
    protected DeviceVM device;
    private ViewDataBinding binding;

    /**
     * Resolved once per view in prepareArmDisarm; they stay null without COMMAND_TCP permission or
     * when the model lacks a matching command, and sendCommand then shows a toast instead.
     */
    private CommandType alarmArm;
    private CommandType alarmDisarm;

    /**
     * Progress dialog of the command in flight; cleared when its response arrives or in onDestroy,
     * so a response arriving after destruction is ignored by the receiver.
     */
    private ProgressDialog dialog;
    /**
     * Replaced on every onResume and stopped in onPause.
     */
    private Refresher refresher;

    public DeviceDetailsFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Device d = (Device)getArguments().getSerializable(ARG_DEVICE);
        int layoutId = getArguments().getInt(ARG_LAYOUT_ID);

        device = createDeviceVM(d);
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false);
        // Starts with the argument model; onLoadFinished swaps in the loaded one.
        binding.setVariable(BR.device, device);
        binding.setVariable(BR.phoneListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(device == null)
                    return;

                if(TextUtils.isEmpty(device.getPhoneNumber())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_unknown_phone_number_title)
                            .setMessage(R.string.alert_unknown_phone_number_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                } else {
                    // ACTION_DIAL only opens the dialer prefilled; a number 123456 becomes the URI
                    // tel:123456 and no call is placed without the user.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + device.getPhoneNumber()));
                    startActivity(callIntent);
                }
            }
        });
        binding.setVariable(BR.showStatsListener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(device == null)
                    return;

                if(!Configuration.hasPermission(UserPermission.DEVICE_STATS)) {
                    Configuration.showNoPermissionDialog(getActivity());
                    return;
                }

                // Added over R.id.content rather than replacing, so this fragment stays underneath
                // and Back returns to it.
                Fragment f = Configuration.createStatsFragment(device.toDbModel());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.content, f)
                        .addToBackStack(null)
                        .commit();
            }
        });

        View root = binding.getRoot();
        // Tapping the title opens the full-screen status dialog, gated by the same COMMAND_TCP
        // permission as the alarm buttons.
        root.findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(device == null)
                    return;

                if(!Configuration.hasPermission(UserPermission.COMMAND_TCP)) {
                    Configuration.showNoPermissionDialog(getActivity());
                    return;
                }

                SuperStatusDialog.newInstance(device.getId())
                        .showFullscreen(getActivity().getSupportFragmentManager());
            }
        });
        return root;
    }

    /**
     * The model bound as the layout's device; a layout bound to a subclass of DeviceVM needs that
     * subclass.
     */
    protected DeviceVM createDeviceVM(Device d) {
        return new DeviceVM(getActivity(), d);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = (TextView)view.findViewById(R.id.device_name);
        // OR-ing the flag keeps the paint's existing flags and only adds the underline.
        text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        prepareCircleButtons(view);
    }

    protected void prepareCircleButtons(View rootView) {
        // The alerts and settings buttons are optional in the layout; arm/disarm are checked in
        // prepareArmDisarm.
        ImageView img = (ImageView)rootView.findViewById(R.id.device_details_alerts);
        if(img != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Configuration.hasPermission(UserPermission.ALERTS_READ)) {
                        Configuration.showNoPermissionDialog(getActivity());
                        return;
                    }

                    if(device == null)
                        return;

                    // Unlike stats, this replaces whatever occupies android.R.id.content; Back
                    // restores it from the back stack.
                    AlertsFragment fragment = AlertsFragment.newInstance(1, device.toDbModel());
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(android.R.id.content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }

        prepareArmDisarm(rootView);

        img = (ImageView)rootView.findViewById(R.id.device_details_settings);
        if(img != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(device == null)
                        return;

                    DeviceDetailsSettingsDialog.newInstance(device.toDbModel())
                            .show(getChildFragmentManager(), null);
                }
            });
        }

        img = (ImageView)rootView.findViewById(R.id.device_details_map);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Configuration.hasPermission(UserPermission.HISTORY_READ)) {
                    Configuration.showNoPermissionDialog(getActivity());
                    return;
                }

                if(device == null)
                    return;

                // The parent fragment is removed in the same transaction, so this fragment must be
                // hosted as a child; popping the back stack brings the parent back.
                Fragment f = Configuration.createOnlineMapFragment(device.toDbModel());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(getParentFragment())
                        .add(android.R.id.content, f)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Runs from onViewCreated, before the loader delivers, so these tooltips come from the
        // argument model and are not refreshed by later loads.
        prepareSubscriptionTooltip(rootView.findViewById(R.id.layout_left_subscription), device.getSubscriptionTooltip());
        prepareSubscriptionTooltip(rootView.findViewById(R.id.layout_history_length), device.getHistoryLengthTooltip());
    }

    private void prepareArmDisarm(View rootView) {
        ImageView imgArm = (ImageView)rootView.findViewById(R.id.device_details_arm);
        ImageView imgDisarm = (ImageView)rootView.findViewById(R.id.device_details_disarm);

        // Without the permission both buttons only show the no-permission dialog and no command
        // types are resolved.
        if(!Configuration.hasPermission(UserPermission.COMMAND_TCP)) {
            if(imgArm != null) {
                imgArm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Configuration.showNoPermissionDialog(getActivity());
                    }
                });
            }

            if(imgDisarm != null) {
                imgDisarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Configuration.showNoPermissionDialog(getActivity());
                    }
                });
            }
            return;
        }

        // Looks up the model's TCP commands by the device's model id; if several share a name, the
        // last one wins.
        DeviceModelVM model = Configuration.getResources().getDeviceModel(device.getModelId());
        if(model != null && model.getTCPCommandTypes() != null) {
            for(CommandType cmdType : model.getTCPCommandTypes()) {
                if(ALARM_ARM.equals(cmdType.getName())) {
                    alarmArm = cmdType;
                } else if(ALARM_DISARM.equals(cmdType.getName())) {
                    alarmDisarm = cmdType;
                }
            }
        }

        if(imgArm != null) {
            imgArm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(device == null)
                        return;

                    // An empty map means the command carries no parameters.
                    sendCommand(alarmArm, new TreeMap<String,String>());
                }
            });
        }

        if(imgDisarm != null) {
            imgDisarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(device == null)
                        return;

                    sendCommand(alarmDisarm, new TreeMap<String,String>());
                }
            });
        }
    }

    private void prepareSubscriptionTooltip(View layout, String text) {
        View image = layout.findViewById(R.id.image);
        TooltipCompat.setTooltipText(image, text);
    }

    protected void sendCommand(CommandType commandType, TreeMap<String,String> params) {
        // Covers a model that defines no arm or disarm command, since the fields are only set on a
        // name match.
        if(commandType == null) {
            Toast.makeText(getActivity(), R.string.alert_device_details_model_not_supported_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The receiver handles the command's response; the returned dialog is kept so the response
        // and onDestroy can both close it, whichever comes first.
        dialog = SendCommandService.sendCommand(getActivity(), device.getId(), commandType, params, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(dialog != null) {
                    SendCommandService.onCommandResponseReceived(dialog, intent);
                    // Stopping and starting again restarts the refresh interval from now, so the
                    // next device sync follows the command response by a full interval. While
                    // paused it stays stopped; onResume starts a new one.
                    if(isResumed()) {
                        refresher.stop();
                        refresher.start();
                    }
                    dialog = null;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loader id 0; on a later onStart the existing loader is reused and its last result
        // redelivered rather than a new one created.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Final so the runnable can capture it; the interval is read from prefs on each resume, so
        // a changed setting applies the next time the fragment resumes.
        final ISyncManager syncMan = Configuration.getSyncManager(getActivity());
        Prefs prefs = Configuration.getPrefs(getActivity());
        refresher = new Refresher(new Runnable() {
            @Override
            public void run() {
                syncMan.startDevicesSync(true);
            }
        }, prefs.getDeviceDetailsRefreshInterval());
        refresher.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops periodic device syncs while the fragment is not in the foreground.
        refresher.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(dialog != null) {
            // Dismissing here keeps the progress dialog from outliving the fragment's activity.
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public Loader<DeviceVM> onCreateLoader(int id, Bundle args) {
        // Uses the id of the argument model, since onCreateView has already run.
        return new DeviceLoader(getActivity(), device.getId());
    }

    @Override
    public void onLoadFinished(Loader<DeviceVM> loader, DeviceVM data) {
        if(data == null) {
            // On denial the binding keeps showing the previous model, but the field below becomes
            // null, disabling the click handlers.
            Configuration.showNoAccessDialog(getActivity(), R.string.alert_access_denied_message_device);
        } else {
            binding.setVariable(BR.device, data);
        }

        device = data;
    }

    @Override
    public void onLoaderReset(Loader<DeviceVM> loader) {
        // Unbinds the model so the layout stops holding the loader's data once it is reset.
        binding.setVariable(BR.device, null);
    }
}
