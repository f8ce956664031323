package tp.sengsational.com.threepeat;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: one switch, spending_limit_switch in the default shared preferences, which
 * InteractorImpl reads to apply the PE10 spending limit.
 */
public class SettingsActivitySimple extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
