/*
 * Shows one type's items in a two-column grid and asks the view model to load them. onCreateView
 * inflates the root and gets the view model, and onViewCreated needs both to build the grid, read
 * the type id, observe responses and start the load.
 */
package com.elbelix.themechange.changer.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.themechange.magic.widget.R

class WidgetItemFragment : Fragment() {

    var fragmentType: String? = null

    lateinit var viewModel: WidgetViewModel
    lateinit var rootView: View
    lateinit var adapter: WidgetItemAdapter

    /**
     * Reads rootView on first use, so it must not be touched before onCreateView has assigned it.
     */
    private val recyclerWidget by lazy {
        rootView.findViewById<RecyclerView>(R.id.recycler_widget)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = WidgetItemAdapter()
        val layoutManager = GridLayoutManager(requireContext(), 2)
        layoutManager.spanSizeLookup = GridSpanSizeLookup()
        recyclerWidget.layoutManager = layoutManager
        recyclerWidget.adapter = adapter

        val args = arguments
        if (args != null) {
            // With no arguments or no such key, fragmentType stays null and no load is started
            // below.
            fragmentType = args.getString("fragment_type_id")
        }

        viewModel.responseLiveData.observe(
            viewLifecycleOwner,
            HomeDataObserver(this, 1)
        )

        adapter.itemClickListener = ItemClickListener(this)

        fragmentType?.let {
            viewModel.loadData(it)
        }
    }


    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        rootView = LayoutInflater.from(context).inflate(
            R.layout.fragment_widget_item, container,
            false
        )

        // Scoped to this fragment, so each item fragment gets its own view model instance, not the
        // parent's.
        viewModel = ViewModelProvider(this)[WidgetViewModel::class.java]

        return rootView
    }

    companion object {

        const val DEFAULT_INDEX = 0

    }
}
