/*
 * Lays out up to eight keychain views on a circle around a central car image, and keeps their
 * look, the central wave and the car tint in step with keychain and service state. updateKeychains
 * is the main entry point. It stores the list and defers work while paused. It rebuilds the child
 * views when the count changes or a rebuild is forced, then binds each child's keychain, angle,
 * label, state visuals and click listener. onPause stops all waves and onResume replays the stored
 * list, while updateWaveColor maps serviceState to the central wave and the car tint.
 * onKeychainChanged receives the callback set on each child and opens the keychain page from the
 * home page.
 */
package com.brinovio.canblu.view.components.circular_view

import android.content.Context
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import com.ets.qsafe.id.can.R
import com.brinovio.canblu.bluetooth.data.Keychain
import com.brinovio.canblu.bluetooth.data.KeychainState
import com.brinovio.canblu.bluetooth.data.KeychainType
import com.brinovio.canblu.bluetooth.delegates.ServiceState
import com.brinovio.canblu.config.App
import com.brinovio.canblu.view.components.wave.WaveView
import app.bluetooth.commands.ActionSink.AnalyticsLog
import app.ui.keychain.listeners.KeychainCallback
import app.ui.keychain.listeners.KeychainSelectListener
import app.ui.keychain.listeners.KeychainView
import app.ui.keychain.listeners.OpenCompactMenuListener
import app.home.ui.ActionHomePageToKeychainPage
import java.lang.ref.WeakReference

class CircularKeychainView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0),
    KeychainCallback, LifecycleObserver {

    companion object {
        const val ZERO_VALUE: Int = 0
    }

    /**
     * Set from the showCircle argument of updateKeychains; when true, connected-like service
     * states use the service-mode wave color instead of the connected one.
     */
    private var serviceMode: Boolean = false
    /**
     * Set when updateKeychains arrives while paused. onResume passes it as updateViews so the
     * deferred call still rebuilds, because keychains already holds the new list and the count
     * comparison would see no change.
     */
    var pendingUpdate: Boolean = false
    /**
     * Read only by updateWaveColor; assigning it redraws nothing by itself, so updateWaveColor
     * must be called afterwards.
     */
    var serviceState: ServiceState = ServiceState.SEARCHING
    private var keychains: List<Keychain> = mutableListOf()
    /**
     * Index i here pairs with keychains[i] during binding. The views are also children of this
     * layout after addView, so these references stay live while the views are attached.
     */
    private var keychainViews: MutableList<WeakReference<KeychainView>> = mutableListOf()
    /**
     * Starts true, so updateKeychains only stores its input until onResume runs.
     */
    var paused: Boolean = true

    init {
        inflate(context, R.layout.view_circular_keychain, this)
        findViewById<ImageView>(R.id.viewCircularKeychainCar).setOnClickListener(OpenCompactMenuListener(this))
    }

    fun setLifecycle(lifecycle: Lifecycle)
    {
    }

    override fun onKeychainChanged(keychain: Keychain) {
        if(keychain.isKeychainAvailable()) {
            val destination: NavDirections = ActionHomePageToKeychainPage(keychain)
            // Only keychains that report available open the detail page, and only while the home
            // page is the current destination, so the home-page action is never fired from another
            // screen.
            val homePage = findNavController().currentDestination != null && findNavController().currentDestination!!.id == R.id.homePage
            if (homePage)
                findNavController().navigate(destination)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Only drops the references; the child views stay attached to this layout.
        keychainViews.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Stops each child's wave and detaches this as its listener; the views and the stored list
        // stay, so onResume can rebind them.
        paused = true
        stopKeychainWaves()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // paused must be false before the replay, or updateKeychains would just set pendingUpdate
        // again; the flag is cleared after the call because that call consumed it.
        paused = false
        updateKeychains(keychains, serviceMode, pendingUpdate)
        pendingUpdate = false
    }

    fun updateKeychains(newKeychains: List<Keychain>, showCircle: Boolean, updateViews: Boolean) {
        // Limite máximo de chaves suportadas
        if (newKeychains.size > 8) {
            // More than eight keychains empties everything, including the stored list, and leaves
            // only the central state. This runs before the paused check, so it happens even while
            // paused.
            stopKeychainWaves()
            clearKeychainViews()
            keychains = mutableListOf()
            updateWaveColor()
            return
        }

        // Primeira atualização ou número de chaves mudou?
        val buildViews = keychains.size != newKeychains.size

        keychains = newKeychains
        serviceMode = showCircle

        if(paused) {
            pendingUpdate = true
            return
        }

        if((buildViews || updateViews) ) {
            stopKeychainWaves()
            clearKeychainViews()
            // This guard also keeps 360 / keychains.size from dividing by zero.
            if (keychains.isNotEmpty()) {
                val manager = context.getSystemService(android.content.Context.WINDOW_SERVICE) as WindowManager
                val display = manager.defaultDisplay
                val point = Point()
                display.getSize(point)

                // The radius is the display width divided by 2.8; for example, 1080 px gives
                // 385.7, which toInt below truncates to 385.
                val radiusValue = (point.x / 2.8f).toFloat()
                val increment = ZERO_VALUE
                // Integer division, so the spacing can fall short of a full turn: 3 keychains sit
                // 120 apart (0, 120, 240), while 7 sit 51 apart (0 up to 306).
                val total = 360 / keychains.size
                val final = keychains.size - 1
                var angle: Float = 0.0f

                // increment is 0, so the step is 1 and every index from 0 to final gets one view,
                // each circle-constrained to the car image.
                for (index in ZERO_VALUE..final step increment+1) {
                    val view = KeychainView(context)
                    val parameters = LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    parameters.circleRadius = radiusValue.toInt()
                    parameters.circleAngle = angle
                    parameters.circleConstraint = R.id.viewCircularKeychainCar
                    view.layoutParams = parameters
                    keychainViews.add(WeakReference(view))
                    angle += total
                    addView(view)
                }
            }
        }

        updateWaveColor()
        AnalyticsLog.log("Keychains rebind requested")

        // Binding runs on every call, whether or not views were rebuilt; with no views, end is -1
        // and the loop does nothing.
        val end = keychainViews.size - 1

        for (i in ZERO_VALUE..end) {
            val current = keychainViews[i].get()
            if(current != null) {
                val currentKeychain = keychains[i]
                // Repeats the integer spacing used when the views were placed, so stateFlag
                // matches each view's circle angle.
                val current_total = 360 / keychainViews.size
                val currentAngle = current_total * i

                //region Initialize View
                current.keychain = currentKeychain
                current.stateFlag = currentAngle
                current.listener = this
                //endregion

                //region Initialize View Ring
                var alignState: Float = currentAngle + 180.0f

                // MARK - Update Glow Position
                val parameter = (current.findViewById<ImageView>(R.id.viewKeychainGlowPoint).layoutParams as LayoutParams)
                // Sets the glow point to the opposite angle inside the keychain view; for example,
                // a keychain at 120 gets 300.
                parameter.circleAngle = alignState
                current.findViewById<ImageView>(R.id.viewKeychainGlowPoint).layoutParams = parameter
                //endregion

                //region Initialize View Name Label

                val keychainName: String? = App.prefs?.getKeychainString(current.keychain?.macAddress)
                // A name saved for the MAC address wins. Otherwise the label is the device number
                // plus a platform suffix: number 5 on SMARTPHONE shows 5(Android), and on KEYCHAIN
                // just 5.
                val keychainDeviceType: String = if(current.keychain?.keychainType == KeychainType.SMARTPHONE_IOS) "(iOS)" else if(current.keychain?.keychainType == KeychainType.SMARTPHONE) "(Android)" else ""

                // MARK - Update Keychain Name String
                current.findViewById<TextView>(R.id.viewKeychainName).text = if(keychainName.isNullOrBlank()) "${current.keychain?.deviceNumber}$keychainDeviceType"  else keychainName

                //endregion

                //region Initialize View Name Label Position

                val nameParameter = (current.findViewById<TextView>(R.id.viewKeychainName).layoutParams as LayoutParams)

                // MARK - Update Keychain Name Label Position
                if (current.stateFlag in 90..270) { nameParameter.circleAngle = 180.0f }
                else  { nameParameter.circleAngle = 0.0f }

                // The range 90..270 is inclusive. With four keychains at 0, 90, 180 and 270, only
                // the one at 0 keeps label angle 0, and the other three get 180.
                current.findViewById<TextView>(R.id.viewKeychainName).layoutParams = nameParameter
                //endregion

                //region Initialize View Keychain State
                when(current.keychain?.keychainState) {
                    // IN_PROGRESS animates and shows the glow, while CONNECTED and DISCONNECTED
                    // stop the wave and hide the glow. Any other state leaves the previous visuals
                    // in place, which matters when views are reused without a rebuild.
                    KeychainState.IN_PROGRESS -> {
                        current.findViewById<WaveView>(R.id.viewKeychainImageWaves).startWave()
                        current.findViewById<ImageView>(R.id.viewKeychainGlowPoint).visibility = View.VISIBLE
                        current.findViewById<ImageView>(R.id.viewKeychainImage).visibility = View.VISIBLE
                    }
                    KeychainState.CONNECTED -> {
                        current.findViewById<WaveView>(R.id.viewKeychainImageWaves).stopWave()
                        current.findViewById<ImageView>(R.id.viewKeychainGlowPoint).visibility = View.GONE
                        current.findViewById<ImageView>(R.id.viewKeychainImage).visibility = View.VISIBLE
                    }
                    KeychainState.DISCONNECTED -> {
                        current.findViewById<WaveView>(R.id.viewKeychainImageWaves).stopWave()
                        current.findViewById<ImageView>(R.id.viewKeychainGlowPoint).visibility = View.GONE
                        current.findViewById<ImageView>(R.id.viewKeychainImage).visibility = View.VISIBLE
                    }
                    else -> {}
                }
                //endregion

                //region Initialize View Keychain Image
                when(current.keychain?.keychainType) {
                    // Both phone types share the smartphone icon; any other type keeps whatever
                    // image the view already had.
                    KeychainType.SMARTPHONE -> {
                        // MARK - Update Keychain Image
                        current.findViewById<ImageView>(R.id.viewKeychainImage).setImageResource(R.drawable.ic_sel_smartphone_24dp)
                    }
                    KeychainType.KEYCHAIN -> {
                        // MARK - Update Keychain Image
                        current.findViewById<ImageView>(R.id.viewKeychainImage).setImageResource(R.drawable.ic_sel_keychain_24dp)
                    }
                    KeychainType.SMARTPHONE_IOS -> {
                        // MARK - Update Keychain Image
                        current.findViewById<ImageView>(R.id.viewKeychainImage).setImageResource(R.drawable.ic_sel_smartphone_24dp)
                    }
                    else -> {}
                }
                //endregion

                //region Set Listener
                current.findViewById<ImageView>(R.id.viewKeychainImage).setOnClickListener(KeychainSelectListener(current))
                //endregion
            }
        }
    }

    /**
     * Handles three groups of states. Connected-like states tint and animate; search and
     * disconnect states tint as not connected and stop; reconnect states tint as not connected but
     * keep animating. WaveView receives the color resource id, while the car filter resolves it to
     * a color first.
     */
    fun updateWaveColor() {
        when (serviceState) {
            ServiceState.CONNECTED, ServiceState.BONDING, ServiceState.BONDED, ServiceState.DATA_FETCHED -> {
                // MARK - Start Wave Effect
                val color = if(serviceMode) R.color.wave_service_mode else R.color.wave_connected

                // MARK - Update Color
                findViewById<WaveView>(R.id.viewCircularKeychainWaves).setWaveColor(color)
                // MULTIPLY tints the car image by the resolved color.
                findViewById<ImageView>(R.id.viewCircularKeychainCar).setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY))

                findViewById<WaveView>(R.id.viewCircularKeychainWaves).startWave()
            }
            ServiceState.SEARCHING, ServiceState.DISCONNECT, ServiceState.DISCONNECT_AND_SEARCH, ServiceState.DISBAND, ServiceState.UNPAIR -> {
                val color = R.color.wave_not_connected

                // MARK - Update Color
                findViewById<WaveView>(R.id.viewCircularKeychainWaves).setWaveColor(color)
                findViewById<ImageView>(R.id.viewCircularKeychainCar).setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY))

                // MARK - Stop Wave Effect
                findViewById<WaveView>(R.id.viewCircularKeychainWaves).stopWave()
            }
            ServiceState.RECONNECT,
            ServiceState.RECONNECT_TIMEOUT,
            ServiceState.SEARCH_RESET_INTERVAL -> {
                val color = R.color.wave_not_connected

                // MARK - Update Color
                findViewById<WaveView>(R.id.viewCircularKeychainWaves).setWaveColor(color)
                findViewById<ImageView>(R.id.viewCircularKeychainCar).setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.MULTIPLY))

                // MARK - Start Wave Effect
                findViewById<WaveView>(R.id.viewCircularKeychainWaves).startWave()
            }
            else -> {}
        }
    }

    fun clearKeychainViews() {
        // MARK - Remover views antigas
        if(keychainViews.isNotEmpty()) {
            // Removes as many children as there are entries, starting at child index 2, so the
            // first two children of this layout stay. This holds only while the keychain views are
            // the last children added.
            removeViews(2, keychainViews.size)
        }
        // stopKeychainWaves must run before this, since it walks this list to stop waves and
        // detach listeners; updateKeychains keeps that order.
        keychainViews = mutableListOf()
    }

    fun stopKeychainWaves() {
        // MARK - Parar Efeito animador
        for (index in keychainViews) {
            val view = index.get()
            if(view != null) {
                view.findViewById<WaveView>(R.id.viewKeychainImageWaves).stopWave()
                // Clears the callback set during binding, so the stopped view no longer holds this
                // layout as its listener.
                view.listener = null
            }
        }
    }
}
