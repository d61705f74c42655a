/*
 * Checks sign-in under Robolectric. An auth link that carries email and token extras makes
 * AuthActivity store an account with its token and start MainActivity. A link without them leaves
 * the onboarding fragment showing until a later link arrives through newIntent.
 * AuthenticatorService binds only for the authenticator action and allows removal of an account
 * while logging under SendAccountDeleted. freshApp clears the view model factory singleton before
 * each test.
 */
package com.lorderex.signalsplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.lifecycle.ViewModelProvider;

import com.lorderex.auth.feature.common.services.AuthenticatorService;
import com.lorderex.signalsplatform.Activity.AuthActivity;
import com.lorderex.signalsplatform.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import onboarding.OnboardingFragment;

/** The sign-in link and the account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    private Application app;
    private String accountType;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Read from resources, so the test uses the same account_type string as the app.
        accountType = app.getString(R.string.account_type);
        // The view models' factory is a static singleton that would keep an earlier test's application.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // With the static field null, the next ViewModelProvider lookup builds a factory for this
        // test's application.
        factory.set(null, null);
    }

    private static Intent link(String email, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("posignals://auth"));
        // A null email gives a bare link with no extras, the case AuthActivity treats as no
        // account yet.
        return email == null ? intent : intent.putExtra("email", email).putExtra("token", token);
    }

    @Test
    public void signInLinkSavesTheAccountAndGoesOnToTheMainScreen() {
        // setup runs the activity through create, start and resume, so the link has been handled
        // before the asserts.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, link("ann@example.com", "t0k3n")).setup().get();

        Account[] accounts = AccountManager.get(app).getAccountsByType(accountType);
        assertEquals(1, accounts.length);
        assertEquals("ann@example.com", accounts[0].name);
        // peekAuthToken reads the cached token without calling the authenticator, so it shows
        // exactly what setAuthToken stored.
        assertEquals("t0k3n", AccountManager.get(app).peekAuthToken(accounts[0], accountType));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sign-in screen closes once the main screen has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAccountItShowsTheOnboardingAndTakesALaterLink() {
        ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, link(null, null)).setup();
        AuthActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(ui.R.id.fragment_container) instanceof OnboardingFragment);
        // No started activity and no finish mean the app stays on onboarding.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // newIntent hands a link to the running activity, covering a link that arrives after
        // onboarding is shown.
        controller.newIntent(link("bob@example.com", "secret"));
        assertEquals("bob@example.com", AccountManager.get(app).getAccountsByType(accountType)[0].name);
    }

    @Test
    public void authenticatorBindsOnlyForItsActionAndAllowsRemovalAfterSendingTheEvent() throws Exception {
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // create runs BaseAuthenticatorService.onCreate, which fills the use case field before the
        // service's own onCreate uses it.
        AuthenticatorService service = Robolectric.buildService(AuthenticatorService.class, bind).create().get();
        // Any action other than the authenticator one gets a null binder.
        assertNull(service.onBind(new Intent("other")));
        IBinder binder = service.onBind(bind);
        assertNotNull(binder);

        // The framework's authenticator transport rejects callers without ACCOUNT_MANAGER, so the
        // test grants it before the call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // A one-element array lets the anonymous response hand its result back; the call runs
        // in-process and returns before the assert, so result[0] is already set.
        Bundle[] result = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).getAccountRemovalAllowed(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, new Account("ann@example.com", accountType));

        assertTrue(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        // The assert takes Robolectric's captured log under the SendAccountDeleted tag as the sign
        // that the event went out.
        assertFalse(ShadowLog.getLogsForTag("SendAccountDeleted").isEmpty());
    }
}

