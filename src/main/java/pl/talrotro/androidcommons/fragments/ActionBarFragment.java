package pl.talrotro.androidcommons.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Screen pushed on the activity's back stack: while it is shown, the activity's action bar has an
 * up arrow that goes back.
 */
public class ActionBarFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);
        setHomeAsUp(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setHomeAsUp(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setHomeAsUp(boolean enabled) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
}
