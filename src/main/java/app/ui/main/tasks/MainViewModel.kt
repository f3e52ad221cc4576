/*
 * Extends the base main view model with two observable holders, which start as a fresh CanbusState
 * and ServiceState.DISBAND until new values are posted.
 */
package app.ui.main.tasks

import androidx.lifecycle.MutableLiveData
import app.canbus.control.CanbusState
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import app.main.fragment.MainViewModel as BaseViewModel

class MainViewModel : BaseViewModel() {
    val info: MutableLiveData<CanbusState> = MutableLiveData(CanbusState())
    val serviceState: MutableLiveData<ServiceState> = MutableLiveData(ServiceState.DISBAND)
}
