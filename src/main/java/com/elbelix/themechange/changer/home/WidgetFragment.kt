package com.elbelix.themechange.changer.home

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.elbelix.themechange.changer.help.RetryClickListener
import com.themechange.magic.widget.R
import app.proto2.Label
import touch.ReloadTouchListener

/**
 * Hosts the widget category tabs and their pager, and shows a loading spinner, a reload panel or
 * the refresh layout depending on load state.
 */
class WidgetFragment : Fragment() {

    lateinit var rootView: View
    lateinit var viewModel: WidgetViewModel
    lateinit var pagerAdapter: WidgetPagerAdapter

    var widgets: ArrayList<Label>? = null
    val fragments = ArrayList<Fragment>()
    /**
     * Keyed by type id; stores whether that type reported more data on its last load.
     */
    val loadStates = HashMap<String, Boolean>()

    /**
     * The lookups read the current rootView, so a recreated view is the one they reach; they must not
     * be touched before onCreateView has assigned it.
     */
    val llLoading get() =
        rootView.findViewById<View>(R.id.ll_loading)
    val refreshLayout get() =
        rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
    val tabLayout get() =
        rootView.findViewById<TabLayout>(R.id.tab_layout)
    val viewPager get() =
        rootView.findViewById<ViewPager2>(R.id.widget_pager)
    private val myWidget get() =
        rootView.findViewById<TextView>(R.id.my_widget)
    private val llLoadFail get() =
        rootView.findViewById<View>(R.id.ll_load_fail)
    private val tvFailReload get() =
        rootView.findViewById<TextView>(R.id.tv_fail_reload)
    private val ivLoading get() =
        rootView.findViewById<ImageView>(R.id.iv_loading)


    /**
     * Views come before listeners so the observers and callbacks attach to views that are already
     * configured; data is requested last so no result arrives before its observer exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListener()
        initData()
    }

    private fun initViews() {
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
    }

    private fun initListener() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, even if the
        // fragment itself lives on.
        viewModel.typeListLiveData.observe(viewLifecycleOwner, WidgetObserver(this, 0))

        myWidget.setOnClickListener(ViewClickHelper)
        viewPager.registerOnPageChangeCallback(PageChangeListener(this))

        tabLayout.addOnTabSelectedListener(TabListener(this))

        tvFailReload.setOnTouchListener(ReloadTouchListener())
        tvFailReload.setOnClickListener(RetryClickListener(this, 1))

        refreshLayout.setOnRefreshLoadMoreListener(WidgetRefreshListener(this))
    }

    private fun initData() {
        startLoading()
        viewModel.loadType()
    }

    fun styleSelectedTab(view: View) {
        val tabTitle = view.findViewById<TextView>(R.id.tv_item_tab_theme)
        tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tabTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view.findViewById<View>(R.id.tab_indicator).visibility = View.VISIBLE
    }
    fun startLoading() {
        llLoading.visibility = View.VISIBLE
        val rotationAnim: Animation =
            AnimationUtils.loadAnimation(context, R.anim.scan_rotate_anim)
        ivLoading.startAnimation(rotationAnim)
    }

    /**
     * A null typeId returns early, so neither loadStates nor the refresh layout changes.
     */
    fun finishLoading(typeId: String?, success: Boolean, hasMoreData: Boolean) {
        typeId ?: return
        loadStates[typeId] = hasMoreData
        // On success the refresh layout also gets the shown page's state and the value 100; on
        // failure only the flag is passed.
        if (success) {
            // The flag is the layout's noMoreData (the observer passes !enabled). All pages share
            // the one footer, so it takes the stored state of the page shown, whichever page's
            // load ended. finishLoadMore would apply the flag only after its 100 ms, over a later
            // result's state, so it only ends a load-more under way and the flag is set at once.
            refreshLayout.finishLoadMore(100, success, false)
            refreshLayout.setNoMoreData(
                loadStates[widgets?.getOrNull(viewPager.currentItem)?.key] == true)
        } else {
            refreshLayout.finishLoadMore(success)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflating with attachToRoot false lets the fragment manager attach the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_main_widget, container,
            false)

        // Scoped to this fragment, so each WidgetFragment instance gets its own WidgetViewModel.
        viewModel = ViewModelProvider(this)[WidgetViewModel::class.java]

        return rootView
    }

    companion object {

        const val INITIAL_PAGE = 0

        @JvmStatic
        fun retryLoad(widgetFragment: WidgetFragment) {
            widgetFragment.startLoading()
            widgetFragment.refreshLayout.visibility = View.VISIBLE
            widgetFragment.llLoadFail.visibility = View.GONE
            widgetFragment.viewModel.loadType()
        }
    }
}
