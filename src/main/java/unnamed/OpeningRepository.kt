package unnamed

/**
 * What the opening flow reads to pick its step: whether the onboarding was seen and whether the user is signed in.
 */
class OpeningRepository(private val preferences: Dependencies, private val sessionStore: SessionStore) {
    val isOnboardingDone: Boolean get() = preferences.getBoolean(KEY_ONBOARDING_DONE, false) == true

    fun setOnboardingDone() = preferences.put(KEY_ONBOARDING_DONE, true)

    val isSignedIn: Boolean get() = sessionStore.isSignedIn

    companion object {
        const val KEY_ONBOARDING_DONE = "OnboardingDone"
    }
}
