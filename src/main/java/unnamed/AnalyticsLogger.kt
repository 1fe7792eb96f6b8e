package unnamed

/** The analytics logger the screens take: the app's Analytics. */
typealias AnalyticsLogger = Analytics
