/*
 * Actions that need device-credential confirmation, each paired with the string resource shown as
 * the prompt description.
 */
package com.brinovio.canblu.view.pages.menu

import androidx.annotation.Keep
import com.ets.qsafe.id.can.R

@Keep
enum class BiometricRequest(val messageRes: Int) {
    NAV_TO_SETTINGS(R.string.page_settings_authorization_settings_message),
    REMOVE_PAIRING(R.string.page_settings_remove_pairing),
    NONE(R.string.empty)
}
