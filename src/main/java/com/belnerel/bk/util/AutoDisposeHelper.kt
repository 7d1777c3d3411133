/*
 * Builds AutoDispose converters that tie Rx subscriptions to a LifecycleOwner, disposing them at
 * the lifecycle event matching the one they started in.
 */
package com.belnerel.bk.util

import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

object AutoDisposeHelper {

    val instance: AutoDisposeHelper get() = this

    fun <T> autoDispose(lifecycleOwner: LifecycleOwner): AutoDisposeConverter<T> =
            AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner))
}
