package com.lorderex.signalsplatform.Activity

import Q8.a_2
import a0.A0_2
import a0.C0_2
import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import callbacks.AuthLifecycleCallback
import flows.observeWithLifecycle
import onboarding.AuthLifecycleObserver
import onboarding.OnboardingFragment
import splash.setupSplashScreen
import ui.R
import viewmodel.AuthViewModel

class AuthActivity : BaseAuthActivity(R.layout.activity_auth), AuthLifecycleCallback {
    private val viewModel: AuthViewModel by viewModels()

    override fun onLifecycleEvent() {
        viewModel.onLifecycleEvent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash must be installed before super.onCreate, and it stays visible while isLoading
        // is true.
        installSplashScreen()
            .apply {
                setKeepOnScreenCondition { viewModel.isLoading.value }
            }
            .setupSplashScreen()
        enableEdgeToEdge(
            SystemBarStyle.dark(C0_2.i(A0_2.b.d())),
            SystemBarStyle.dark(C0_2.i(A0_2.b.d())),
        )
        super.onCreate(savedInstanceState)
        // The handler rereads the current value and acts only when it is true.
        observeWithLifecycle(viewModel.accountRemoved) {
            if (viewModel.accountRemoved.value) {
                startMainActivity()
            }
        }
        handleDeepLinkIntent()
        checkSessionAndProceed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val uri = intent.data
            if (uri != null && uri.scheme == "posignals" && uri.host == "auth") {
                handleAuthIntent(intent)
                intent.data = null
                intent.replaceExtras(Bundle())
            }
        }
    }

    private fun handleDeepLinkIntent() {
        val uri = intent.data

        if (uri != null) {
            // Extras are cleared after use so that a recreated activity, which keeps the same
            // intent, does not authorize again; links with another scheme or host are ignored,
            // even when they carry extras.
            if (uri.scheme == "posignals" && uri.host == "auth") {
                handleAuthIntent(intent)
                intent.data = null
                intent.replaceExtras(Bundle())
            }
        } else {
            val extras = intent.extras ?: return
            // Without a link, both the email and token keys are required.
            if (extras.containsKey("email") && extras.containsKey("token")) {
                handleAuthIntent(intent)
                intent.replaceExtras(Bundle())
            }
        }
    }

    private fun handleAuthIntent(intent: Intent) {
        val email = intent.getStringExtra("email")
        val token = intent.getStringExtra("token")

        // getStringExtra gives null for a missing or non-string extra, so such intents do nothing.
        if (email != null && token != null) {
            viewModel.authorize(email, token)
        }
    }

    private fun checkSessionAndProceed() {
        if (viewModel.isAuthorized.value) {
            startMainActivity()
        } else {
            val lifecycleObserver = AuthLifecycleObserver(applicationContext, this)

            lifecycle.addObserver(lifecycleObserver)

            val onboardingFragment = OnboardingFragment()

            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, onboardingFragment)
                .commit()
        }
    }

    private fun startMainActivity() {
        try {
            val intent = Intent(applicationContext, MainActivity::class.java)
            // Clearing the task removes this activity from the back stack, and zero animation ids
            // give no transition.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            startActivity(intent, ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle())
            finish()
        } catch (e: Exception) {
            a_2.a.b(e)
        }
    }
}
