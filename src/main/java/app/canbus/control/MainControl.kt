/*
 * Holds the fields parseMainControl decodes as nullable strings, and toString prints them all on
 * one line.
 */
package app.canbus.control

class MainControl {
    var macAddress: String? = null
    var programDate: String? = null
    var programVersion: String? = null
    var pwr: String? = null
    var vbat: String? = null

    override fun toString(): String {
        return "Main Control: macAddress: $macAddress program date: $programDate program version: $programVersion pwr: $pwr vbat: $vbat"
    }

}
