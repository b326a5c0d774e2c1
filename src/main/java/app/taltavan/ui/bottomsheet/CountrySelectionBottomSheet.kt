/*
 * Bottom sheet that lists App.countryList as "name (dialing code)" in a ListView. A tap is
 * reported to the listener set beforehand, and then the sheet closes.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.taltavan.App
import app.taltavan.data.model.CountryModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Lists the countries of App.countryList and hands the one picked to the listener. */
class CountrySelectionBottomSheet : BottomSheetDialogFragment() {
    interface BottomSheetDialogListener {
        fun onBottomSheetDismissed(countryListModel: CountryModel)
    }

    /**
     * Held only in a field, so a sheet recreated by the system, for example after rotation, has no
     * listener and a tap just dismisses it.
     */
    private var listener: BottomSheetDialogListener? = null

    fun setListener(listener: BottomSheetDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A snapshot copy, so list positions stay aligned with the adapter even if App.countryList
        // changes while the sheet is open; an empty list shows an empty sheet.
        val countries = App.countryList.toList()
        return ListView(requireContext()).apply {
            adapter = ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_1,
                countries.map { "${it.name} (${it.dialingCode})" }
            )
            setOnItemClickListener { _, _, position, _ ->
                listener?.onBottomSheetDismissed(countries[position])
                dismiss()
            }
        }
    }

    companion object {
        fun newInstance() = CountrySelectionBottomSheet()
    }
}
