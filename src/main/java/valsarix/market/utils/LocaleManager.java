package valsarix.market.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: the code saved under LANGUAGE_KEY in the default preferences, else the
 * device's language.
 */
public class LocaleManager {

    public static final String LANGUAGE_KEY = "LANGUAGE";

    public static String getLanguage(Context context) {
        return SharedPreferencesHelper.getDefault(context).getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    /**
     * Applies the saved language to the default locale and to the resources of the context and of
     * the application; returns a context configured with it (for attachBaseContext).
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        updateResources(context.getResources(), config);
        if (context.getApplicationContext() != null) {
            updateResources(context.getApplicationContext().getResources(), config);
        }
        return context.createConfigurationContext(config);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Configuration config) {
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
