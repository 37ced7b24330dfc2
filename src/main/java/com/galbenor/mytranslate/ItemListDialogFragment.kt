/*
 * Shows a bottom sheet whose tab bar swaps a child container between two LanguageListFragment
 * instances, one for the source language and one for the destination. newInstance stores the
 * starting tab, both current selections and the full-range flag in arguments. onCreate reads them,
 * builds both list fragments and commits the starting one. onViewCreated selects the matching tab
 * and swaps fragments on later tab changes. onStart sizes the sheet to the screen height minus a
 * fixed offset and expands it.
 */
package com.galbenor.mytranslate

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.galbenor.mytranslate.model.MyLanguage

/**
 * Bottom sheet with two language lists. A pick from the source list calls onSelected(language,
 * null), and a pick from the destination list calls onSelected(null, language). Either pick closes
 * the sheet. A sheet that the system recreates has no onSelected, so it closes at once.
 */
class ItemListDialogFragment(private val onSelected: (MyLanguage?, MyLanguage?) -> Unit = { _, _ -> }) : BottomSheetDialogFragment() {

    // Filled only from arguments in onCreate; each list fragment is handed its own current
    // selection to mark.
    private var selectedSourceLanguage: MyLanguage? = null
    private var selectedDestLanguage: MyLanguage? = null
    private var fullRangeLanguage: Boolean = false
    // Null when there are no arguments, and every use falls back to tab 0 through ?:0.
    private var fragmentIndex: Int? = null
    // Index 0 is the source list and index 1 the destination list, matching their add order; tab
    // position N shows fragments[N].
    private var fragments = mutableListOf<LanguageListFragment>()
    private var tabLayout: TabLayout? = null
    private var behavior: BottomSheetBehavior<FrameLayout>? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds a BottomSheetDialog when a context exists, which onStart later casts to;
        // otherwise falls back to the superclass dialog.
        return context?.let {
            BottomSheetDialog(requireContext())
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // dismiss is only requested here, so the rest of onCreate still runs and builds the
        // fragments.
        if (savedInstanceState != null) dismiss()
        arguments?.let {
            fragmentIndex = it.getInt(ARG_ITEM_INDEX)
        }
        arguments?.let {
            selectedSourceLanguage = it.getParcelable(ARG_SELECTED_SOURCE_LANGUAGE)
            selectedDestLanguage = it.getParcelable(ARG_SELECTED_DEST_LANGUAGE)
            fullRangeLanguage = it.getBoolean(ARG_FULL_RANGE_LANGUAGE)
        }

        fragments = mutableListOf()
        fragments.add(LanguageListFragment.newInstance(selectedSourceLanguage, fullRangeLanguage) {
            onSelected(it, null)
            dismiss()
        })
        fragments.add(LanguageListFragment.newInstance(selectedDestLanguage, fullRangeLanguage) {
            onSelected(null, it)
            dismiss()
        })

        // The starting tab's list is committed at once; with no arguments the source list at index
        // 0 is shown.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragments[fragmentIndex?:0])
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_language_dialog_tablayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tabLayout = view.findViewById(R.id.tabLayout)
        // The start tab is selected before the listener is attached, so this selection does not
        // trigger a second replace of the fragment committed in onCreate.
        tabLayout?.getTabAt(fragmentIndex?:0)?.select()
        tabLayout?.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragments[tab?.position?:0])
                    .commit()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val dialog = dialog as BottomSheetDialog

        // The sheet's FrameLayout is found by the Material design_bottom_sheet id; if it is
        // absent, height and state are left as they are.
        val bottomSheet = dialog.delegate
            .findViewById<FrameLayout>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val lp = it.layoutParams as CoordinatorLayout.LayoutParams
            // A fixed height means the sheet keeps its size instead of wrapping its content, and
            // expanding it then shows the whole sheet at once.
            lp.height = getHeight()
            behavior = BottomSheetBehavior.from(it)
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    // Screen height in pixels minus topOffset; for a display 1920 pixels tall it returns 1920 -
    // 240 = 1680.
    private fun getHeight(): Int {
        val displaySize = Point()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay.getSize(displaySize)
        return displaySize.y - topOffset
    }

    private val topOffset: Int
        get() = 240

    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_item_list_dialog_list_dialog_item,
                parent,
                false
            )
        ) {
        internal val text: TextView = itemView.findViewById<TextView>(R.id.text)
    }

    // Reports the count given at construction, and each row shows only its position number, so
    // three items read 0, 1 and 2.
    private inner class ItemAdapter(private val mItemCount: Int) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text.text = position.toString()
        }

        override fun getItemCount(): Int {
            return mItemCount
        }
    }

    companion object {
        const val ARG_ITEM_INDEX = "item_count"
        const val ARG_SELECTED_SOURCE_LANGUAGE = "selected_source_language"
        const val ARG_SELECTED_DEST_LANGUAGE = "selected_dest_language"
        const val ARG_FULL_RANGE_LANGUAGE = "full_range_language"

        /**
         * Both selections are non-null here, so each list always gets a language to mark;
         * fullRangeLanguage defaults to true here, while an instance built without arguments
         * leaves it false in onCreate.
         */
        fun newInstance(
            fragmentIndex: Int, selectedSourceLanguage: MyLanguage, selectedDestLanguage: MyLanguage,
            fullRangeLanguage: Boolean = true,
            onSelected: (MyLanguage?, MyLanguage?) -> Unit
        ): ItemListDialogFragment {
            val fragment = ItemListDialogFragment(onSelected)
            val args = Bundle()
            args.putInt(ARG_ITEM_INDEX, fragmentIndex)
            args.putParcelable(ARG_SELECTED_SOURCE_LANGUAGE, selectedSourceLanguage)
            args.putParcelable(ARG_SELECTED_DEST_LANGUAGE, selectedDestLanguage)
            args.putBoolean(ARG_FULL_RANGE_LANGUAGE, fullRangeLanguage)
            fragment.arguments = args
            return fragment
        }
    }
}
