package io.healthy.urine.model

import unnamed.Action

typealias DispatchFunction = (Action) -> Unit

/**
 * Wraps the next dispatcher; Store chains them with the first one outermost.
 */
typealias Middleware = (DispatchFunction) -> DispatchFunction
