/*
 * Exposes app settings as properties, each bound to one key in a private preferences file, and
 * keeps byte values as hex strings in a second keychain file. Reading a byte property decodes it
 * again on every access. Each save first compares the new bytes with the stored ones and writes
 * only if they differ.
 */
package app.prefs

import android.content.Context
import app.util.hex.HexUtils

class AppPrefs(context: Context) {

    /**
     * All setting properties below read and write this one file, each under the string key passed
     * to its delegate.
     */
    private val preferences = context.getSharedPreferences("com.brinovio.canblu", Context.MODE_PRIVATE)
    private val appLanguageDelegate = preferences.stringPref("app_language", null)
    /**
     * Built directly on PrefDelegate with the Int getter and setter, so each read goes to the
     * preferences and returns 50 while the key is missing.
     */
    private val advertisingPowerDelegate = PrefDelegate(preferences, "app_advertising_power", 50, IntPrefGetter, IntPrefSetter)
    private val notifyAboutBatteryOptDelegate = preferences.boolPref("app_battery_opt", false)
    private val bondedDeviceDelegate = preferences.stringPref("bluetooth_main_control", null)
    private val enableServiceBootDelegate = preferences.boolPref("enable_boot_service", true)
    private val enableServerDebugLogDelegate = preferences.boolPref("enable_server_debuglog", false)
    /**
     * Login time is stored as a string and reads "0" until it is set.
     */
    private val loginTimeDelegate = preferences.stringPref("appdata_login_time", "0")
    private val enableFrameTransmissionDelegate = preferences.boolPref("enable_frame_transmission", true)

    private val canProgramDateDelegate = preferences.stringPref("can_program_date", null)
    private val canProgramVersionDelegate = preferences.stringPref("can_program_version", null)
    private val canProgramNumberDelegate = preferences.stringPref("can_program_number", null)
    private val canDeviceTypeDelegate = preferences.stringPref("can_device_type", null)
    private val canSnDelegate = preferences.stringPref("can_sn", null)

    private val bleProgramDateDelegate = preferences.stringPref("ble_program_date", null)
    private val bleProgramVersionDelegate = preferences.stringPref("ble_program_version", null)

    /**
     * A separate file for the hex-encoded byte values and raw keychain strings; it is public, so
     * callers can also read it directly.
     */
    val keychainPrefs = context.getSharedPreferences("com.brinovio.canblu.keychains", Context.MODE_PRIVATE)

    /**
     * A private setter leaves the battery flag readable but not writable outside this class.
     */
    var advertisingPower by advertisingPowerDelegate
    var appLanguage by appLanguageDelegate
    var notifyAboutBatteryOptimalization by notifyAboutBatteryOptDelegate
        private set
    var bondedDevice by bondedDeviceDelegate
    var enableServiceBoot by enableServiceBootDelegate
    /**
     * Declared val, so this flag and enableFrameTransmission cannot be written through this class.
     */
    val enableServerDebugLog by enableServerDebugLogDelegate
    var loginTime by loginTimeDelegate
    val enableFrameTransmission by enableFrameTransmissionDelegate

    /**
     * The CAN program date, version and number can be read anywhere but set only inside this
     * class.
     */
    var canProgramDate by canProgramDateDelegate
        private set
    var canProgramVersion by canProgramVersionDelegate
        private set
    var canProgramNumber by canProgramNumberDelegate
        private set
    var canDeviceType by canDeviceTypeDelegate
    var canSN by canSnDelegate

    var bleProgramDate by bleProgramDateDelegate
    var bleProgramVersion by bleProgramVersionDelegate

    // Byte values are kept hex-encoded in the keychain preferences; saving returns the commit result
    val cpuBytes: ByteArray
        get() = HexUtils.hexStringToBytes(keychainPrefs.getString("appdata_cpu", "") ?: "")

    /**
     * Comparing with the stored value first skips the disk write and reports true when the bytes
     * are unchanged.
     */
    fun saveCpuBytes(value: ByteArray): Boolean {
        val current = cpuBytes
        if (!current.contentEquals(value)) return keychainPrefs.edit().putString("appdata_cpu", HexUtils.bytesToHex(value)).commit()
        return true
    }

    val getSetProgBytes: ByteArray
        get() = HexUtils.hexStringToBytes(keychainPrefs.getString("appdata_get_set_prg", "") ?: "")

    /**
     * Same compare-then-commit pattern as saveCpuBytes, under its own key.
     */
    fun saveGetSetProgBytes(value: ByteArray): Boolean {
        val current = getSetProgBytes
        if (!current.contentEquals(value)) return keychainPrefs.edit().putString("appdata_get_set_prg", HexUtils.bytesToHex(value)).commit()
        return true
    }

    val programDateBytes: ByteArray
        get() = HexUtils.hexStringToBytes(keychainPrefs.getString("appdata_program_date", "") ?: "")

    fun saveProgramDateBytes(value: ByteArray): Boolean {
        val current = programDateBytes
        if (!current.contentEquals(value)) return keychainPrefs.edit().putString("appdata_program_date", HexUtils.bytesToHex(value)).commit()
        return true
    }

    val programTypeBytes: ByteArray
        get() = HexUtils.hexStringToBytes(keychainPrefs.getString("appdata_program_type", "") ?: "")

    fun saveProgramTypeBytes(value: ByteArray): Boolean {
        val current = programTypeBytes
        if (!current.contentEquals(value)) return keychainPrefs.edit().putString("appdata_program_type", HexUtils.bytesToHex(value)).commit()
        return true
    }

    /**
     * Reads any key from the keychain file, so a missing entry gives the same fallback the byte
     * getters decode.
     */
    fun getKeychainString(key: String?): String {
        return keychainPrefs.getString(key, "") ?: ""
    }

}
