/*
 * Checks that getSupportedLanguage follows the default locale: Spanish (Mexico) gives "es" and US
 * English gives "NO". The @After step restores the saved default so that later tests are
 * unaffected.
 */
package app.quiz;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

public class LanguageUtilTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void supportedLanguageIsReturnedOthersAreNo() {
        Locale.setDefault(new Locale("es", "MX"));
        assertEquals("es", LanguageUtil.getSupportedLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("NO", LanguageUtil.getSupportedLanguage());
    }
}
