package app.page.service

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.service.ScanProgram

/**
 * Highly adaptable [Dialog] window designed to display a [List] of [ScanProgram] objects to the
 * user for selection based on the request from the main [ServicePage] procedure
 *
 * @param context Application [Context] to be forwarded to the provided [Dialog]
 */
class ScanDialog(context: Context?, @StyleRes theme: Int) : Dialog(context!!, theme) {
    /**Main flag to the callbacks delivered by this dialog*/
    var listener: ScanDialogListener? = null

    /**The local copy of the main list of [ScanProgram] values passed from [ServicePage]*/
    var scanPrograms = emptyList<ScanProgram>()

    /**
     * The current Adapter tied for the automated scan data handling
     */
    val adapter = ScanProgramAdapter(
        scanPrograms,
        context = this.context
    )

    /**Main method to activate the communications between the service and the dialog's data*/
    interface ScanDialogListener {
        /**Cancel the scan process*/
        fun onCancel()

        /**Start the scan process*/
        fun onStart()

        /**Close the Scan Dialog once a program has been selected on the car*/
        fun onProgramFound(program: ScanProgram)
    }

    /**
     * Sets the data for the figurative program list layout
     *
     * @param[scanPrograms] The [List] of [ScanProgram] values to be displayed here
     */
    fun showPrograms(scanPrograms: List<ScanProgram>) {
        // The findViewById calls need the content view to be set already. A missing view gives
        // null, and the property access then throws.
        if (scanPrograms.isEmpty()) {
            // An empty list shows the info text in place of the recycler.
            findViewById<TextView>(R.id.autoScanInfoView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.autoScanRecycler).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.autoScanInfoView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.autoScanRecycler).visibility = View.VISIBLE
        }

        // Only the adapter's visiblePrograms is replaced; the scanPrograms property keeps its
        // value. notifyDataSetChanged rebinds every row.
        adapter.apply {
            visiblePrograms = scanPrograms
            notifyDataSetChanged()
        }
    }

    /**
     * Conveniently sets the provided text to the dialog's information field
     *
     * @param[text] The [String] to be used
     */
    fun setInfoText(text: String) {
        // This is the same view that showPrograms shows when the list is empty.
        findViewById<TextView>(R.id.autoScanInfoView).text = text
    }
}
