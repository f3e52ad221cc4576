/*
 * Runs as a WorkManager job that fills a 37-value byte buffer with fields read from App.f
 * (version, serial, product code, device id, token), adds a checksum, turns it into a hex string
 * and sends it in a Retrofit firmware-check request. The string is kept on an UpgradeContext and
 * copied to an UpgradeHandler, whose service, Gson and listener are set before the request is
 * queued. The reply goes to UpgradeCallback, while doWork returns success without waiting for it.
 */
package com.brinovio.canblu.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.brinovio.canblu.config.App
import retrofit2.Retrofit
import sdk.core.app.base.hex.HexCodec
import sdk.core.app.base.util.log.Log
import sdk.core.app.upgrade.UpgradeCallback
import sdk.core.app.upgrade.UpgradeContext
import sdk.core.app.upgrade.UpgradeHandler
import sdk.core.app.upgrade.UpgradeService

class CheckingFirmwareTask(val context: Context, workParameters: WorkerParameters) :
    Worker(context, workParameters) {

    override fun doWork(): Result {
        var dkms = UpgradeContext(context)
        var data: IntArray =
            intArrayOf(
                0xc7,
                0x0c,
                0x20,
                0x20,
                0x00,
                0x00,
                0x22,
                0x35,
                0x03,
                0x77,
                0x00,
                0x12,
                0x00,
                0x12,
                0x34,
                0x6e,
                0x43,
                0xff,
                0x63,
                0x8f,
                0x1e,
                0x5f,
                0x4b,
                0xd0,
                0x81,
                0x12,
                0x8a,
                0x64,
                0x21,
                0x08,
                0x12,
                0x01,
                0x82,
                0x2b,
                0x00,
                0x00,
                0x00
            )
        dkms.data = data
        val app = App.f
        val version = app?.version ?: ""
        val serial = app?.serial ?: ""
        val deviceId = app?.deviceId ?: ""
        val token = app?.token
        val productCode = app?.productCode

        // The version needs at least three "/"-separated parts, or indexing throws. Characters
        // 2..3 of the first part and each later part are read as hex, and the first byte of each
        // is kept.
        var str = version.split("/")
        var parts = str[0].substring(2, 4)
        data[28] = HexCodec.toBytes(parts)[0].toInt().and(255)
        data[29] = HexCodec.toBytes(str[1])[0].toInt().and(255)
        data[30] = HexCodec.toBytes(str[2])[0].toInt().and(255)
        data[31] = HexCodec.toBytes(serial)[0].toInt().and(255)

        // The product code is stored low byte first, so the default 11111 (0x2B67) puts 0x67 at
        // index 32 and 0x2B at index 33.
        val code = productCode?.toInt() ?: 11111
        data[32] = code.and(255)
        data[33] = code.shr(8).and(255)
        //device id
        parts = deviceId.substring(0, 3)
        // Padding three characters to four gives two bytes, which are stored in swapped order:
        // "123" becomes "0123", so index 7 gets 0x23 and index 8 gets 0x01.
        parts = "0$parts"
        val deviceIdArr1 = HexCodec.toBytes(parts)
        data[7] = deviceIdArr1[1].toInt().and(255)
        data[8] = deviceIdArr1[0].toInt().and(255)
        parts = deviceId.substring(4, 6)
        data[9] = HexCodec.toBytes(parts)[0].toInt().and(255)
        data[10] = 0
        parts = deviceId.substring(7, 9)
        data[11] = HexCodec.toBytes(parts)[0].toInt().and(255)
        data[12] = 0

        //token
        var count = 0
        // Token bytes are written in order from index 13 up.
        HexCodec.toBytes(token).forEach {
            data[13 + count++] = it.toInt().and(255)
        }
        // checksum over bytes 0..35, stored in the last byte
        var crc = 0
        // Each of bytes 0..35 is fed in least significant bit first, eight passes per byte. A set
        // bit XORs 0x18, shifts and sets bit 7, which equals shifting right and XORing 0x8C, the
        // reflected Dallas/Maxim CRC-8 step.
        for (index in 0 until 36) {
            crc = crc.and(255)
            var x = data[index]
            var func = 0
            do {
                func++
                val rem = crc.xor(x.and(1))
                crc = if (rem.and(1) > 0) rem.xor(0x18).ushr(1).or(0x80) else rem.ushr(1)
                x = x.ushr(1)
            } while (func <= 7)
        }
        data[36] = crc

        // Gives uppercase two-digit hex for all 37 bytes, separated by single spaces with none at
        // the end.
        val sb = StringBuilder()
        for (i in 0..35) {
            sb.append(String.format("%02X", data[i])).append(" ")
        }
        sb.append(String.format("%02X", data[36]))
        //CAN Data
        dkms.c5 = sb.toString()
        dkms.login = "YOUR_LOGIN"
        val handler = UpgradeHandler()
        dkms.upgradeHandler = handler

        // check firmware
        val retrofit = Retrofit.Builder()
            .baseUrl("https://www.firmware-server.example/")
            .build()
        handler.service = retrofit.create(UpgradeService::class.java)
        handler.gson = Gson()
        handler.listener = dkms.listener
        val login = dkms.login
        handler.c5 = dkms.c5
        handler.action = "checkfirmwaredateblu"
        handler.service.checkFirmware(
            handler.action,
            login,
            handler.c5,
            "5.51;7612",
            "json"
        ).enqueue(UpgradeCallback(handler))
        Log.info("Checking firmware done")
        return Result.success()
    }
}
