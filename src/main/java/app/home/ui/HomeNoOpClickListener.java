/*
 * Click handler with an empty body, shared through one INSTANCE, so clicks on it have no effect.
 */
package app.home.ui;

import android.view.View;

public final class HomeNoOpClickListener implements View.OnClickListener {
    public static final HomeNoOpClickListener INSTANCE = new HomeNoOpClickListener();

    @Override
    public final void onClick(final View v) {
    }
}
