package by.peltelin.avid.android.avidreader.intf;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The activity that hosts the fragments. A Java interface, so Kotlin callers can use both
 * {@code currentFragment = f} and {@code setCurrentFragment(f)}.
 */
public interface HostActor {
    @Nullable
    Fragment getCurrentFragment();

    void setCurrentFragment(@Nullable Fragment fragment);
}
