/*
 * Builds a bare FrameLayout as its view and places a MoreSettingsFragment in it as a child
 * fragment.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.settings.MoreSettingsFragment;

/**
 * Fourth page of the phone layout: hosts the settings section list (MoreSettingsFragment).
 */
public class ExtraTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The id gives the child transaction its container.
        layout.setId(android.R.id.widget_frame);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the fragment manager restores the child into the frame, so this check
        // avoids adding a second copy on top of it.
        if (getChildFragmentManager().findFragmentById(android.R.id.widget_frame) == null) {
            getChildFragmentManager().beginTransaction().replace(android.R.id.widget_frame, new MoreSettingsFragment()).commit();
        }
    }
}
