/*
 * Shows a scrollable list of languages built from paired string-array resources, either the full
 * set or the voice set, with an optional selected language moved to the top. newInstance puts the
 * selection and the set choice into the arguments bundle, onCreate reads them back, and
 * onCreateView builds the list and hands it to LanguageListAdapter. That adapter's click callback
 * is forwarded to onSelected.
 */
package com.galbenor.mytranslate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbenor.mytranslate.model.MyLanguage

/**
 * A fragment representing a list of Items.
 */
class LanguageListFragment(private var onSelected: ((language: MyLanguage) -> Unit)? = null) : Fragment() {

    private var selectedLanguage: MyLanguage? = null
    /**
     * Picks between the full and voice resource arrays; it stays true when there is no arguments
     * bundle, but getBoolean gives false if a bundle lacks the key.
     */
    private var fullRangeLanguage: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            selectedLanguage = it.getParcelable(ARG_SELECTED_LANGUAGE)
            fullRangeLanguage = it.getBoolean(ARG_FULL_RANGE_LANGUAGE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_language_list_list, container, false)

        val name = if (fullRangeLanguage) {
            resources.getStringArray(R.array.language)
        } else {
            resources.getStringArray(R.array.language_voice)
        }
        val code = if (fullRangeLanguage) {
            resources.getStringArray(R.array.language_code)
        } else {
            resources.getStringArray(R.array.language_voice_code)
        }
        // Pairs names and codes by index; zip stops at the shorter array, so any extra entries in
        // a longer array are left out.
        val languages = name.zip(code) { name, code -> MyLanguage(name, code) }
                .toMutableList()
        // Removal uses data class equality on name and code, so a matching entry is dropped and
        // then reinserted at index 0; if none matches, the selection is still added and the list
        // grows by one.
        selectedLanguage?.let {
            languages.remove(it)
        }
        selectedLanguage?.let {
            languages.add(0, it)
        }
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(context)
                adapter = LanguageListAdapter(requireContext(), languages, selectedLanguage) {
                    onSelected?.invoke(it)
                }
            }
        }
        return view
    }

    companion object {

        const val ARG_SELECTED_LANGUAGE = "selected_language"
        const val ARG_FULL_RANGE_LANGUAGE = "full_range_language"

        @JvmStatic
        fun newInstance(
                selectedLanguage: MyLanguage?, fullRangeLanguage: Boolean = true,
                onSelected: (language: MyLanguage) -> Unit
        ) =
                LanguageListFragment(onSelected).apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_SELECTED_LANGUAGE, selectedLanguage)
                        putBoolean(ARG_FULL_RANGE_LANGUAGE, fullRangeLanguage)
                    }
                }
    }
}
