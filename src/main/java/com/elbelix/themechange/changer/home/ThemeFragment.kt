/*
 * Shows the theme list as a two-column grid in a refresh layout, with loading and load-failure
 * views. onCreateView inflates the layout and gets the fragment-scoped view model. onViewCreated
 * then builds the adapter, attaches the observer and listeners, shows the loading view and
 * requests the first page. That page's result arrives through responseLiveData.
 */
package com.elbelix.themechange.changer.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.elbelix.themechange.changer.dialog.DialogClickDispatcher
import com.themechange.magic.widget.R
import ui.ViewUtils

class ThemeFragment : Fragment() {

    private lateinit var rootView: View
    /**
     * Created anew in onViewCreated, so each recreated view gets its own adapter; reading it
     * earlier throws.
     */
    lateinit var themeAdapter: ThemeAdapter
    lateinit var viewModel: ThemeListViewModel
    /**
     * The lookups read the current rootView, so a recreated view is the one they reach; they must not
     * be touched before onCreateView has assigned it.
     */
    private val recyclerTheme: RecyclerView get() =
        rootView.findViewById(R.id.recycler_theme)
    val refreshLayout: SmartRefreshLayout get() =
        rootView.findViewById(R.id.refresh_layout)
    val llLoading: View get() =
        rootView.findViewById(R.id.ll_loading)
    val llLoadFail: View get() =
        rootView.findViewById(R.id.ll_load_fail)
    private val tvFailReload: TextView get() =
        rootView.findViewById(R.id.tv_fail_reload)

    private val ivLoading: ImageView get() = rootView.findViewById(R.id.iv_loading)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        themeAdapter = ThemeAdapter()
        // Two spans per row; the span lookup is given this fragment to decide how many spans each
        // item takes.
        recyclerTheme.layoutManager = GridLayoutManager(
            requireContext(),
            2,
        ).apply {
            spanSizeLookup = ThemeSpanSizeLookup(this@ThemeFragment)
        }
        recyclerTheme.adapter = themeAdapter
        refreshLayout.setEnableAutoLoadMore(true)
        // Load-more may fire even when a page does not fill the screen, so short lists can still
        // page on.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true)
        // Bound to viewLifecycleOwner so the observer is dropped with the view and a recreated
        // view does not register a second one.
        viewModel.responseLiveData.observe(viewLifecycleOwner, HomeDataObserver(this, 0))
        themeAdapter.listener = ThemeItemClickListener(this)
        ViewUtils.setTextStyle(tvFailReload)
        tvFailReload.setOnClickListener(DialogClickDispatcher(this, 2))

        refreshLayout.setOnRefreshLoadMoreListener(RefreshLoadListener(this))
        // The spinner is shown before the request starts, so it is up while the first page loads.
        showLoading()
        viewModel.loadData()
    }

    fun showLoading() {
        llLoading.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(context, R.anim.scan_rotate_anim)
        ivLoading.startAnimation(animation)
    }

    /** The loading view, shown while a reload runs. */
    fun getLoadingView(): View = llLoading

    /**
     * Loads the first page again after a failed first load: the list, hidden by the failure,
     * comes back for the result.
     */
    fun loadThemes() {
        refreshLayout.visibility = View.VISIBLE
        viewModel.loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_main_theme, container, false)
        // Assigned here because onViewCreated, which runs later, reads viewModel; the provider
        // scoped to this fragment returns the same instance for later views.
        viewModel = ViewModelProvider(this)[ThemeListViewModel::class.java]
        return rootView
    }

    companion object {
        private const val START_INDEX = 0
    }
}
