/*
 * Maps each named register or command to a fixed integer value.
 */
package com.brinovio.canblu.bluetooth.communication.commands

import androidx.annotation.Keep

@Keep
enum class CommandData(val value: Int, val number: Int = -1) {

    STATUS(8272),

    BASE(8288),

    /**
     * ID_1 to ID_8 take the eight consecutive values after BASE: ID_1 is 8289 and ID_8 is 8296.
     */
    ID_1(8289, 1),
    ID_2(8290, 2),
    ID_3(8291, 3),
    ID_4(8292, 4),
    ID_5(8293, 5),
    ID_6(8294, 6),
    ID_7(8295, 7),
    ID_8(8296, 8),
    PROGRAM_TYPE(9248),
    CPU(9249),
    PROGRAM_DATE(9250),

    GET_SET_PRG(9217),

    CAN_STATUS(4112),

    MAIN_PROGRAM(9222),

    SCAN_PROGRAM(9376),

    /**
     * These follow SCAN_PROGRAM consecutively: SCAN_PROGRAM_1 is 9377 and SCAN_PROGRAM_9 is 9385.
     */
    SCAN_PROGRAM_1(9377),
    SCAN_PROGRAM_2(9378),
    SCAN_PROGRAM_3(9379),
    SCAN_PROGRAM_4(9380),
    SCAN_PROGRAM_5(9381),
    SCAN_PROGRAM_6(9382),
    SCAN_PROGRAM_7(9383),
    SCAN_PROGRAM_8(9384),
    SCAN_PROGRAM_9(9385),
    BOOT_MODE(9460);

    companion object {}
}
