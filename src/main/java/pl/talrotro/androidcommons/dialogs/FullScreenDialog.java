/*
 * Hosts a subclass's content view inside a full-screen layout with a toolbar and a confirm button.
 * onCreateView inflates the frame and inserts the view returned by onCreateContentView, and
 * onViewCreated then wires the toolbar and button. showFullscreen adds the fragment to the
 * activity's content container on the back stack, so dismiss pops that back stack instead of
 * closing a window. The toolbar and button fields are set only in onViewCreated, so setTitle and
 * setCanConfirm need the view to exist.
 */
package pl.talrotro.androidcommons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import pl.talrotro.androidcommons.R;
import pl.talrotro.androidcommons.utils.ActivityUtils;

public abstract class FullScreenDialog extends DialogFragment {
	/**
	 * A null value in any of these three fields keeps whatever the layout defines for the title,
	 * the button text and the toolbar colour.
	 */
	private final Integer titleResId;
	private final Integer confirmTextResId;
	private final Integer toolbarColorResId;

	private Toolbar toolbar;
	private Button confirmBtn;

	protected FullScreenDialog(Integer titleResId, Integer confirmTextResId, Integer toolbarColorResId) {
		this.titleResId = titleResId;
		this.confirmTextResId = confirmTextResId;
		this.toolbarColorResId = toolbarColorResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_full_screen, container, false);
		FrameLayout content = (FrameLayout)view.findViewById(R.id.content);
		// The content frame is passed only as the parent for layout parameters, so the subclass
		// must return a view that has no parent yet, or addView throws.
		content.addView(onCreateContentView(inflater, content, savedInstanceState));
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		toolbar = (Toolbar)view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if(toolbarColorResId != null) {
			TypedValue typedValue = new TypedValue();
			// The stored id is resolved as a theme attribute, not as a colour resource, and
			// references are followed; typedValue.data is then used directly as the colour int.
			getActivity().getTheme().resolveAttribute(toolbarColorResId, typedValue, true);
			toolbar.setBackgroundColor(typedValue.data);
		}

		if(titleResId != null)
			toolbar.setTitle(titleResId);

		confirmBtn = (Button)view.findViewById(R.id.confirm);
		if(confirmTextResId != null)
			confirmBtn.setText(confirmTextResId);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogConfirmed();
			}
		});
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// When the fragment is shown as a real dialog, the window's own title bar is removed so
		// that the toolbar is the only header.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	/**
	 * Because the fragment is added into a container rather than shown, DialogFragment embeds its
	 * view in the activity content, and addToBackStack lets Back or dismiss remove it.
	 */
	public void showFullscreen(FragmentManager fragmentManager) {
		fragmentManager.beginTransaction()
			.replace(android.R.id.content, this)
			.addToBackStack(null)
			.commit();
	}

	@Override
	public void dismiss() {
		// If the fragment is already detached there is no activity, and the call does nothing.
		if(getActivity() != null) {
			ActivityUtils.hideKeyboard(getActivity());
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	protected abstract void onDialogConfirmed();

	/**
	 * toolbar is null until onViewCreated has run.
	 */
	protected void setTitle(String newTitle) {
		toolbar.setTitle(newTitle);
	}

	/**
	 * Lets a subclass block confirmation, for example until its input is valid; confirmBtn is null
	 * before onViewCreated.
	 */
	protected void setCanConfirm(boolean canConfirm) {
		confirmBtn.setEnabled(canConfirm);
	}
}
