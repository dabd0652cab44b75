/*
 * Registration screen that binds an email, password and marketing opt-in through a ViewModel and
 * validates them before sending. register shows a progress dialog, listens on the local broadcast
 * manager for the registration result or a general sync error, and then asks the sync manager to
 * start registration. The receiver handles one result: on success the host activity is told the
 * email, and on failure the error text is shown. onStop drops a pending request so that no dialog
 * outlives the visible fragment.
 */
package pl.talrotro.trackman.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.databinding.FragmentRegisterBinding;
import pl.talrotro.trackman.sync.ServerSyncService;

public class RegisterFragment extends Fragment {
	private ViewModel vm;
	/**
	 * Handles one result per register call: it unregisters itself and clears isReceiverRegistered,
	 * so onStop will not unregister it a second time.
	 */
	private BroadcastReceiver registerResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastManager.unregisterReceiver(this);
			pDialog.dismiss();
			isReceiverRegistered = false;

			// An ERROR_OCCURRED broadcast has no success extra, so it defaults to false and takes
			// the error branch.
			if(intent.getBooleanExtra(ServerSyncService.EXTRA_SUCCESS, false)) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
						.setView(R.layout.dialog_registration_ok)
						.setCancelable(false)
						.setPositiveButton(R.string.btn_go_to_login, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// The dialog cannot be cancelled, so the only way out is this
								// button, which passes the registered email to the host.
								listener.onRegistered(vm.getEmail());
							}
						}).create();
				alertDialog.show();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(R.string.err_general_title)
						.setMessage(intent.getStringExtra(ServerSyncService.EXTRA_ERROR_INFO))
						.setPositiveButton(android.R.string.ok, null)
						.create()
						.show();
			}
		}
	};

	private LocalBroadcastManager broadcastManager;
	private ProgressDialog pDialog;
	private boolean isReceiverRegistered = false;
	private OnRegisteredListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// The host activity must implement OnRegisteredListener, or this cast throws
		// ClassCastException.
		listener = (OnRegisteredListener)getActivity();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new ViewModel is made for each view, so field values do not survive the view being
		// recreated.
		vm = new ViewModel();

		FragmentRegisterBinding binding = FragmentRegisterBinding.inflate(inflater, container, false);
		binding.setVm(vm);

		TextView textView;

		textView = (TextView)binding.getRoot().findViewById(R.id.tv_terms_of_service);
		// LinkMovementMethod is needed to make the anchor built by getLink respond to taps.
		textView.setText(getLink(R.string.misc_rules_url, R.string.lbl_login_agreement_part2_rules));
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		textView = (TextView)binding.getRoot().findViewById(R.id.tv_privacy_policy);
		textView.setText(getLink(R.string.misc_privacy_policy_url, R.string.lbl_login_agreement_part4_privacy));
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		CheckBox checkBox = (CheckBox)binding.getRoot().findViewById(R.id.cb_marketing);
		checkBox.setText(getLink2(R.string.lbl_login_marketing_confirmation_text, R.string.misc_marketing_rules_url, R.string.lbl_login_marketing_confirmation_text_details));
		checkBox.setMovementMethod(LinkMovementMethod.getInstance());

		return binding.getRoot();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Posted to the main looper rather than run directly, so validation errors are cleared
		// after onStart returns, each time the fragment starts.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				vm.clearError();
			}
		});
	}

	public void register() {
		// Indeterminate and not cancelable, so the dialog stays until the receiver or onStop
		// dismisses it.
		pDialog = ProgressDialog.show(getActivity(), null, getString(R.string.lbl_communicating_with_server), true, false);
		// The receiver is registered before the sync starts, so a quick result is not missed. A
		// connection error comes only as ERROR_OCCURRED, and ends the request too.
		IntentFilter filter = new IntentFilter(ServerSyncService.ACTION_REGISTRATION_RESULT);
		filter.addAction(ServerSyncService.ACTION_ERROR_OCCURRED);
		broadcastManager.registerReceiver(registerResultReceiver, filter);
		isReceiverRegistered = true;
		Configuration.getSyncManager(getActivity()).startRegistration(vm.getEmail(), null, vm.getMarketing(), vm.getPassword());
	}

	private Spanned getLink(int urlResId, int titleResId) {
		// Builds an HTML anchor from two string resources. The URL resource goes into href and the
		// title resource becomes the link text.
		return Html.fromHtml(String.format("<a href=\"%s\">%s</a>", getText(urlResId), getText(titleResId)));
	}

	private Spanned getLink2(int regularResId, int urlResId, int titleResId) {
		// Same as getLink, but puts plain text first and the link after it in parentheses.
		return Html.fromHtml(String.format("%s (<a href=\"%s\">%s</a>)", getText(regularResId), getText(urlResId), getText(titleResId)));
	}

	@Override
	public void onStop() {
		super.onStop();
		// If the fragment stops while a request is still pending, the receiver is dropped and that
		// result is never shown, so its progress dialog goes too.
		if(isReceiverRegistered) {
			broadcastManager.unregisterReceiver(registerResultReceiver);
			pDialog.dismiss();
			isReceiverRegistered = false;
		}
	}

	/**
	 * Bindable properties for the form. Only email, marketing and the two error fields notify the
	 * binding when they change.
	 */
	public class ViewModel extends BaseObservable {
		@Bindable private String email;
		@Bindable
		private String password;
		@Bindable private boolean marketing = false;

		@Bindable private String passwordError, emailError;
		/**
		 * Final and created in the constructor, so the binding always gets the same listener
		 * instance.
		 */
		private final View.OnClickListener registerListener;

		private View.OnClickListener createRegisterListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					//validate already displays the errors.
					if(validate())
						register();
				}
			};
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
			notifyPropertyChanged(BR.email);
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
			//no need to raise property change, because password error isn't updated during editing.
			// and this view just updates password in this property
		}

		public boolean getMarketing() {
			return marketing;
		}

		public void setMarketing(boolean marketing) {
			this.marketing = marketing;
			notifyPropertyChanged(BR.marketing);
		}

		public String getPasswordError() {
			return passwordError;
		}

		private void setPasswordError(String passwordError) {
			this.passwordError = passwordError;
			notifyPropertyChanged(BR.passwordError);
		}

		public String getEmailError() {
			return emailError;
		}

		private void setEmailError(String emailError) {
			this.emailError = emailError;
			notifyPropertyChanged(BR.emailError);
		}

		public View.OnClickListener getRegisterListener() {
			return registerListener;
		}

		public ViewModel() {
			registerListener = createRegisterListener();
		}

		public void clearError() {
			setEmailError(null);
			setPasswordError(null);
		}

		/**
		 * Clears both errors first, then sets a message for each failing field. It returns true
		 * only when neither field has an error. Both fields are always checked, so both errors can
		 * show at once.
		 */
		public boolean validate()
		{
			final String requiredFieldErrorMessage = getString(R.string.err_required_field);
			clearError();

			if(vm.getEmail() == null || vm.getEmail().isEmpty())
				setEmailError(requiredFieldErrorMessage);
			else {
				if (vm.getEmail().matches("^[a-zA-Z0-9_!#$%&\u2019*+\\/=?`{|}~^.-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z0-9.-]+$") == false)
					setEmailError(getString(R.string.alert_invalid_email_format_title));
			}

			// The password is only checked for being present; no length or content rule is applied
			// here.
			if(vm.getPassword() == null || vm.getPassword().isEmpty())
				setPasswordError(requiredFieldErrorMessage);

			return getEmailError() == null && getPasswordError() == null;
		}
	}

	/**
	 * Must be implemented by the host activity. It is called with the registered email when the
	 * user confirms the success dialog.
	 */
	public interface OnRegisteredListener {
		void onRegistered(String email);
	}
}
