/*
 * Checks the opening flow's routing. The view model's step moves from ONBOARDING to SIGN_IN once
 * onboarding is done, and to LOBBY once UserAuthenticated reaches the shared model. A
 * restartAction extra of SURVEY makes OpeningActivity launch SurveyActivity, whose back button
 * restarts OpeningActivity in a cleared task. The last test checks that launchMainScreen attaches
 * that extra.
 */
package io.healthy.dip.opening

import android.content.Intent
import io.healthy.dip.survey.SurveyActivity
import io.healthy.urine.model.reducers.Actions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppContainer
import unnamed.CameraLauncher
import unnamed.OpeningViewModel.Step

@RunWith(RobolectricTestRunner::class)
class OpeningTest {
    @Test
    fun stepGoesFromOnboardingToSignInToLobby() {
        val opening = Robolectric.buildActivity(OpeningActivity::class.java).setup().get()
        val vm = opening.openingViewModel
        assertEquals(Step.ONBOARDING, vm.step)
        vm.onOnboardingDone()
        assertEquals(Step.SIGN_IN, vm.step)
        // The step changes on the model dispatch alone; nothing is called on vm for this
        // transition.
        AppContainer.component.model.get().dispatch(Actions.UserAuthenticated("t", "p"))
        assertEquals(Step.LOBBY, vm.step)
    }

    @Test
    fun surveyRestartActionOpensTheSurveyAndItsBackRestartsTheFlow() {
        val intent = Intent().putExtra("restartAction", "SURVEY")
        val opening = Robolectric.buildActivity(OpeningActivity::class.java, intent).setup().get()
        val started = shadowOf(opening).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, started.component?.className)

        // The survey is built from the exact intent that OpeningActivity recorded, so it receives
        // the same extras.
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, started).setup().get()
        survey.onBackPressed()
        val back = shadowOf(survey).nextStartedActivity
        assertEquals(OpeningActivity::class.java.name, back.component?.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(survey.isFinishing)
    }

    @Test
    fun mainScreenWithSurveyCarriesTheRestartAction() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        // With showSurvey true, launchMainScreen must put the SURVEY restartAction on its intent.
        // A SplashActivity that is only created, not resumed, is enough to launch from.
        CameraLauncher.launchMainScreen(activity, showSurvey = true)
        assertEquals("SURVEY", shadowOf(activity).nextStartedActivity.getStringExtra("restartAction"))
    }
}
