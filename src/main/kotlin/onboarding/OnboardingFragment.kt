package onboarding

import androidx.fragment.app.Fragment
import ui.R

/** Shown while there is no account: asks to open the sign-in link. */
class OnboardingFragment : Fragment(R.layout.fragment_onboarding)
