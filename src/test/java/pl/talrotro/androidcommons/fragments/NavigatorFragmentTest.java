package pl.talrotro.androidcommons.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.talrotro.androidcommons.R;

@RunWith(RobolectricTestRunner.class)
public class NavigatorFragmentTest {
    public static class Screen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    public static class Navigator extends NavigatorFragment {
        final Screen root = new Screen();

        @Override
        protected Fragment onCreateRootFragment() {
            return root;
        }
    }

    private final Navigator navigator = new Navigator();

    @Test
    public void pushReplaceAndPopWorkOnTheChildBackStackAboveTheRoot() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navigator).commit();
        assertShown(navigator.root, 0);

        Screen first = new Screen();
        Screen second = new Screen();
        Screen third = new Screen();
        navigator.push(first);
        assertShown(first, 1);
        navigator.push(second);
        assertShown(second, 2);
        navigator.replace(third);
        assertShown(third, 2);

        navigator.pop();
        assertShown(first, 1);
        navigator.pop();
        assertShown(navigator.root, 0);
        // Nothing is above the root: pop keeps it and replace acts as push.
        navigator.pop();
        assertShown(navigator.root, 0);
        navigator.replace(second);
        assertShown(second, 1);
    }

    private void assertShown(Fragment fragment, int backStackEntries) {
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, navigator.getChildFragmentManager().findFragmentById(R.id.content));
        assertEquals(backStackEntries, navigator.getChildFragmentManager().getBackStackEntryCount());
        ViewGroup content = (ViewGroup) navigator.getView().findViewById(R.id.content);
        assertEquals(1, content.getChildCount());
        assertSame(fragment.getView(), content.getChildAt(0));
    }
}
