/*
 * A FrameLayout that inflates the keychain layout into itself and holds a keychain, a state flag
 * and a change listener for callers to set.
 */
package app.ui.keychain.listeners

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.data.Keychain
import com.brinovio.canblu.view.components.wave.WaveView

class KeychainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,

    ) : FrameLayout(context, attrs, defStyleAttr) {


    var keychain: Keychain? = null
    var stateFlag = 0
    var listener: KeychainCallback? = null


    init {
        View.inflate(context, R.layout.view_keychain, this)
        // After inflation, the wave view is asked to lay itself out again.
        findViewById<WaveView>(R.id.viewKeychainImageWaves).requestLayout()
    }
}
