/*
 * The rules passed to newInstance feed a RulesVersionAdapter, whose isValid result sets the
 * continue button after each item click. A tap disables the button, registers resultReceiver for
 * the accepted and error actions, and starts the rules sync with the adapter's acceptance. The
 * receiver unregisters itself on its first broadcast. On success it tells the activity that the
 * login is complete; on error it sets the button from isValid again.
 */
package pl.talrotro.trackman.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.adapters.RulesVersionAdapter;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesDto;

/**
 * Rules the user has not accepted yet, shown after login. Continue is enabled once every
 * obligatory version is checked; it sends the accepted and rejected ids to the server and, when
 * the server has taken them, the login goes on.
 */
public class RulesFragment extends Fragment {
    private static final String ARG_RULES = "pl.talrotro.trackman.args.RULES";

    private RulesVersionAdapter adapter;
    private Button btnAccept;
    /**
     * Obtained in onViewCreated; the receiver and onDestroyView use it, so neither may run before
     * that.
     */
    private LocalBroadcastManager lbm;

    /**
     * Unregisters itself on the first broadcast it gets, so each tap on continue is answered once.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lbm.unregisterReceiver(this);
            // The hosting activity must implement LoginFragment.OnLoggedInListener. Any other
            // action, which with this filter is the error one, re-enables continue only if the
            // choices are still valid.
            if (ServerSyncService.ACTION_RULES_ACCEPTED.equals(intent.getAction()))
                ((LoginFragment.OnLoggedInListener) getActivity()).onLoggedIn();
            else
                btnAccept.setEnabled(adapter.isValid());
        }
    };

    /**
     * The rules go in as a Serializable array, because their Parcelable form drops the id and the
     * start date.
     */
    public static RulesFragment newInstance(RulesDto[] rules) {
        RulesFragment fragment = new RulesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RULES, rules);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rules, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lbm = LocalBroadcastManager.getInstance(getActivity());
        btnAccept = (Button) view.findViewById(R.id.btn_accept);
        // Every item click checks isValid again, so the button follows the choices as they change.
        adapter = new RulesVersionAdapter(getActivity(), (RulesDto[]) getArguments().getSerializable(ARG_RULES),
                new RulesVersionAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick() {
                        btnAccept.setEnabled(adapter.isValid());
                    }
                });
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_rules);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);

        btnAccept.setEnabled(adapter.isValid());
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off while the sync runs; the error branch of resultReceiver turns it back on.
                btnAccept.setEnabled(false);
                IntentFilter filter = new IntentFilter(ServerSyncService.ACTION_RULES_ACCEPTED);
                filter.addAction(ServerSyncService.ACTION_ERROR_OCCURRED);
                // Registered before the sync starts, so a quick reply is not missed.
                lbm.registerReceiver(resultReceiver, filter);
                Configuration.getSyncManager(getActivity()).startRulesSync(adapter.getRulesAcceptance());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops listening when the view goes while a sync is still pending, since the receiver
        // touches the button.
        lbm.unregisterReceiver(resultReceiver);
    }
}
