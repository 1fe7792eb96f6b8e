/*
 * Builds each of the app's services once, on first request, and hands them out through
 * javax.inject Provider fields that screens and other services read. Each service's factory calls
 * the other providers' get, so asking for one service, such as the flow initialization manager,
 * also creates every service it needs that does not exist yet. Many fields are second names that
 * reuse the same Provider object, so they return the same instance. The functions below the
 * fields, and countdownTimerProvider, build a new object on each call around the shared
 * singletons. DaggerAppComponent.Builder must be given an AppModule before build.
 */
package unnamed

import io.healthy.dip.base.BaseActivity
import io.healthy.core.algo.AlgoManager
import io.healthy.core.exam.ExamProcessor
import io.healthy.dip.core.Server
import io.healthy.dip.authentication.PincodeRepository
import io.healthy.dip.dob.DobRepository
import io.healthy.dip.dob.DobRepositoryImpl
import io.healthy.dip.history.DoctorsNoteRepository
import io.healthy.dip.history.EmptyDoctorsNoteRepository
import io.healthy.dip.questionnaire.QuestionnaireRepository
import io.healthy.dip.history.HistoryStore
import io.healthy.dip.support.FreshChatHelper
import io.healthy.dip.troubleshooting.TroubleshootingActivity
import io.healthy.urine.core.NetworkService
import io.healthy.urine.model.Model
import com.mixpanel.android.mpmetrics.MixpanelAPI
import javax.inject.Provider

/**
 * The app's dependency graph: one instance of each service, made on first use.
 */
class AppComponent(@JvmField val appModule: AppModule, @Suppress("UNUSED_PARAMETER") parent: Any?) {
    /**
     * A getter rather than a stored field: it reads appModule.application on each use, so every
     * service is built with the Application as its context.
     */
    private val context get() = appModule.application

    @JvmField val preferences: Provider<Dependencies> = single { Dependencies(context) }
    @JvmField val model: Provider<Model> = single { Model(PersistenceService(context)) }
    /**
     * Because the id is wrapped in a Kotlin lazy, building AppUtils does not create Model; Model
     * is first created when deviceUdid.value is read.
     */
    @JvmField val appUtils: Provider<AppUtils> = single {
        // Read once the stored state is loaded, so the device keeps its id across starts.
        AppUtils(context, lazy { model.get().state.clientState.deviceUuid })
    }
    @JvmField val appConfiguration: Provider<CacheStore> = single { CacheStore(context) }
    @JvmField val analytics: Provider<Analytics> = single {
        // The Mixpanel token comes from a string resource. Analytics gets its AppUtils after
        // construction, so the first get of analytics also creates AppUtils.
        Analytics(MixpanelTracker(MixpanelAPI.getInstance(context, context.getString(io.healthy.dip.R.string.mixpanel_token))))
            .also { it.appUtils = appUtils.get() }
    }
    @JvmField val server: Provider<ApiClient> = single {
        // The NetworkService receives the Lazy id itself, not its value, so making the ApiClient
        // does not yet read the stored device id.
        ApiClient(model.get(), NetworkService(NetworkService.RequestConfig(appUtils.get().deviceUdid)), appConfiguration.get())
    }
    /**
     * This one ExamFolderStore is shared by the order manager, questionnaire repository, history
     * store, exam processor, exam queue and algo manager, so all of them read and write through
     * the same instance.
     */
    @JvmField val serializer: Provider<ExamFolderStore> = single { ExamFolderStore(context) }
    @JvmField val orderManager: Provider<OrderManager> = single { OrderManager(serializer.get()) }
    @JvmField val sessionStoreProvider: Provider<SessionStore> = single { SessionStore(model.get()) }
    @JvmField val openingRepositoryProvider: Provider<OpeningRepository> = single {
        OpeningRepository(preferences.get(), sessionStoreProvider.get())
    }
    @JvmField val dispatcherProvider: Provider<DispatcherProvider> = single { DispatcherProvider() }
    @JvmField val questionnaireRepositoryProvider: Provider<QuestionnaireRepository> = single {
        QuestionnaireRepository(server.get(), dispatcherProvider.get(), serializer.get())
    }
    @JvmField internal val doctorsNoteRepositoryProvider: Provider<DoctorsNoteRepository> = single {
        EmptyDoctorsNoteRepository(server.get())
    }
    /**
     * Getting this provider creates any of its eight services that do not exist yet, in the order
     * they are listed.
     */
    @JvmField val flowInitializationProvider: Provider<FlowInitializationManager> = single {
        FlowInitializationManagerImpl(
            model.get(), server.get(), dispatcherProvider.get(), orderManager.get(), sessionStoreProvider.get(),
            questionnaireRepositoryProvider.get(), appUtils.get(), analytics.get()
        )
    }
    @JvmField val dobRepositoryProvider: Provider<DobRepository> = single { DobRepositoryImpl(server.get()) }

    @JvmField val logUploadManager: Provider<LogUploadManager> = single { LogUploadManager(server.get(), model.get()) }
    @JvmField val historyStoreProvider: Provider<HistoryStore> = single { HistoryStore(serializer.get()) }
    @JvmField val supportChatProvider: Provider<SupportChatProvider> = single {
        FreshChatHelper(model.get(), orderManager.get(), historyStoreProvider.get(), appUtils.get(), appModule.application)
    }

    // Names other screens read the same services under.
    @JvmField val authServiceProvider: Provider<PincodeRepository> = single { PincodeRepository(server.get(), model.get()) }
    /**
     * Plain assignments of an existing Provider: analyticsProvider.get() and analytics.get()
     * return the same Analytics. The same holds for the Dependencies, Model, OrderManager,
     * SessionStore, AppUtils and ApiClient names below.
     */
    @JvmField val analyticsProvider: Provider<Analytics> = analytics
    @JvmField val preferencesProvider: Provider<Dependencies> = preferences
    @JvmField val settingsProvider: Provider<Dependencies> = preferences
    @JvmField val modelProvider: Provider<Model> = model
    @JvmField val orderManagerProvider: Provider<OrderManager> = orderManager
    @JvmField val accountProvider: Provider<SessionStore> = sessionStoreProvider
    @JvmField val appUtilsProvider: Provider<AppUtils> = appUtils
    @JvmField val apiClientProvider: Provider<ApiClient> = server
    @JvmField val lobbyRepositoryProvider: Provider<LobbyRepository> = single { LobbyRepository() }
    @JvmField val dependenciesProvider: Provider<Dependencies> = preferences
    /**
     * Not wrapped in single, so each get makes a new CountdownController.
     */
    @JvmField val countdownTimerProvider: Provider<CountdownController> = Provider { CountdownController() }
    /**
     * Server is its own singleton, separate from the ApiClient that the server field provides,
     * though both are built from the same Model, AppUtils and CacheStore.
     */
    @JvmField val serverProvider: Provider<Server> = single { Server(model.get(), appUtils.get(), appConfiguration.get()) }
    @JvmField val examProcessorProvider: Provider<ExamProcessor> = single {
        ExamProcessor(context, preferences.get(), model.get(), appUtils.get(), serializer.get())
    }
    @JvmField val examQueueProvider: Provider<ExamQueue> = single { ExamQueue(serializer.get()) }
    /**
     * flowControllerProvider, examRepositoryProvider and examReporter() all give the one
     * OrderManager.
     */
    @JvmField val flowControllerProvider: Provider<OrderManager> = orderManager
    @JvmField val algoRunnerProvider: Provider<AlgoManager> = single { AlgoManager(serializer.get(), preferences.get()) }

    @JvmField val pcpRepositoryProvider: Provider<QuestionnaireRepository> = questionnaireRepositoryProvider
    val applicationModule: AppModule get() = appModule
    // The analysis screen's names: its preferences, order, next-flow and store-locator sources.
    @JvmField val appStateStoreProvider: Provider<Dependencies> = preferences
    @JvmField val examRepositoryProvider: Provider<OrderManager> = orderManager
    @JvmField val flowRepositoryProvider: Provider<NextFlowRepository> = single { NextFlowRepository() }
    @JvmField val userRepositoryProvider: Provider<StoreLocatorRepository> = single { StoreLocatorRepository() }

    /** The analysis chat's step scheduler: its chat runs its steps itself, so there is none. */
    fun createStepTracker(): Any? = null

    fun dependencies(): Dependencies = preferences.get()

    fun examFolderStorage(): ExamFolderStore = serializer.get()

    fun analytics(): Analytics = analytics.get()

    /** Fills the preferences and analytics of a screen built on BaseActivity. */
    fun inject(activity: BaseActivity) {
        activity.dependencies = preferences.get()
        activity.analyticsLogger = analytics.get()
    }

    /** Who the instructions screen reports a timed-out exam to. */
    fun examReporter() = orderManager.get()

    /**
     * A new ReportingManager on each call, all wrapping the one shared Analytics.
     */
    fun createReportingManager() = ReportingManager(analytics.get())

    fun stringResources(): android.content.res.Resources = context.resources

    /**
     * A new FormViewModel on each call; its validator wraps the shared ApiClient.
     */
    fun provideFormViewModel() = FormViewModel(FormRemoteValidatorImpl(server.get()), dispatcherProvider.get())

    /**
     * A new presenter with a new Navigator on each call; the services passed to it are the shared
     * ones.
     */
    fun eligibilityViewModel() = EligibilityChatPresenter(
        model.get(), appUtils.get(), questionnaireRepositoryProvider.get(), orderManager.get(), analytics.get(), Navigator()
    )

    /** Fills the troubleshooting screen's view model and analytics. */
    fun inject(activity: TroubleshootingActivity) {
        // The base inject runs first, so the troubleshooting screen also gets its dependencies and
        // analyticsLogger.
        inject(activity as BaseActivity)
        activity.viewModel = TroubleshootingViewModel(model.get(), appUtils.get(), analytics.get())
        // The same Analytics instance as the analyticsLogger set just above.
        activity.analytics = analytics.get()
    }

    /** What the symptoms screen builds its view model's contexts from. */
    val buildInfo: AppModule get() = appModule

    fun dispatchers(): DispatcherProvider = dispatcherProvider.get()

    /**
     * Turns a factory into a Provider that returns one cached instance. Kotlin's lazy is
     * synchronized by default, so two threads that call get at the same time still create only one
     * instance. If create throws, nothing is cached and the next get runs the factory again.
     */
    private fun <T> single(create: () -> T): Provider<T> {
        val instance by lazy(create)
        return Provider { instance }
    }
}

/**
 * The builder BaseDipApplication starts the graph with.
 */
object DaggerAppComponent {
    @JvmStatic
    fun builder() = Builder()

    class Builder {
        // Calling build before appModule throws UninitializedPropertyAccessException.
        private lateinit var module: AppModule

        fun appModule(module: AppModule) = apply { this.module = module }

        // The graph takes no parent, so null is passed.
        fun build() = AppComponent(module, null)
    }
}
