/*
 * Follows the survey from OpeningActivity to SurveyActivity and back. The next-flow action puts
 * the survey URL on the model and the order manager holds an exam. Opening with restartAction
 * "SURVEY" therefore starts SurveyActivity, whose WebView loads that URL with the order id
 * appended. The served page links to the done URL. The WebView client takes over that URL, stores
 * SurveyViewed in the preferences and starts OpeningActivity again.
 */
package io.healthy.dip.survey

import android.content.Intent
import android.webkit.WebView
import io.healthy.dip.R
import io.healthy.dip.opening.OpeningActivity
import io.healthy.urine.model.reducers.Actions
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import unnamed.AppContainer
import unnamed.ExamInfo
import unnamed.graphFor

@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    private lateinit var backend: BackendServer

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        AppContainer.component = graphFor(backend)
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun theServedSurveyLinksToTheDoneAddressWhichStoresSurveyViewedAndReturns() {
        val component = AppContainer.component
        // port() returns the free port the server took when started with 0.
        val surveyUrl = "http://127.0.0.1:${backend.port()}/survey"
        component.model.get().dispatch(Actions.OnNextFlowUpdate(surveyUrl, null))
        // The exam's order id, "order-7", becomes the orderId query parameter of the loaded page.
        component.orderManagerProvider.get().examInfo = ExamInfo("order-7", null, 0)

        val opening = Robolectric.buildActivity(OpeningActivity::class.java, Intent().putExtra("restartAction", "SURVEY")).setup().get()
        // The intent OpeningActivity started is handed on, so SurveyActivity gets its extras.
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(opening).nextStartedActivity).setup().get()
        val webView = survey.findViewById<WebView>(R.id.webview)
        val page = shadowOf(webView).lastLoadedUrl
        assertEquals("$surveyUrl?orderId=order-7", page)

        val done = survey.getString(R.string.survey_done_url)
        // The page is read over HTTP straight from the local server rather than through the
        // WebView.
        assertTrue(URL(page).readText().contains("href=\"$done\""))
        // true means the client handles the done URL itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, done))
        assertEquals(true, component.preferencesProvider.get().getBoolean("SurveyViewed", false))
        assertEquals(OpeningActivity::class.java.name, shadowOf(survey).nextStartedActivity.component?.className)
    }
}
