/*
 * Keeps the signed-in state in step with AccountManager: checkAccount sets authorized from whether
 * any account of the configured type exists, at construction and on each onLifecycleEvent.
 * authorize adds the account, stores its token and marks the session authorized, while
 * onLifecycleEvent raises accountRemoved when an account seen before has gone.
 */
package viewmodel

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ui.R

/** The session is the app's account in AccountManager, of the type that AuthenticatorService declares. */
class AuthViewModel(application: Application) : AndroidViewModel(application) {
    private val accountManager = AccountManager.get(application)
    private val accountType = application.getString(R.string.account_type)

    private val authorized = MutableStateFlow(false)
    val isAuthorized: StateFlow<Boolean> = authorized

    // The account check is synchronous, so the splash screen never waits for it.
    val isLoading: StateFlow<Boolean> = MutableStateFlow(false)

    private val removed = MutableStateFlow(false)
    val accountRemoved: StateFlow<Boolean> = removed

    init {
        checkAccount()
    }

    fun authorize(email: String, token: String) {
        val account = Account(email, accountType)
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, accountType, token)
        authorized.value = true
    }

    fun onLifecycleEvent() {
        val hadAccount = authorized.value
        checkAccount()
        // Only a change from true to false counts: no account before and none now leaves removed
        // as it was, and once set, removed is never cleared here.
        if (hadAccount && !authorized.value) {
            removed.value = true
        }
    }

    private fun checkAccount() {
        authorized.value = accountManager.getAccountsByType(accountType).isNotEmpty()
    }
}
