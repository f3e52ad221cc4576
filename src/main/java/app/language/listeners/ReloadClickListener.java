package app.language.listeners;

import android.view.View;

import com.brinovio.canblu.view.pages.language.LanguagePage;

import app.ui.main.tasks.MainActivityCallbacks;


/**
 * Reload button on the language page. It hands the work to the host's navigateToStartPage().
 */
public final class ReloadClickListener implements View.OnClickListener {
    public final LanguagePage page;

    public ReloadClickListener(LanguagePage languagePage) {
        this.page = languagePage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LanguagePage languagePage = this.page;
        MainActivityCallbacks mainActivity = languagePage.getMainActivity();
        // If the page holds no host, the click has no effect.
        if (mainActivity != null) {
            mainActivity.navigateToStartPage();
        }
    }
}
