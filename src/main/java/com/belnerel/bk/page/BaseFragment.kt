/*
 * Gives fragments a fixed setup order. onCreate passes any arguments to onArgumentsReceived and
 * then calls initData. onCreateView inflates getLayoutRes and hands the root to initView,
 * initListeners and afterViewCreated in that order. Subclasses override only the hooks they need,
 * since all but getLayoutRes do nothing by default, and getLayoutView returns the stored root.
 */
package com.belnerel.bk.page

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

abstract class BaseFragment : Fragment() {
    /**
     * This is set only in onCreateView, so calling getLayoutView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutView: View

    protected abstract fun getLayoutRes(): Int

    protected open fun onArgumentsReceived(bundle: Bundle) {}

    private fun loadArguments() {
        // With no arguments bundle the hook is skipped, so subclasses never get a null bundle.
        getArguments()?.run {
            onArgumentsReceived(this)
        }
    }

    protected open fun initData() {}

    protected open fun initView(rootView: View) {}

    protected open fun initListeners() {}

    protected open fun afterViewCreated() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context?.run {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before initData so that data setup can depend on them.
        loadArguments()
        initData()
    }
    override fun onStart() {
        super.onStart()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view itself. The
        // container is still passed so the layout params resolve.
        layoutView = inflater.inflate(getLayoutRes(), container, false)
        initView(layoutView)
        initListeners()
        afterViewCreated()
        return layoutView
    }

    // Ends at ON_DESTROY: from onCreateView the default scope would end at the next ON_STOP.
    protected fun <T> bindLifecycle(): AutoDisposeConverter<T> {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
    }

    protected fun getLayoutView(): View {
        return layoutView
    }
}
