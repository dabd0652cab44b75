/*
 * A bottom sheet offering to add a GPS or BLE device. setupDialog inflates the layout, holds the
 * sheet expanded so it cannot be dragged, and wires three buttons. Each button dismisses the
 * sheet; the GPS and BLE buttons then call the parent fragment through Listener.
 */
package pl.talrotro.trackman.dialogs;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import pl.talrotro.trackman.R;

public class AddDeviceDialog extends BottomSheetDialogFragment {
    /**
     * Implemented by the parent fragment, which receives the user's choice.
     */
    public interface Listener {
        void onAddGps();
        void onAddBle();
    }
    
    @Override public void setupDialog(Dialog dialog, int style) {
        // The parent fragment must implement Listener, or this cast throws ClassCastException. A
        // missing parent leaves the listener null, and the GPS and BLE buttons then fail when
        // tapped.
        final Listener listener = (Listener) getParentFragment();
        
        View contentView = View.inflate(getActivity(), R.layout.dialog_add_device, null);
        dialog.setContentView(contentView);

        // The content view's parent is the sheet inside a CoordinatorLayout, and its layout params
        // carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        final BottomSheetBehavior<?> behavior = (BottomSheetBehavior) layoutParams.getBehavior();
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Snapping back to expanded whenever a drag starts keeps a swipe from collapsing
                // or hiding the sheet.
                if( newState == BottomSheetBehavior.STATE_DRAGGING )
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
        });
    
        contentView.findViewById(R.id.add_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the sheet is on its way out when the
                // parent reacts.
                AddDeviceDialog.this.dismiss();
                listener.onAddGps();
            }
        });

        contentView.findViewById(R.id.add_ble).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceDialog.this.dismiss();
                listener.onAddBle();
            }
        });

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDeviceDialog.this.dismiss();
            }
        });
    }
}
