package onboarding

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import callbacks.AuthLifecycleCallback

/** Tells the callback each time the screen resumes, so that the session is checked again. */
class AuthLifecycleObserver(
    context: Context,
    private val callback: AuthLifecycleCallback,
) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        callback.onLifecycleEvent()
    }
}
