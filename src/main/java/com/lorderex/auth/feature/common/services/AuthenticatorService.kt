/*
 * Android account authenticator service that hands the system a binder for an authenticator which
 * supports nothing beyond account removal. The authenticator is built in onCreate with the
 * injected use case and dropped in onDestroy, and onBind returns its binder only for the
 * authenticator action. When the system asks whether an account may be removed, the use case runs
 * first, any exception it throws is caught, and the base class's answer is returned.
 */
package com.lorderex.auth.feature.common.services

import Q8.a_2
import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import javax.inject.Inject
import usecase.SendAccountDeletedLifecycleUseCase

internal class AuthenticatorService : BaseAuthenticatorService() {
    @Inject
    lateinit var sendAccountDeletedLifecycleUseCase: SendAccountDeletedLifecycleUseCase

    private var accountAuthenticator: AccountAuthenticator? = null

    override fun onBind(intent: Intent): IBinder? {
        // Binds for any other action, or after onDestroy, return null.
        return if (intent.action != null && intent.action == AccountManager.ACTION_AUTHENTICATOR_INTENT) {
            accountAuthenticator?.iBinder
        } else {
            null
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The lateinit use case must already be injected at this point, because reading it while
        // unset throws.
        accountAuthenticator = AccountAuthenticator(
            applicationContext,
            sendAccountDeletedLifecycleUseCase,
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        accountAuthenticator = null
    }

    /**
     * As a nested, non-inner class that is given the application context, it keeps no reference to
     * the service.
     */
    private class AccountAuthenticator(
        context: Context,
        private val sendAccountDeletedLifecycleUseCase: SendAccountDeletedLifecycleUseCase,
    ) : AbstractAccountAuthenticator(context.applicationContext) {
        /**
         * Adding accounts through the system returns an empty bundle and starts no flow; the other
         * operations below return null.
         */
        override fun addAccount(
            response: AccountAuthenticatorResponse,
            accountType: String,
            authTokenType: String?,
            requiredFeatures: Array<out String>?,
            options: Bundle?,
        ): Bundle {
            return Bundle()
        }

        override fun confirmCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            options: Bundle?,
        ): Bundle? {
            return null
        }

        override fun editProperties(
            response: AccountAuthenticatorResponse,
            accountType: String,
        ): Bundle? {
            return null
        }

        @Throws(NetworkErrorException::class)
        override fun getAccountRemovalAllowed(
            response: AccountAuthenticatorResponse,
            account: Account,
        ): Bundle {
            // Exceptions are caught so the removal check still completes; the base implementation
            // allows removal.
            try {
                sendAccountDeletedLifecycleUseCase()
            } catch (e: Exception) {
                a_2.a.b(e)
            }

            return super.getAccountRemovalAllowed(response, account)
        }

        override fun getAuthToken(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String?,
            options: Bundle?,
        ): Bundle? {
            return null
        }

        override fun getAuthTokenLabel(authTokenType: String?): String? {
            return null
        }

        override fun hasFeatures(
            response: AccountAuthenticatorResponse,
            account: Account,
            features: Array<out String>?,
        ): Bundle? {
            return null
        }

        override fun updateCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String?,
            options: Bundle?,
        ): Bundle? {
            return null
        }
    }
}
