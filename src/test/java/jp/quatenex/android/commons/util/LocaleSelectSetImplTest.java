/*
 * Checks the order in which LocaleSelectSetImpl chooses. A wanted locale that is set wins;
 * otherwise the default wins, which is en here; otherwise the first locale still set. Setting or
 * defaulting to a locale removed from the supported ones throws NotSupportedLocaleException.
 */
package jp.quatenex.android.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class LocaleSelectSetImplTest {

    @Test
    public void selectsWantedThenDefaultThenFirstSet() {
        LocaleSelectSetImpl set = new LocaleSelectSetImpl();
        // ja_JP selects the language-only Locale.JAPANESE.
        assertEquals(Locale.JAPANESE, set.select(Locale.JAPAN));
        assertEquals(LocaleFlag.zh_tw, set.selectFlag(Locale.TAIWAN));
        assertEquals(LocaleFlag.en, set.selectFlag(Locale.GERMANY));
        set.unset(LocaleFlag.en, LocaleFlag.ja);
        // With en and ja unset, both the wanted locale and the default miss, so ko is picked.
        assertEquals(LocaleFlag.ko, set.selectFlag(Locale.JAPAN));
    }

    @Test
    public void refusesLocalesNotSupportedOrNotSet() {
        LocaleSelectSetImpl set = new LocaleSelectSetImpl();
        set.unsetSupported(LocaleFlag.th);
        try {
            set.set(LocaleFlag.ko, LocaleFlag.th);
            fail();
        } catch (NotSupportedLocaleException expected) {
        }
        try {
            set.setDefault(LocaleFlag.th);
            fail();
        } catch (NotSupportedLocaleException expected) {
        }
        // With no supported locales left, selection throws a plain RuntimeException rather than a
        // locale exception.
        set.unsetSupportedAll();
        try {
            set.selectFlag(Locale.KOREA);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Supported locale doesn't exist.", expected.getMessage());
        }
    }
}
