/*
 * Callback that receives the Language chosen from a language list.
 */
package app.language.listeners

import com.brinovio.canblu.view.pages.language.Language

interface LanguageCallback {
    fun onLanguageSelected(item: Language)
}
