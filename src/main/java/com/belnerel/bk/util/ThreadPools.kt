/*
 * Holds one shared Rx Scheduler backed by a ThreadPoolExecutor. The RxSchedulers helpers use it
 * for subscribe and dispose work. Its threads come from NamedThreadFactory, which makes them
 * non-daemon, maximum priority and sequentially named.
 */
package com.belnerel.bk.util

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadPools {
    private val scheduler: Scheduler
    init {
        // The pool keeps 2 core threads. Threads above the core size end after being idle for 20
        // seconds, and queued tasks wait in an unbounded LinkedBlockingQueue.
        val maxThreads = Runtime.getRuntime().availableProcessors() + 2
        scheduler = Schedulers.from(
                ThreadPoolExecutor(
                        2,
                        maxThreads,
                        20,
                        TimeUnit.SECONDS,
                        LinkedBlockingQueue(),
                        NamedThreadFactory()
                )
        )
    }

    fun getScheduler(): Scheduler = scheduler

    private class NamedThreadFactory : ThreadFactory {
        /**
         * This counter belongs to each factory instance, so the single factory here always uses
         * the prefix "pool-1-thread-".
         */
        private val poolNumber = AtomicInteger(1)

        private val group: ThreadGroup

        private val threadNumber = AtomicInteger(1)

        private val namePrefix: String

        init {
            // The thread group is fixed when the factory is built: the security manager's group if
            // there is one, otherwise the group of the thread that built the factory.
            val s = System.getSecurityManager()
            group = s?.threadGroup ?: Thread.currentThread().threadGroup
            namePrefix = "pool-${poolNumber.getAndIncrement()}-thread-"
        }

        override fun newThread(r: Runnable): Thread {
            // Names run pool-1-thread-1, pool-1-thread-2 and so on. A stack size of 0 leaves the
            // default.
            val t = Thread(group, r, "$namePrefix${threadNumber.getAndIncrement()}", 0)

            // New threads inherit daemon status and priority from their creator, so both are reset
            // here.
            if (t.isDaemon)
                t.isDaemon = false

            if (t.priority != Thread.MAX_PRIORITY)
                t.priority = Thread.MAX_PRIORITY
            return t
        }
    }
}
