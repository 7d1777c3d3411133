/*
 * Event bus: post pushes any object into a PublishProcessor, and observe delivers it on the main
 * thread only to subscribers present at that time.
 */
package com.belnerel.bk.util

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor

class RxBus {

    private val subject: PublishProcessor<Any> = PublishProcessor.create()

    fun post(event: Any) = subject.onNext(event)

    fun observe(): Flowable<Any> = subject.observeOn(AndroidSchedulers.mainThread())
}
