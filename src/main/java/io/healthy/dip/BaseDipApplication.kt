/*
 * Sets up the application at process start. It builds the dependency graph, sets up logging and
 * monitoring, and moves legacy preference values into the model before deleting them. It then
 * records crash keys and analytics properties and registers the activity lifecycle callbacks. The
 * nested ActivityTracker logs lifecycle changes, stores a timestamp on each pause and, on resume,
 * sends the user back to OpeningActivity after too long an idle gap. AppContainer.component must
 * be set before ActivityTracker is constructed, because the tracker's init block reads it.
 */
package io.healthy.dip

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.healthy.dip.opening.OpeningActivity
import io.healthy.urine.model.Model
import io.healthy.urine.model.reducers.Actions

import java.util.Locale

import org.json.JSONObject
import timber.log.Timber

import unnamed.Analytics
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.AppModule
import unnamed.AppStateHelper
import unnamed.CacheStore
import unnamed.CrashlyticsTree
import unnamed.DaggerAppComponent
import unnamed.Dependencies
import unnamed.ExamFolderStore
import unnamed.ExamInfo
import unnamed.FileLogger
import unnamed.LogLevel
import unnamed.Logger
import unnamed.Monitoring
import unnamed.MonitoringLogger
import unnamed.OrderManager
import unnamed.ApiClient
import unnamed.ServerSink
import unnamed.globalContext
import unnamed.isTimerActive
import unnamed.tag

/**
 * The lateinit fields are assigned only in onCreate, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
abstract class BaseDipApplication : Application() {
    lateinit var model: Model
    lateinit var server: ApiClient
    lateinit var analytics: Analytics
    lateinit var preferences: Dependencies
    private lateinit var appConfiguration: CacheStore

    override fun onCreate() {
        super.onCreate()

        FirebaseCrashlytics.getInstance()
        globalContext = applicationContext
        val component = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .build()
        // This assignment has to come before ActivityTracker is constructed at registration below,
        // because the tracker's init block pulls its dependencies from AppContainer.component.
        AppContainer.component = component

        model = component.model.get()
        server = component.server.get()
        analytics = component.analytics.get()
        preferences = component.preferences.get()
        // The returned instance is discarded; only the get call itself has an effect here.
        component.appUtils.get()
        appConfiguration = component.appConfiguration.get()

        // Set up Timber logging
        Timber.plant(
            Timber.DebugTree()
        )
        Logger.tag = globalContext.getString(R.string.app_name)
        Logger.trees += FileLogger(globalContext)

        Monitoring.loggers = listOf(
            CrashlyticsTree(FirebaseCrashlytics.getInstance()),
            MonitoringLogger(ServerSink(server)),
        )
        // Loading runs before the migration dispatch, so the migration actions are applied to the
        // persisted state.
        model.load()

        // Each legacy value is read from the plain store unless a secure flag is passed.
        // SuccessCounter becomes null rather than 0 when the key is absent, so a missing counter
        // stays distinct from a zero one.
        model.dispatchAndSave(
            Actions.MigratePreferenceData(
                preferences.getString("AccessToken"),
                preferences.getString("patientId"),
                if (preferences.containsKey("SuccessCounter", false)) {
                    preferences.getInt("SuccessCounter", 0)
                } else {
                    null
                },
                preferences.getString("PhoneNumber"),
                preferences.getString("GeneratedId"),
                preferences.getString("firebaseId"),
                preferences.getString("Partner"),
                if (preferences.containsKey("symptomsExpirationHours", true)) {
                    preferences.getInt("symptomsExpirationHours", 6, true)
                } else if (preferences.containsKey("symptomsExpirationHours", false)) {
                    preferences.getInt("symptomsExpirationHours", 6)
                } else null,
                preferences.getBoolean("ShowInAppReview", false),
                preferences.getString("ConsentUrl"),
                preferences.getString("TermsUrl"),
                preferences.getString("PrivacyUrl"),
                preferences.getString("FaqUrl"),
                preferences.getString("SurveyUrl"),
                preferences.getString("SupportEmail"),
                preferences.getString("SupportNumber"),
                preferences.getBoolean("isConsented", true),
            ),
            Actions.MigrateDataStoreKeys
        )

        // Clean up
        listOf(
            "AccessToken",
            "patientId",
            "SuccessCounter",
            "PhoneNumber",
            "GeneratedId",
            "firebaseId",
            "Partner",
            "symptomsExpirationHours",
            "ShowInAppReview",
            "ConsentUrl",
            "TermsUrl",
            "PrivacyUrl",
            "FaqUrl",
            "SurveyUrl",
            "SupportEmail",
            "SupportNumber",
            "isConsented",
        ).forEach { key ->
            preferences.clearKey(key)
            // Each key is removed from both the plain and the secure store. On later launches both
            // containsKey checks above are therefore false, and the two Int fields migrate as
            // null.
            preferences.clearKey(key, isSecure = true)
        }

        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("buildType", BuildConfig.BUILD_TYPE)
            // The global id is read after the migration dispatch, so it reflects any migrated
            // value.
            setCustomKey("Global Id", model.state.clientState.globalId)
        }
        analytics.apply {
            delegate.setProperty("Product" to "acr")
            logPartner(model.state.clientState.partner)
            model.state.clientState.globalId.let {
                // An empty global id is not sent as an analytics property.
                if (it.isNotEmpty()) {
                  delegate.setProperty("Global Id" to it)
                }
            }

            AppStateHelper.getFontScale(this@BaseDipApplication).let {
                // A font scale of zero or less is not reported.
                if (it > 0.0f) {
                    delegate.setProperty("Font Scale" to it)
                }
            }
            delegate.setProperty("App Variant" to "minuteful_acr")

            logEvent(AnalyticsEvent.LOCALIZATION, Locale.getDefault().toString())
        }

        // ActivityTracker is constructed here, after AppContainer.component has been assigned
        // above.
        registerActivityLifecycleCallbacks(ActivityTracker())
        registerActivityLifecycleCallbacks(appConfiguration.activityCallbacks)
    }

    /**
     * Tracks the foreground activities to log their lifecycle changes and to force an idle reset
     * through a timestamp file that is written on pause and read on resume.
     */
    class ActivityTracker : ActivityLifecycleCallbacks {
        private lateinit var analytics: Analytics
        private lateinit var serializer: ExamFolderStore
        private lateinit var preferences: Dependencies
        private lateinit var orderManager: OrderManager

        init {
            val component = AppContainer.component
            // The model instance is fetched and discarded.
            component.model.get()
            analytics = component.analytics.get()
            serializer = component.serializer.get()
            preferences = component.preferences.get()
            orderManager = component.orderManager.get()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Logger.d("Activity ${activity::class.java.simpleName} created")
        }

        override fun onActivityStarted(activity: Activity) {
            val message = "Activity ${activity::class.java.simpleName} started"
            Logger.d(message)
            FirebaseCrashlytics.getInstance().log(message)
            // Activities with no mapping in toActivityEvent produce null and are not logged to
            // analytics.
            activity.toActivityEvent()?.run { analytics.logEventLabel(this, null) }
        }

        override fun onActivityStopped(activity: Activity) {
            Logger.d("Activity ${activity::class.java.simpleName} stopped")
            activity.toActivityEvent()?.run { analytics.logEvent(this) }
        }

        override fun onActivityResumed(activity: Activity) {
            Logger.d("Activity ${activity::class.java.simpleName} resumed")
            // The value is null when the file is missing or when its content is not a JSONObject.
            val lastActiveTimestamp =
                (serializer.read(filename = "activityTimestamp.json") as? JSONObject)
                    ?.getLong(JSON_KEY)
            // The threshold is 180*60*1000 = 10,800,000 ms while the exam status is
            // CLIENT_PENDING_PCP, and 900,000 ms otherwise. For example, a pause at t followed by
            // a resume at t+20 min gives 1,200,000 > 900,000, which is true. Activities whose
            // simple name is SplashActivity or OpeningActivity never count as idle.
            val isMoreThanIdleResetTimeElapsed = listOf(
                "SplashActivity",
                "OpeningActivity"
            ).contains(activity.javaClass.simpleName).not() && System.currentTimeMillis() - (lastActiveTimestamp
                ?: 0L) > (if (orderManager.examInfo?.status == ExamInfo.Status.CLIENT_PENDING_PCP) 180 * 60 * 1000 else 15 * 60 * 1000)

            // When no timestamp was read, the elapsed time is measured from 0 and is always large,
            // so this null check is what stops a reset before any pause has been recorded.
            if (lastActiveTimestamp != null &&
                isMoreThanIdleResetTimeElapsed &&
                preferences.isTimerActive.not() &&
                preferences.isIdleResetDone.not()
            ) {
                Logger.log(LogLevel.WARN, "More than 15 minutes passed since active")
                analytics.logEvent(AnalyticsEvent.ACTIVITY_IDLE_RESET, arrayOf(), true, null)
                // NEW_TASK is added before the call, and the current activity is finished
                // afterwards.
                Intent(activity, OpeningActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.run {
                    activity.startActivity(this)
                    activity.finish()
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            Logger.d("Activity ${activity::class.java.simpleName} paused")
            // This is written on every pause. During in-app navigation, the next activity's resume
            // follows right after, so the measured gap stays small.
            serializer.write(JSONObject().put(JSON_KEY, System.currentTimeMillis()), filename = "activityTimestamp.json")
        }

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Logger.d("Activity ${activity::class.java.simpleName} instance saved")
        }

        /**
         * The mapping matches on the simple class name, so renaming an activity class stops its
         * analytics events without any compile error.
         */
        @Suppress("MemberVisibilityCanBePrivate")
        fun Activity.toActivityEvent(): AnalyticsEvent? =
            when (this::class.java.simpleName) {
                "ConsentActivity" -> AnalyticsEvent.ACTIVITY_CONSENT
                "AnalysisActivity" -> AnalyticsEvent.ACTIVITY_ANALYSIS
                "TroubleshootingActivity" -> AnalyticsEvent.ACTIVITY_TROUBLESHOOTING
                "CameraActivity" -> AnalyticsEvent.ACTIVITY_CAMERA
                "InstructionsActivity" -> AnalyticsEvent.ACTIVITY_INSTRUCTION
                "SupportActivity" -> AnalyticsEvent.ACTIVITY_SUPPORT
                "ResultsActivity" -> AnalyticsEvent.ACTIVITY_RESULTS
                "ResultHistoryActivity" -> AnalyticsEvent.ACTIVITY_RESULT_HISTORY
                else -> null
            }
    }

    companion object {
        /**
         * The same key is used both to write the timestamp in onActivityPaused and to read it back
         * in onActivityResumed.
         */
        private const val JSON_KEY = "value"
    }
}
