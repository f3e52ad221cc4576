/*
 * Builds the service screen. On view creation it looks up the activity-scoped MainViewModel,
 * prepares a non-cancelable auto scan dialog with its program list and starts the service repeat
 * timer. It also wires each row and button to a listener object that receives this fragment, and
 * observes viewModel.info. The listeners, timers and observer all get the fragment itself and use
 * its public fields directly, so the connection flags, log buffer, hex dump, scan program list,
 * timers and dialog are the page's shared state. onViewCreated must run before onDestroyView,
 * because the lateinit timers are cancelled there.
 */
package com.brinovio.canblu.view.pages.service

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.fragment.MainFragment
import app.ui.main.tasks.MainViewModel
import app.page.service.NoOpServiceDialogCancelListener
import app.page.service.NoOpServiceDialogClickListener
import app.page.service.ScanDialog
import app.page.service.ScanDialogCancelClickListener
import app.page.service.ScanWarningClickListener
import app.page.service.ScanProgramListener
import app.page.service.ScanTimeoutTimer
import app.page.service.ServiceExitClickListener
import app.page.service.ServicePageArgs
import app.page.service.ServiceScanListener
import app.page.service.ServiceProgramCopyClickListener
import app.page.service.ServiceResetClickListener
import app.page.service.ServiceStateObserver
import app.page.service.ServiceStatusCopyClickListener
import app.page.service.ServiceStopClickListener
import app.page.service.NoOpDialogClickListener
import app.gesture.RepeatTimer
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.components.list_items.InfoListItemView
import kotlin.jvm.internal.Ref
import unnamed.ServiceActionLambda
import unnamed.ServicePageLambda

class ServicePage : MainFragment() {
    val args: ServicePageArgs by navArgs()
    @JvmField var logBuffer = StringBuffer()
    /**
     * Assigned only in onViewCreated; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var autoScanDialog: ScanDialog
    private lateinit var viewModel: MainViewModel
    @JvmField var connected = false
    @JvmField var deviceConnected = false
    @JvmField var resetScanPrograms = false
    @JvmField var hexDump = ""
    lateinit var serviceTimer: RepeatTimer
    lateinit var autoScanTimer: RepeatTimer
    @JvmField var scanPrograms: List<ScanProgram> = emptyList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ViewModel is scoped to the host activity, so this page shares one MainViewModel
        // instance with the activity's other fragments; activity!! throws if the fragment is not
        // attached.
        viewModel = ViewModelProvider(activity!!).get(MainViewModel::class.java)
        return inflater.inflate(R.layout.page_service, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scanListener = ServiceScanListener(this)
        val dialogContext: Context = activity!!
        val cancelText = context?.getString(R.string.common_cancel)
        val startText = context?.getString(R.string.page_service_autoscan_start_button)

        // auto scan dialog: full-size content without a title, closed only by its buttons
        val dialog = ScanDialog(dialogContext, R.style.CustomAlertDialog)
        // Android requires window features to be requested before content is added to the dialog,
        // so this call comes before addContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val dialogInflater = dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = dialogInflater.inflate(R.layout.dialog_auto_scan, null)
        dialog.addContentView(
            dialogView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // shared by the timeout timer and the program list listener
        val currentProgram = Ref.ObjectRef<ScanProgram>()
        // The holder is filled here, before either the timeout timer or the program listener can
        // read it.
        currentProgram.element = ScanProgram(0, 0)
        // Found through the dialog, which works only because the content view was added just
        // above.
        val recycler = dialog.findViewById<RecyclerView>(R.id.autoScanRecycler)
        recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        recycler.adapter = dialog.adapter
        val scanStarted = Ref.BooleanRef()
        // scanStarted and currentProgram are mutable holders given to both the timeout timer and
        // the adapter listener, so a change made by one is seen by the other.
        val timeoutTimer = ScanTimeoutTimer(scanStarted, dialog, currentProgram, 4000L)
        // The listener is set before notifyDataSetChanged so that rows bound by the refresh pick
        // it up.
        dialog.adapter.listener = ScanProgramListener(scanStarted, timeoutTimer, currentProgram)
        dialog.adapter.notifyDataSetChanged()
        val cancelButton = dialogView.findViewById<Button>(R.id.autoScanCancelButton)
        val okButton = dialogView.findViewById<Button>(R.id.autoScanOKButton)
        cancelButton.setOnClickListener(ScanDialogCancelClickListener(dialog))
        okButton.setOnClickListener(ScanWarningClickListener(dialog))
        // context may be null here, which makes the text null; TextUtils.isEmpty treats null as
        // empty, so the buttons then keep the labels from the layout.
        if (!TextUtils.isEmpty(startText)) {
            okButton.text = startText
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.text = cancelText
        }
        autoScanDialog = dialog
        dialog.listener = scanListener

        // Both timers call back into this page through ServicePageLambda, chosen by its first
        // argument; only the service timer is started here, and the auto scan timer is just
        // created.
        serviceTimer = RepeatTimer(5000, 240, ServicePageLambda(0, this))
        autoScanTimer = RepeatTimer(6000, 20, ServicePageLambda(1, this))
        serviceTimer.restart()
        view.findViewById<ImageView>(R.id.pageServiceHamburger).setOnClickListener(ServiceExitClickListener(this))
        view.findViewById<Button>(R.id.pageServiceButton).setOnClickListener(ServiceStopClickListener(this))
        view.findViewById<InfoListItemView>(R.id.pageServiceCanbusProgramNumber).setActionItem(ServiceActionLambda(0, this))
        view.findViewById<InfoListItemView>(R.id.pageServiceCANLINconnectionStatus).setOnClickListener(ServiceStatusCopyClickListener(this))
        view.findViewById<InfoListItemView>(R.id.pageServiceMainFrame).setOnClickListener(ServiceProgramCopyClickListener(this))
        view.findViewById<InfoListItemView>(R.id.pageServiceLogout).setOnClickListener(ServiceResetClickListener(this))
        view.findViewById<InfoListItemView>(R.id.pageServiceAutoScan).setActionItem(ServiceActionLambda(1, this))
        // Bound to viewLifecycleOwner, so LiveData removes the observer when the view is destroyed
        // and updates stop with the view.
        viewModel.info.observe(viewLifecycleOwner, ServiceStateObserver(this))
        // The warning appears every time the view is created, including when the user comes back
        // to this page.
        AlertDialog.Builder(context, R.style.CustomAlertDialog)
            .setMessage(R.string.page_service_dialog_warning)
            .setPositiveButton(R.string.common_ok, NoOpDialogClickListener.INSTANCE)
            .show()
    }
    // However the page is left, its repeating timers stop with its view.
    override fun onDestroyView() {
        // Both lateinit timers must have been set by onViewCreated, or this line throws.
        serviceTimer.timer.cancel()
        autoScanTimer.timer.cancel()
        super.onDestroyView()
    }
    /**
     * Shows a string resource in the styled alert with a single OK button; showMessage does the
     * same for text that is already built.
     */
    fun showMessageRes(messageRes: Int) {
        AlertDialog.Builder(context, R.style.CustomAlertDialog)
            .setMessage(messageRes).setPositiveButton(R.string.common_ok, NoOpServiceDialogClickListener.INSTANCE)
            .show()
    }
    fun showMessage(message: String) {
        AlertDialog.Builder(context, R.style.CustomAlertDialog)
            .setMessage(message).setPositiveButton(R.string.common_ok, NoOpServiceDialogCancelListener.INSTANCE)
            .show()
    }
}
