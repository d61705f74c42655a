/*
 * AuthLifecycleObserver calls onLifecycleEvent on every resume of the screen it observes.
 */
package callbacks

interface AuthLifecycleCallback {
    fun onLifecycleEvent()
}
