/*
 * Registers itself as the host activity's current fragment while resumed and clears that on stop;
 * the host activity must implement HostActor, or the cast throws.
 */
package by.peltelin.avid.android.avidreader.ui

import androidx.fragment.app.Fragment
import by.peltelin.avid.android.avidreader.intf.HostActor

class HostActorFragment: Fragment() {
    override fun onResume() {
        super.onResume()
        if(isAdded) {
            (requireActivity() as HostActor).setCurrentFragment(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if(isAdded) {
            val hostActor = requireActivity() as HostActor
            hostActor.setCurrentFragment(null)
        }
    }
}
