/*
 * Shows adapter items in a GridView inside an AlertDialog titled from a string resource. The
 * column count and title travel in the arguments bundle, and ARG_LAYOUT_ID may swap in another
 * layout. onCreateDialog calls onCreateView and onViewCreated itself to build the alert's content.
 * Tapping a cell dismisses the dialog and passes the position and id to an optional listener. The
 * adapter and listener are kept only in fields, not in the arguments, so a recreated instance has
 * none until they are set again.
 */
package pl.talrotro.androidcommons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import pl.talrotro.androidcommons.R;
import pl.talrotro.androidcommons.utils.ContextUtils;

public class GridDialog extends DialogFragment {
	public interface OnItemClickListener {
		void onItemClick(int position, long id);
	}

	/**
	 * Public so that callers or subclasses can supply their own layout, which must still contain a
	 * GridView with the id content.
	 */
	public static final String ARG_LAYOUT_ID = "pl.talrotro.androidcommons.args.LAYOUT_ID";
	private static final String ARG_NUM_COLUMNS = "pl.talrotro.androidcommons.args.NUM_COLUMNS";
	private static final String ARG_DIALOG_TITLE = "pl.talrotro.androidcommons.args.DIALOG_TITLE";
	/**
	 * Spacing in dp, converted to pixels in onCreate using the activity's display metrics.
	 */
	private static final int ITEMS_SPACING_DP = 8;

	private int itemsSpacing;
	private int numColumns;

	private GridView grid;
	private ListAdapter adapter;
	private int titleResId;
	private OnItemClickListener onItemClickListener;

	public GridDialog() {}

	public static GridDialog newInstance(int numColumns, int titleResId) {
		GridDialog dialog = new GridDialog();
		Bundle args = new Bundle();
		fillArgs(args, numColumns, titleResId);
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Protected and static so that subclasses can fill their own argument bundles with the same
	 * keys.
	 */
	protected static void fillArgs(Bundle args, int numColumns, int titleResId) {
		args.putInt(ARG_NUM_COLUMNS, numColumns);
		args.putInt(ARG_DIALOG_TITLE, titleResId);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemsSpacing = ContextUtils.dpToPx(getActivity(), ITEMS_SPACING_DP);
		// A missing column count defaults to one column; a missing title reads as 0.
		numColumns = getArguments().getInt(ARG_NUM_COLUMNS, 1);
		titleResId = getArguments().getInt(ARG_DIALOG_TITLE);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// No container exists yet, and getDialog is still null here, so the guard in onCreateView
		// lets the layout inflate.
		final View contentView = onCreateView(LayoutInflater.from(getActivity()), null, savedInstanceState);

		// Called by hand because the lifecycle's own pass gets a null view from onCreateView and
		// therefore skips onViewCreated.
		onViewCreated(contentView, savedInstanceState);

		return builder
			.setTitle(titleResId)
			.setView(contentView)
			.create();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The lifecycle's own call comes once onCreateDialog has built the dialog, which keeps the
		// view made there; a view returned here would replace the title and the whole alert layout.
		if(getDialog() != null)
			return null;
		int layoutId = R.layout.dialog_grid;
		if(getArguments() != null && getArguments().containsKey(ARG_LAYOUT_ID))
			layoutId = getArguments().getInt(ARG_LAYOUT_ID);
		return inflater.inflate(layoutId, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Any custom layout must have a GridView with this id, or the cast or the calls below
		// fail.
		grid = (GridView)view.findViewById(R.id.content);
		grid.setHorizontalSpacing(itemsSpacing);
		grid.setVerticalSpacing(itemsSpacing);
		grid.setNumColumns(numColumns);

		// The adapter may still be null here; a later setAdapter call fills the grid.
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// With no listener set, a tap only closes the dialog.
				if(onItemClickListener != null)
					onItemClickListener.onItemClick(position, id);
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// Before the grid exists, the adapter is only stored, and onViewCreated applies it later.
		if(grid != null)
			grid.setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
