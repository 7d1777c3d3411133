/*
 * Thread-switching helpers for Completable, Observable and Single. Each one subscribes and
 * disposes on the ThreadPools scheduler and delivers results on the Android main thread. The
 * RxSchedulers object exposes the Single and Observable versions for callers that use object
 * style. There, both overloads are named applyWorkerThreadSingle.
 */
package com.belnerel.bk.util

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

// 在工作线程订阅和取消订阅，在主线程接收结果
fun Completable.applyWorkerThreadCompletable(): Completable = compose {
    // subscribeOn moves the upstream work to the pool, observeOn moves the callbacks to the main
    // thread, and unsubscribeOn keeps dispose work off the main thread.
    it.subscribeOn(ThreadPools.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(ThreadPools.getScheduler())
}

fun <T> Observable<T>.applyWorkerThreadObservable(): Observable<T> = compose {
    it.subscribeOn(ThreadPools.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(ThreadPools.getScheduler())
}

fun <T> Single<T>.applyWorkerThreadSingle(): Single<T> = compose {
    it.subscribeOn(ThreadPools.getScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(ThreadPools.getScheduler())
}

/**
 * 调用方以对象形式使用的同一组线程切换
 */
object RxSchedulers {

    fun <T> applyWorkerThreadSingle(single: Single<T>): Single<T> = single.applyWorkerThreadSingle()

    fun <T> applyWorkerThreadSingle(observable: Observable<T>): Observable<T> = observable.applyWorkerThreadObservable()
}
