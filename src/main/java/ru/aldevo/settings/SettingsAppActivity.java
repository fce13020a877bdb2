/*
 * Hosts the app settings screen: onCreate places a SettingsFragment into the settings layout and
 * adds a toolbar whose home button closes the screen. The fragment loads preferences_app, removes
 * one category depending on AppHelper.getPayVariant, keeps summaries in step with stored values
 * and sets RESULT_OK on the activity after any accepted change. A language change applies the new
 * locale and recreates the activity. Any start of FirebaseSignInActivity goes through
 * startActivityForResult with request code 1, and if the user is signed in when it returns, the
 * activity finishes with RESULT_OK.
 */
package ru.aldevo.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.franmontiel.localechanger.LocaleChanger;

import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;
import ru.aldevo.signin.FirebaseSignInActivity;

/**
 * Настройки приложения
 */

public class SettingsAppActivity extends AppCompatActivity {

    /**
     * Root view, styled in onResume when the pay variant is 2.
     */
    private RelativeLayout rootLayout;
    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleWrapper before the activity uses it, the same way
        // FirebaseSignInActivity does.
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code startActivity uses for FirebaseSignInActivity. If the user is
        // still not signed in, the settings screen stays open.
        if (requestCode == 1) {
            // возврат из авторизации Firebase
            if (AppHelper.isSignedIn(this)) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit only schedules the transaction, so it runs after setContentView below has created
        // R.id.content_frame.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();

        setContentView(R.layout.settings);

        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The title is hidden, so the toolbar shows only the up arrow.
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {

        // The style is applied to rootLayout, which was bound in onCreate, before super.onResume
        // runs.
        if(AppHelper.getPayVariant() == 2){
            AppHelper.applyRootStyle(rootLayout);
        }
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        // Matches on the class name of the explicit component. Every other intent starts normally,
        // without a result.
        if(intent.getComponent().getClassName().equals(FirebaseSignInActivity.class.getName())) {
            super.startActivityForResult(intent, 1);
        } else {
            super.startActivity(intent);
        }
    }

    public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

        /**
         * Sets the locale in LocaleChanger and recreates the host activity, then stores the
         * language code read back from LocaleChanger in AppHelper.language.
         */
        private void applyLanguage(String language) {

            LocaleChanger.setLocale(AppHelper.getLocale(language));

            com.franmontiel.localechanger.utils.ActivityRecreationHelper.recreate(getActivity(), true);
            // The stored language is read back from LocaleChanger rather than copied from the argument.
            AppHelper.language = LocaleChanger.getLocale().getLanguage();

        }

        /**
         * Shows the current language entry and the additional account text as summaries. Called on
         * every resume, so the summaries match the stored values after recreation.
         */
        private void bindSummaries() {
            ListPreference language = (ListPreference) findPreference("language");
            if (language != null) {
                String stringValue = language.getValue();
                // A language that was never stored falls back to AppHelper.language. setValueIndex
                // then writes that value into the preference.
                if (stringValue == null)
                    stringValue = AppHelper.language;
                int index = language.findIndexOfValue(stringValue);
                language.setValueIndex(index);
                // Example: a value of "ru" found at index 1 of the entry values makes entries[1]
                // the summary.
                language.setSummary(language.getEntries()[index]);
                language.setOnPreferenceChangeListener(this);
            }

            EditTextPreference ettext = (EditTextPreference) findPreference("additional_account");
            if (ettext != null) {
                ettext.setSummary(ettext.getText());
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_app);

            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("preferenceScreen");


            EditTextPreference ettext = (EditTextPreference) findPreference("additional_account");
            if (ettext != null) {
                ettext.setOnPreferenceChangeListener(this);
            }

            // Pay variant 1 removes the cat_main category. Any other value removes cat_lang and
            // wires the checkbox below.
            if (AppHelper.getPayVariant() == 1) {
                Preference category = findPreference("cat_main");
                prefScreen.removePreference(category);

            } else {
                Preference category = findPreference("cat_lang");
                prefScreen.removePreference(category);

                CheckBoxPreference cbPref = (CheckBoxPreference)findPreference(getString(R.string.key_show_data_before_year));
                cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelper.onShowDataBeforeYearClicked(getActivity());
                        // Returning false leaves the click unhandled, so the checkbox still
                        // toggles and stores its value after AppHelper is notified.
                        return false;
                    }
                });
            }

        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Keys not listed here still fall through to setResult below.
            switch (preference.getKey()) {
                case "language":
                    final ListPreference language = (ListPreference) preference;
                    String stringValue = (String) newValue;
                    int index = language.findIndexOfValue(stringValue);
                    // The summary is set here because the new value is stored only after this
                    // method returns true.
                    language.setSummary(language.getEntries()[index]);
                    applyLanguage(stringValue);

                    break;
                case "additional_account":
                    EditTextPreference ettext = (EditTextPreference) findPreference("additional_account");
                    if (ettext != null) {
                        ettext.setSummary((String) newValue);
                    }
                    break;
            }

            // Marks the settings as changed for whichever activity started this one, no matter
            // which preference changed.
            getActivity().setResult(Activity.RESULT_OK);
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Rebinds after every resume, including the one after applyLanguage recreates the
            // activity.
            bindSummaries();
        }


    }

}
