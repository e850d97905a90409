/*
 * Shows a frameless dialog with a SearchView above a child fragment container; the caller sets
 * fragment and searchHint before showing it. onCreate applies the dialog style, onCreateView
 * inflates the layout, and onViewCreated finds the SearchView, styles its text field, sets the
 * hint, routes query events to the hosted fragment and puts that fragment into fl. Tapping the
 * mainBackCL area dismisses the dialog.
 */
package com.rennono.seller.widget

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rennono.seller.R

class SearchDialogFragment : DialogFragment() {

    var fragment: Fragment? = null
    var searchHint: String? = null
    /**
     * Assigned in onViewCreated and null before that, so initSearchViewStyle does nothing if it is
     * called earlier.
     */
    var sv: SearchView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.view_search_dialog_fragment, container)

    }

    fun initSearchViewStyle() {
        sv?.let {
            try {
                // search_src_text is the SearchView's inner text field; any failure while styling
                // it is caught and printed, so the dialog still opens with default styling.
                val idSearchSrcText = it.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
                //修改字体大小
                idSearchSrcText.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimensionPixelOffset(R.dimen.text_size_c).toFloat())
                idSearchSrcText.setTextColor(ContextCompat.getColor(it.context, R.color.main_title))
                idSearchSrcText.setHintTextColor(Color.parseColor("#e6e6e6"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sv = view.findViewById(R.id.sv)
        initSearchViewStyle()
        view.findViewById<ConstraintLayout>(R.id.mainBackCL)?.let {
            it.setOnClickListener {
                dismiss()
            }
        }
        searchHint?.let {
            sv?.setQueryHint(it)
        }

        // fragment must implement SearchView.OnQueryTextListener. After the dialog is recreated,
        // fragment is null and the list restored in fl takes the queries.
        sv?.setOnQueryTextListener((fragment ?: childFragmentManager.findFragmentById(R.id.fl)) as? SearchView.OnQueryTextListener)

        fragment?.let {
            childFragmentManager?.beginTransaction()?.replace(R.id.fl, it)?.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before onCreateDialog builds the dialog, so that the
        // frameless SearchDialog style applies to it.
        setStyle(STYLE_NO_FRAME, R.style.SearchDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }
}
