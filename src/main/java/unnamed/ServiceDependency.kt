package unnamed

/** What a service binder is made with. */
interface ServiceDependency
