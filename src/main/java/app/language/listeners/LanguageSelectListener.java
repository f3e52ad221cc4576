/*
 * Click handler for one language row. It captures whether that row is already selected, the
 * adapter and the language, and on a click it forwards the language to the adapter's current
 * callback.
 */
package app.language.listeners;

import android.view.View;

import com.brinovio.canblu.view.pages.language.Language;


public final class LanguageSelectListener implements View.OnClickListener {
    public final boolean selected;
    public final Language language;
    public final LanguageAdapter adapter;

    public LanguageSelectListener(boolean selected, LanguageAdapter languageAdapter, Language language) {
        this.selected = selected;
        this.adapter = languageAdapter;
        this.language = language;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LanguageCallback languageCallback;
        boolean selected = this.selected;
        LanguageAdapter languageAdapter = this.adapter;
        Language language = this.language;
        // A click on the row that is already selected does nothing, and so does any click while
        // the adapter has no callback set.
        if (!selected && (languageCallback = languageAdapter.getListener()) != null) {
            languageCallback.onLanguageSelected(language);
        }
    }
}
