package app.page.service

import com.brinovio.canblu.bluetooth.communication.commands.CommandData
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.service.ScanProgram

/**
 * Data handler class for the program taps captured in the scan listener
 *
 * Stores the two types of available output scan data used to convert the values into valid service
 * menu codes for the target car
 *
 * @param programs The [List] of [ScanProgram] objects passed from the main [ServicePage] object
 * @param context The [Context] used to form the layout's context
 */
class ScanProgramAdapter(
    /**Main program [List] passed from [ScanDialog] to be displayed in the Dialog*/
    private val programs: List<ScanProgram>,
    /**[Context] provided for the dialog layout*/
    context: Context
) : RecyclerView.Adapter<ScanProgramAdapter.ProgramViewHolder>() {
    /**
     * Flag container for the [ProgramListener] object to catch and forward user input on the
     * program number layout
     */
    var listener: ProgramListener? = null

    /**Sub-[List] of the total [programs] visible according to the current settings*/
    var visiblePrograms = programs

    /**
     * Creates the program list layout and sets the main adapter parameters
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder =
        ProgramViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_program_number,
                parent,
                false
            )
        )

    /**
     * Displays each [ScanProgram] value and ID on each [ProgramViewHolder]'s layout
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        // Rows index visiblePrograms, not programs. getItemCount uses the same list.
        val program = visiblePrograms[position]
        // The last row hides its separator.
        val lastPosition = position == visiblePrograms.size - 1

        holder.itemView.run {
            val itemScanProgramNumber =
                findViewById<TextView>(R.id.itemScanProgramNumber)

            val itemScanProgramId = findViewById<TextView>(R.id.itemScanProgramId)

            itemScanProgramNumber.text = program.scanProgramValue.toString()

            // The id is shown relative to SCAN_PROGRAM (0x24A0), so an id of 0x24A5 displays "5".
            itemScanProgramId.text = (program.scanProgramId - CommandData.SCAN_PROGRAM.value)
                .toString()

            findViewById<View>(R.id.itemScanProgramNumberSeparator).visibility =
                if (lastPosition) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            /**
             *
             * Program Number on the Number keypad layout, ties each program item's input to this
             * adapter's [ProgramListener]
             */
            findViewById<Button>(R.id.itemScanProgramNumberOKButton)
                .setOnTouchListener(
                    ScanProgramTouchListener(
                        this,
                        this@ScanProgramAdapter,
                        program
                    )
                )
        }
    }

    /**
     * The [ViewHolder] of each program position on the main list. Holds and displays the contents
     * of each program position
     */
    inner class ProgramViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    /**Callbacks for the input on each program item's OK button*/
    interface ProgramListener {
        /**
         * Called when the touch is cancelled. ScanProgramListener treats it the same as
         * onTouchEnd.
         */
        fun onTouchCancel(program: ScanProgram)

        /**
         * Called when a press on a program starts. ScanProgramListener starts the selection
         * timeout here.
         */
        fun onProgramSelected(program: ScanProgram)

        /**
         * Called when the touch is released. ScanProgramListener cancels the selection if the
         * timeout has not run out yet.
         */
        fun onTouchEnd(program: ScanProgram)
    }

    /**Size of the current instance's adapter (visible programs)*/
    override fun getItemCount(): Int = visiblePrograms.size
}
