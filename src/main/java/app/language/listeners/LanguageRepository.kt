/*
 * Holds fixed tables of the languages a user may pick from, grouped into seven alternative lists,
 * plus a map from version names to positions in those lists. Both live in the companion object, so
 * they are shared and need no instance. Each Language entry pairs a string resource, a code and a
 * drawable. The code is the value that LanguageAdapter compares, by plain string equality, against
 * the stored app language or the default locale's language.
 */
package app.language.listeners

import com.ets.qsafe.id.can.R
import com.brinovio.canblu.view.pages.language.Language

/**
 * Has no instance state. The data is reached as LanguageRepository.languageGroups and
 * LanguageRepository.versionMap.
 */
class LanguageRepository {
    companion object {
        /**
         * Seven lists, at indices 0 to 6. Every list starts with English. Lists 0 and 6 have the
         * same 23 entries in the same order. List 1 has en, de, es and it, and list 2 has en and
         * de. List 3 has seven entries: en, pl, de, it, fr, es and cs. Lists 4 and 5 both hold en
         * and pl. Hebrew uses "iw", the code java.util.Locale has traditionally reported as the
         * language for Hebrew. Brazilian Portuguese uses "pt-rBR", which is not a two-letter code,
         * and that whole string is what gets stored and compared. Reordering or removing a list
         * shifts the indices that versionMap points to.
         */
        val languageGroups = listOf(
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_polish, "pl", R.drawable.icon_language_pl),
                Language(R.string.page_language_russian, "ru", R.drawable.icon_language_ru),
                Language(R.string.page_language_german, "de", R.drawable.icon_language_de),
                Language(R.string.page_language_italian, "it", R.drawable.icon_language_it),
                Language(R.string.page_language_french, "fr", R.drawable.icon_language_fr),
                Language(R.string.page_language_spanish, "es", R.drawable.icon_language_es),
                Language(R.string.page_language_portugese, "pt", R.drawable.icon_language_pt),
                Language(R.string.page_language_brasilianportugese, "pt-rBR", R.drawable.icon_language_pt_br),
                Language(R.string.page_language_dutch, "nl", R.drawable.icon_language_nl),
                Language(R.string.page_language_czech, "cs", R.drawable.icon_language_cz),
                Language(R.string.page_language_slovak, "sk", R.drawable.icon_language_sk),
                Language(R.string.page_language_bulgarian, "bg", R.drawable.icon_language_bg),
                Language(R.string.page_language_hungarian, "hu", R.drawable.icon_language_hu),
                Language(R.string.page_language_ukrainian, "uk", R.drawable.icon_language_ua),
                Language(R.string.page_language_greek, "el", R.drawable.icon_language_el),
                Language(R.string.page_language_estonian, "et", R.drawable.icon_language_et),
                Language(R.string.page_language_lithuanian, "lt", R.drawable.icon_language_lt),
                Language(R.string.page_language_korean, "ko", R.drawable.icon_language_ko),
                Language(R.string.page_language_japanese, "ja", R.drawable.icon_language_ja),
                Language(R.string.page_language_latvian, "lv", R.drawable.icon_language_lv),
                Language(R.string.page_language_arabic, "ar", R.drawable.icon_language_ar),
                Language(R.string.page_language_hebrew, "iw", R.drawable.icon_language_he),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_german, "de", R.drawable.icon_language_de),
                Language(R.string.page_language_spanish, "es", R.drawable.icon_language_es),
                Language(R.string.page_language_italian, "it", R.drawable.icon_language_it),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_german, "de", R.drawable.icon_language_de),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_polish, "pl", R.drawable.icon_language_pl),
                Language(R.string.page_language_german, "de", R.drawable.icon_language_de),
                Language(R.string.page_language_italian, "it", R.drawable.icon_language_it),
                Language(R.string.page_language_french, "fr", R.drawable.icon_language_fr),
                Language(R.string.page_language_spanish, "es", R.drawable.icon_language_es),
                Language(R.string.page_language_czech, "cs", R.drawable.icon_language_cz),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_polish, "pl", R.drawable.icon_language_pl),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_polish, "pl", R.drawable.icon_language_pl),
            ),
            listOf(
                Language(R.string.page_language_english, "en", R.drawable.icon_language_en),
                Language(R.string.page_language_polish, "pl", R.drawable.icon_language_pl),
                Language(R.string.page_language_russian, "ru", R.drawable.icon_language_ru),
                Language(R.string.page_language_german, "de", R.drawable.icon_language_de),
                Language(R.string.page_language_italian, "it", R.drawable.icon_language_it),
                Language(R.string.page_language_french, "fr", R.drawable.icon_language_fr),
                Language(R.string.page_language_spanish, "es", R.drawable.icon_language_es),
                Language(R.string.page_language_portugese, "pt", R.drawable.icon_language_pt),
                Language(R.string.page_language_brasilianportugese, "pt-rBR", R.drawable.icon_language_pt_br),
                Language(R.string.page_language_dutch, "nl", R.drawable.icon_language_nl),
                Language(R.string.page_language_czech, "cs", R.drawable.icon_language_cz),
                Language(R.string.page_language_slovak, "sk", R.drawable.icon_language_sk),
                Language(R.string.page_language_bulgarian, "bg", R.drawable.icon_language_bg),
                Language(R.string.page_language_hungarian, "hu", R.drawable.icon_language_hu),
                Language(R.string.page_language_ukrainian, "uk", R.drawable.icon_language_ua),
                Language(R.string.page_language_greek, "el", R.drawable.icon_language_el),
                Language(R.string.page_language_estonian, "et", R.drawable.icon_language_et),
                Language(R.string.page_language_lithuanian, "lt", R.drawable.icon_language_lt),
                Language(R.string.page_language_korean, "ko", R.drawable.icon_language_ko),
                Language(R.string.page_language_japanese, "ja", R.drawable.icon_language_ja),
                Language(R.string.page_language_latvian, "lv", R.drawable.icon_language_lv),
                Language(R.string.page_language_arabic, "ar", R.drawable.icon_language_ar),
                Language(R.string.page_language_hebrew, "iw", R.drawable.icon_language_he),
            ),
        )

        /**
         * Each value is an index into languageGroups. The seven values 0 to 6 match the seven
         * lists one for one. For example, "zaVer" gives 3, which is the seven-language list
         * starting en, pl, de. "canimmoVer" gives 6, the full 23-language list. A name not in the
         * map returns null from get, so callers must handle that. Adding a version means adding
         * both a key here and a list at the matching position above.
         */
        val versionMap = hashMapOf(
            "seoVer" to 0,
            "alemasatVer" to 1,
            "ampireVer" to 2,
            "zaVer" to 3,
            "omegaVer" to 4,
            "etsVer" to 5,
            "canimmoVer" to 6,
        )
    }
}
