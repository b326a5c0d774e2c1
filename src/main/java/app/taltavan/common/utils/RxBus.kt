/*
 * Wraps one serialized PublishSubject, so events sent from any thread reach subscribers one at a
 * time, and late subscribers miss earlier events.
 */
package app.taltavan.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide event bus: what is sent reaches every current subscriber. */
class RxBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun send(event: Any) = bus.onNext(event)

    fun toObservable(): Observable<Any> = bus
}
