package com.lorderex.auth.feature.common.services

import android.app.Service
import usecase.SendAccountDeletedLifecycleUseCase

/** Fills AuthenticatorService's injected field before its onCreate uses it, as a DI framework's generated base does. */
internal abstract class BaseAuthenticatorService : Service() {
    override fun onCreate() {
        (this as AuthenticatorService).sendAccountDeletedLifecycleUseCase = SendAccountDeletedLifecycleUseCase()
        super.onCreate()
    }
}
