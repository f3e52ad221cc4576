package app.menu.click;

import android.view.View;

import com.ets.qsafe.id.can.R;
import com.brinovio.canblu.view.pages.menu.BiometricRequest;
import com.brinovio.canblu.view.pages.menu.MenuPage;

/**
 * Click handler for settings item (asks for biometric confirmation before opening settings)
 */
public final class MenuSettingsClickListener implements View.OnClickListener {
    /**
     * function calls on click
     *
     * @param view clicked button
     */
    @Override
    public void onClick(View view) {
        // Settings open only while deviceConnected is set, which MenuStateObserver copies from
        // the device's connected flag. The biometric prompt, not this click, opens the page.
        if (page.deviceConnected) {
            page.showBiometricPrompt(BiometricRequest.NAV_TO_SETTINGS);
        } else {
            // Without a connection, an error dialog is shown and nothing navigates.
            page.showErrorDialog(R.string.page_menu_illegal_action_message_settings_page);
        }
    }

    private final MenuPage page;

    /**
     * Create click listener
     *
     * @param page page to create listener
     */
    public MenuSettingsClickListener(MenuPage page) {
        this.page = page;
    }
}
