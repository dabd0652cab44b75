// Stand-in for the support-v4 android.support.v4.app.DialogFragment. Shown with show(), it has no container: its
// dialog (from onCreateDialog, then setupDialog) holds its view and is on screen while the fragment is started, and
// closing the dialog removes the fragment. Added to a container it is a plain fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    /** The user closed the dialog (Back, a touch outside, a button): the fragment goes too. */
    private final DialogInterface.OnDismissListener closed = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface closedDialog) {
            if (closedDialog == dialog) {
                dismiss();
            }
        }
    };

    /**
     * Adds this fragment, without a container, to the manager.
     */
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    /**
     * Closes the dialog and removes the fragment.
     */
    public void dismiss() {
        closeDialog();
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public int getTheme() {
        return 0;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    /**
     * Called with the dialog onCreateDialog made, before the fragment's view is made.
     */
    public void setupDialog(Dialog dialog, int style) {
    }

    @Override
    View makeView(ViewGroup container) {
        if (getId() != 0) {
            return super.makeView(container);
        }
        dialog = onCreateDialog(null);
        setupDialog(dialog, 0);
        View view = onCreateView(LayoutInflater.from(dialog.getContext()), null, null);
        if (view != null) {
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
        dialog.setOnDismissListener(closed);
        return view;
    }

    /**
     * The dialog shows while the fragment is started, hides when it stops and goes with its view.
     */
    @Override
    void stageChanged() {
        if (dialog == null) {
            return;
        }
        if (stage == STARTED) {
            dialog.show();
        } else if (stage == VIEW_CREATED) {
            dialog.hide();
        } else if (stage == CREATED) {
            closeDialog();
        }
    }

    private void closeDialog() {
        Dialog closing = dialog;
        dialog = null;
        if (closing != null) {
            closing.dismiss();
        }
    }
}
