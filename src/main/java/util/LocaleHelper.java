package util;

import java.util.Locale;

/**
 * The locale the app's texts are shown in (the process's default one).
 */
public final class LocaleHelper {
    private final Locale locale;

    private LocaleHelper(Locale locale) {
        this.locale = locale;
    }

    public static LocaleHelper current() {
        // Read at each call, so a later change of the default locale is seen.
        return new LocaleHelper(Locale.getDefault());
    }

    public Locale getLocale() {
        return locale;
    }
}
