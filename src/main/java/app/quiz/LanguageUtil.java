/*
 * Checks the default locale's language code against GameConfig.languages and returns it when it is
 * listed, for example "fr"; otherwise it returns "NO".
 */
package app.quiz;

import java.util.Locale;

public abstract class LanguageUtil {
    public static final String[] supportedLanguages = GameConfig.languages;

    public static String getSupportedLanguage() {
        String language = Locale.getDefault().getLanguage();
        for (String lang : supportedLanguages) {
            if (lang.equals(language)) {
                return language;
            }
        }
        return "NO";
    }
}
