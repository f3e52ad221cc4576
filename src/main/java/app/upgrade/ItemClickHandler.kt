/*
 * Handles a tap on a firmware row. The item is stored on the controller. An item without a file
 * reference is opened locally through UpgradeController.openFirmwareFile, using its file_info. An
 * item with a file reference starts a server download of the firmware at the same position in the
 * connection's list: the UpgradeClient's selected item and action are set, the listener is told,
 * and the request for that mode is enqueued.
 */
package app.upgrade

import com.brinovio.canblu.view.pages.service.UserDataItem

public class ItemClickHandler : UpgradeDialog.OnFirmwareSelectedListener {
    private val controller:UpgradeController

    constructor(controller: UpgradeController) {
        this.controller = controller
    }

    override fun onSelect(position: Int, item: UserDataItem?) {
        if(item != null) {
            controller.selectedItem = item
        }

        // This is also true when item is null, so a null item takes the local-file path with a
        // null name.
        if(item?.file.isNullOrEmpty()) {
            UpgradeController.openFirmwareFile(controller, item?.file_info)
        } else {
            val connection = controller.upgradeConnection
            val firmwares = connection.firmwares
            // Out-of-range positions are pulled into range: position 5 on a three-entry list
            // becomes index 2. A negative position skips the download with no callback.
            var index = position
            if (firmwares != null && firmwares.isNotEmpty()) {
                // Clamp the position to the last firmware of the list
                if (index >= firmwares.size) {
                    index = firmwares.size - 1
                }
                if (index >= 0) {
                    val firmware = firmwares[index]
                    val client = connection.request
                    if (firmware != null) {
                        client.selectedItem = firmware
                        client.upgradeListener?.onItemChanged(client.selectedItem)
                        val mode = client.mode
                        // action is set before enqueueing because UpgradeClient routes responses
                        // and errors by this value. Mode 1 picks the blu variants.
                        client.action = if (mode == 1) {
                            "getupgradefileblu"
                        } else {
                            "getupgradefile"
                        }
                        val call = if (mode == 1) {
                            client.service.downloadFirmwareBlu(
                                client.action,
                                client.params.jwt,
                                client.authCode,
                                firmware.file,
                                "5.51;7612",
                                "json"
                            )
                        } else {
                            client.service.downloadFirmware(
                                client.action,
                                client.params.jwt,
                                client.authCode,
                                firmware.file,
                                "5.51;7612",
                                "json"
                            )
                        }
                        call.enqueue(UserDataCallback(client))
                    } else {
                        client.upgradeListener?.onUpgradeListError(UpgradeError(3, "Unable to download file!"))
                    }
                }
            }
        }
    }
}
