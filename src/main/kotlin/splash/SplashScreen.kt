package splash

import androidx.core.splashscreen.SplashScreen

/** Removes the splash view as soon as it exits. */
fun SplashScreen.setupSplashScreen() {
    setOnExitAnimationListener { splashScreenView -> splashScreenView.remove() }
}
