/*
 * Holds one state value that changes only through dispatched actions: the reducer computes each
 * next state, and middlewares wrap that step. After each dispatch, every subscriber still
 * reachable through its weak reference is told to re-read state; a new subscriber is told once on
 * subscribing.
 */
package io.healthy.urine.model

import java.lang.ref.WeakReference
import unnamed.Action

open class Store<State>(reducer: Reducer<State>, initialState: State? = null, vararg middlewares: Middleware) {

    public interface Subscriber {
        fun storeDidUpdate()
    }

    private val subscribers = mutableListOf<WeakReference<Subscriber>>()

    private fun notifySubscribers() {
        val subscribers = subscribers
            .map { it.get() }
            .filterNotNull()

        for (subscriber in subscribers) {
            subscriber.storeDidUpdate()
        }
    }

    private fun createDispatcher(reducer: Reducer<State>, middlewares: Array<out Middleware>): DispatchFunction {
        val baseDispatcher: DispatchFunction = {
            state = reducer.reduce(state, it)
        }
        // Folding the reversed list makes the first middleware the outermost wrapper, so it sees
        // each action first.
        return middlewares.reversed().fold(baseDispatcher, { dispatcher, middleware ->
            middleware(dispatcher)
        })
    }

    class InitAction : Action

    var state: State
    private val dispatcher: DispatchFunction

    init {
        // With no initial state, the reducer builds one from null and an InitAction.
        state = initialState ?: reducer.reduce(null, InitAction())
        dispatcher = createDispatcher(reducer, middlewares)
    }

    fun dispatch(action: Action) {
        dispatcher.invoke(action)
        notifySubscribers()
    }

    fun subscribe(subscriber: Subscriber) {
        val maybeDead = WeakReference(subscriber)
        subscribers.removeAll { it.get() == null }
        subscribers.add(maybeDead)
        subscriber.storeDidUpdate()
    }
}
