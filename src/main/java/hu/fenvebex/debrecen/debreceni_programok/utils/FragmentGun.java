package hu.fenvebex.debrecen.debreceni_programok.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Shows a fragment in a container and puts the change on the back stack under its tag.
 */
public class FragmentGun {

    private FragmentManager fragmentManager;

    public FragmentGun(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces the content of the container with the fragment. The tag names both the fragment
     * (for findFragmentByTag) and the back stack entry.
     */
    public void createFragment(Fragment fragment, String tag, int containerViewId) {
        fragmentManager.beginTransaction()
                .replace(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
