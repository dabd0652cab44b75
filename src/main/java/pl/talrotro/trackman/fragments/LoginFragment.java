/*
 * Shows the login form and runs each login attempt as a local broadcast round trip. The bound
 * ViewModel holds email, password and their validation errors; login() validates it, then picks a
 * path by the entered user name: hidden service commands, the demo account (which first shows
 * DemoRulesFragment), or a normal server login. Each attempt registers the inner
 * LoginResultReceiver before the sync manager starts, and the receiver unregisters itself on the
 * first error or logged-in broadcast. It then opens a rules screen or tells the activity through
 * OnLoggedInListener. Progress dialogs belong partly to the fragment and partly to the receiver,
 * and the lifecycle callbacks dismiss whichever is still open.
 */
package pl.talrotro.trackman.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import pl.talrotro.androidcommons.utils.ActivityUtils;
import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.MainFactory;
import pl.talrotro.trackman.databinding.FragmentLoginBinding;
import pl.talrotro.trackman.sync.ISyncManager;
import pl.talrotro.trackman.sync.ServerSyncService;
import pl.talrotro.trackman.sync.dtos.RulesDto;
import pl.talrotro.trackman.sync.test.RandomSyncManager;
import pl.talrotro.trackman.sync.test.ResourcesFixturesService;

public class LoginFragment extends Fragment {

	/**
	 * Implemented by the host activity: onAttach casts the activity to it, so a host without it
	 * throws ClassCastException on attach.
	 */
	public interface OnLoggedInListener
	{
		/**
		 * Called only after a successful login that leaves no unaccepted active or future rules.
		 */
		void onLoggedIn();
	}

	private LocalBroadcastManager broadcastManager;
	private LoginResultReceiver loginResultReceiver;
	private ViewModel vm;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Built once per attach and reused, so every attempt registers and unregisters this same
		// instance.
		loginResultReceiver = new LoginResultReceiver((OnLoggedInListener) getActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		FragmentLoginBinding binding = FragmentLoginBinding.inflate(inflater, container, false);
		View v = binding.getRoot();

		// Pre-fills the form with the session's stored user name.
		String email = Configuration.getSessionManager(getActivity()).getUsername();
		if("testowy".equals(email)) // nie pokazuj nazwy usera po logoucie z demo
			email = null;

		this.vm = new ViewModel(email);
		binding.setVm(vm);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Back on the form (e.g. out of the demo terms) no attempt is pending: a receiver left
		// registered would take the next attempt's broadcasts twice.
		loginResultReceiver.unregister();

		EditText etPassword = (EditText) view.findViewById(R.id.et_login_password);
		// Pressing Done on the password keyboard submits like the login button; returning false
		// for other IME actions leaves them to default handling.
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				if(actionId != EditorInfo.IME_ACTION_DONE)
					return false;

				login();
				return true;
			}
		});

		view.findViewById(R.id.btn_demo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// These credentials make login() take its demo-account branch, which shows the
				// demo terms first.
				vm.setEmail("testowy");
				vm.setPassword("testowy");
				login();
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// wyczysc bledy walidacji po zakonczeniu inicjalizacji widoku
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				vm.clearError();
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// progressDialog is only non-null after the "demo" service login, so only that path
		// unregisters the receiver here, closing the receiver's dialog too; other paths unregister
		// in onReceive, or in onDestroy when the screen goes first.
		if(progressDialog != null) {
			loginResultReceiver.unregister();
			progressDialog.dismiss();
			progressDialog = null;
			loginResultReceiver.progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// An attempt still pending has no screen left for its result.
		loginResultReceiver.unregister();
		if(loginResultReceiver.progressDialog != null)
			loginResultReceiver.progressDialog.dismiss();
	}

	/**
	 * Bound to the layout through binding.setVm. Only the error setters and clear() call
	 * notifyPropertyChanged, so setEmail and setPassword update values without refreshing the
	 * shown text.
	 */
	public class ViewModel extends BaseObservable
	{
		@Bindable
		private String email;
		@Bindable
		private String password;
		@Bindable
		private String emailError;
		@Bindable
		private String passwordError;

		private final View.OnClickListener loginListener;

		/**
		 * Resolved with getString when the ViewModel is built, so it must be created while the
		 * fragment is attached, as onCreateView does.
		 */
		private final String errRequired = getString(R.string.err_required_field);

		public ViewModel(String email)
		{
			this.email = email;
			loginListener = createLoginListener();
		}

		@NonNull
		private View.OnClickListener createLoginListener()
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					login();
				}
			};
		}

		public String getEmail()
		{
			return email;
		}

		public void setEmail(String email)
		{
			this.email = email;
		}

		public String getPassword()
		{
			return password;
		}

		public void setPassword(String password)
		{
			this.password = password;
		}

		public String getEmailError()
		{
			return emailError;
		}

		private void setEmailError(String emailError)
		{
			this.emailError = emailError;
			notifyPropertyChanged(BR.emailError);
		}

		public String getPasswordError()
		{
			return passwordError;
		}

		private void setPasswordError(String passwordError)
		{
			this.passwordError = passwordError;
			notifyPropertyChanged(BR.passwordError);
		}

		public void clearError()
		{
			setEmailError(null);
			setPasswordError(null);
		}

		public View.OnClickListener getLoginListener()
		{
			return loginListener;
		}

		/**
		 * Resets both errors, then marks each missing field. For example, email "a" with a null
		 * password sets only passwordError and returns false. Each error setter notifies the
		 * binding, so the messages appear at once.
		 */
		public boolean validate()
		{
			clearError();

			if(email == null || email.isEmpty())
				setEmailError(errRequired);

			if(password == null || password.isEmpty())
				setPasswordError(errRequired);

			return getEmailError() == null && getPasswordError() == null;
		}

		/**
		 * Empties both fields and pushes them to the view, so a service command's text does not
		 * stay in the form after it runs.
		 */
		public void clear()
		{
			email = "";
			password = "";
			notifyPropertyChanged(BR.email);
			notifyPropertyChanged(BR.password);
		}
	}

	/**
	 * Does nothing until both fields pass validation. On each path that starts a login, the
	 * receiver is registered before startLogin so the result broadcast has a listener.
	 */
	public void login()
	{
		if(!vm.validate())
			return;

		if("@@/dm/root".equals(vm.getEmail())) // ukryty login serwisowy
		{
			Prefs prefs = Configuration.getPrefs(getActivity());
			// A password of the form "setaddr X" stores X, passed through decodeAddress, as the
			// server address, then clears the form.
			if(vm.getPassword().startsWith("setaddr "))
			{
				String serverAddr = decodeAddress();
				prefs.setServerAddress(serverAddr);
				Toast.makeText(getActivity(), "Server address set to " + serverAddr, Toast.LENGTH_SHORT).show();
				vm.clear();
			}
			else if("info".equals(vm.getPassword()))
			{
				// Stays empty if the package lookup fails, so the dialog still shows.
				String version = "";
				try {
					version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				new AlertDialog.Builder(getActivity())
						.setMessage("version: " + version + "\n" +
								"server address: " + prefs.getserverAddress())
						.setPositiveButton(android.R.string.ok, null)
						.create().show();
			}
			else if("demo".equals(vm.getPassword()))
			{
				// Replaces the global configuration with a random sync manager and fixture
				// resources. The following startResourcesSync and getSyncManager calls therefore
				// use these test implementations for the "TEST" login.
				Configuration.setUp(new MainFactory.Builder()
						.setSyncManagerFactory(new MainFactory.Factory<ISyncManager>() {
							@Override
							public ISyncManager create(Context context) {
								return new RandomSyncManager(context);
							}
						})
						.setResManager(new MainFactory.IResManager() {
							@Override
							public void syncResources(Context context) {
								context.startService(new Intent(context, ResourcesFixturesService.class));
							}
						}).create());
				// Two dialogs are shown on this path: the fragment's own and the receiver's, both
				// dismissed on the result or in onPause.
				progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.lbl_logging_in), true, false);
				loginResultReceiver.showProgressDialog();
				loginResultReceiver.register();
				Configuration.startResourcesSync(getActivity());
				Configuration.getSyncManager(getActivity()).startLogin("TEST", "");
			}
		}
		else if("testowy".equals(vm.getEmail()))
		{
			// The demo account first shows DemoRulesFragment on the back stack. Registering now
			// lets its ACTION_DEMO_LOGIN_START broadcast open the receiver's progress dialog and
			// catch the later result.
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new DemoRulesFragment())
					.addToBackStack(null)
					.commit();
			loginResultReceiver.register();
		}
		else {
			// Normal path: shows the receiver's dialog, registers, then starts the real login with
			// the entered credentials.
			loginResultReceiver.showProgressDialog();
			loginResultReceiver.register();
			Configuration.getSyncManager(getActivity()).startLogin(vm.getEmail(), vm.getPassword());
		}
	}

	/**
	 * Takes the text after the 8-character "setaddr " prefix and trims it. A "#" name matching a
	 * known alias, ignoring case, maps to its fixed URL; any other text, including an unknown "#"
	 * name, is returned as typed. For example, "setaddr  #DO " trims to "#DO", which matches the
	 * last alias.
	 */
	public String decodeAddress() {
		String addr = vm.getPassword().substring(8).trim();
		if(addr.startsWith("#")) {
			if ("#trackman".equalsIgnoreCase(addr)) {
				return "https://gps.service-a.example/api/v1/";
			} else if ("#petio".equalsIgnoreCase(addr)) {
				return "https://gps.service-b.example/api/v1/";
			} else if ("#test178".equalsIgnoreCase(addr)) {
				return "https://staging-a.service-b.example/api/v1/";
			} else if ("#test39".equalsIgnoreCase(addr)) {
				return "https://staging-b.service-b.example/api/v1/";
			} else if ("#do".equalsIgnoreCase(addr)) {
				return "https://203.0.113.10/api/v1/";
			}
		}
		return addr;
	}

	/**
	 * Listens on the local broadcast manager for three actions: login error, logged-in and demo
	 * start.
	 */
	private class LoginResultReceiver extends BroadcastReceiver
	{
		private final IntentFilter filter;
		/**
		 * The receiver's own dialog, separate from the fragment field of the same name.
		 */
		private ProgressDialog progressDialog;
		private final OnLoggedInListener listener;

		public LoginResultReceiver(OnLoggedInListener listener)
		{
			filter = new IntentFilter();
			filter.addAction(ServerSyncService.ACTION_ERROR_OCCURRED);
			filter.addAction(ServerSyncService.ACTION_LOGGED_IN);
			filter.addAction(DemoRulesFragment.ACTION_DEMO_LOGIN_START);
			this.listener = listener;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A demo-start broadcast only opens the dialog and keeps the receiver registered for
			// the result that follows.
			if(DemoRulesFragment.ACTION_DEMO_LOGIN_START.equals(intent.getAction()))
			{
				showProgressDialog();
				return;
			}

			// The first error or login result ends the attempt, so the receiver stops listening
			// before it handles the result.
			broadcastManager.unregisterReceiver(this);

			if(progressDialog != null)
				progressDialog.dismiss();
			// The "demo" service login's own dialog ends with the attempt too.
			if(LoginFragment.this.progressDialog != null) {
				LoginFragment.this.progressDialog.dismiss();
				LoginFragment.this.progressDialog = null;
			}

			// An error needs nothing more here: the dialogs are already closed and the form stays.
			if (ServerSyncService.ACTION_LOGGED_IN.equals(intent.getAction()))
			{
				// Both extras are dereferenced through length, so the sender must include both
				// arrays, even when they are empty.
				RulesDto[] activeRules = (RulesDto[]) intent.getParcelableArrayExtra(ServerSyncService.EXTRA_UNACCEPTED_ACTIVE_RULES);
				RulesDto[] futureRules = (RulesDto[]) intent.getParcelableArrayExtra(ServerSyncService.EXTRA_UNACCEPTED_FUTURE_RULES);

				ActivityUtils.hideKeyboard(getActivity());
				// Active rules take precedence over future ones; the activity gets onLoggedIn only
				// when neither has any.
				if(activeRules.length != 0)
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content, RulesFragment.newInstance(activeRules))
							.commit();
				else if(futureRules.length != 0)
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content, RulesFragment.newInstance(futureRules))
							.commit();
				else
					listener.onLoggedIn();
			}
		}

		public void showProgressDialog()
		{
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.lbl_logging_in), true, false);
		}

		public void register()
		{
			broadcastManager.registerReceiver(this, filter);
		}

		public void unregister()
		{
			broadcastManager.unregisterReceiver(this);
		}
	}

	/**
	 * Lets the host pre-fill the email; it is ignored before onCreateView has created the
	 * ViewModel.
	 */
	public void setEmail(String email)
	{
		if(vm != null)
			vm.setEmail(email);
	}
}
