/*
 * Launches one coroutine in the owner's lifecycle scope, where repeatOnLifecycle starts collecting
 * each time the owner reaches STARTED and cancels the collection when it stops; everything ends
 * when the owner is destroyed.
 */
package flows

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects the flow while the owner is started. */
fun <T> LifecycleOwner.observeWithLifecycle(flow: Flow<T>, action: suspend (T) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { action(it) }
        }
    }
}
