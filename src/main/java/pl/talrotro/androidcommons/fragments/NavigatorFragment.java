package pl.talrotro.androidcommons.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.talrotro.androidcommons.R;
import pl.talrotro.androidcommons.utils.ActivityUtils;

/**
 * Fragment hosting its own child back stack in R.id.content, starting from a root fragment.
 */
public abstract class NavigatorFragment extends Fragment {
    private Fragment rootFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is added on a first creation only, as a recreated navigator gets its children
        // back from the saved state; it is not put on the back stack, so pop never removes it.
        if (savedInstanceState != null)
            return;
        rootFragment = onCreateRootFragment();
        getChildFragmentManager().beginTransaction().add(R.id.content, rootFragment).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigator, container, false);
    }

    /**
     * Adds new fragment to back stack and replaces it in container.
     * @param fragment Added fragment
     */
    public void push(Fragment fragment) {
        ActivityUtils.hideKeyboard(getActivity());
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Replaces last fragment in back stack and in container with new one.
     * @param fragment New fragment
     */
    public void replace(Fragment fragment) {
        ActivityUtils.hideKeyboard(getActivity());
        // Pops the top entry then pushes the new fragment; when only the root is shown the pop has
        // nothing to remove and this acts like push.
        getChildFragmentManager().popBackStack();
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Pops current fragment from container.
     */
    public void pop() {
        ActivityUtils.hideKeyboard(getActivity());
        getChildFragmentManager().popBackStack();
    }

    /**
     * Creates root fragment shown in container. Fragment cannot be null.
     */
    protected abstract Fragment onCreateRootFragment();
}
