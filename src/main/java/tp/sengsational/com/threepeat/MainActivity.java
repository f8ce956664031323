/*
 * Collects retirement-plan inputs from a form of EditTexts, checks each against a numeric range,
 * and starts ResultsActivity with them joined into one comma-separated name=value string plus a
 * historical starting year. Field values persist in the default SharedPreferences: onCreate fills
 * the form from them, and each run first removes the stored field keys and then writes back the
 * ones that validated. loadIorpParametersBasedOnEditTexts fills mIorpParametersMap and
 * mStartingYear, which createNvpParameterString and onClickRun then read, so it has to run first.
 * Pairs typed into the parameters field are applied last, overwriting form fields of the same name
 * and passing other names through. The options menu and the first launch show HTML dialogs whose
 * buttons open email or web pages in other apps.
 */
package tp.sengsational.com.threepeat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State lives in three places: the EditTexts, the default SharedPreferences, and
 * mIorpParametersMap with mStartingYear, which each run refills.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Intent extra keys under which onClickRun hands the joined parameter string and the starting
     * year to ResultsActivity.
     */
    public static final String ORP_PARAMETERS_NVP = "nvpString";
    public static final String ORP_STARTING_YEAR = "orpStartingYear";
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Assigned in setValuesInEditTextsFromPreferences; onCreate reads it for the "shown" flag, so
     * that method must run before the first-launch check or this is still null.
     */
    private static SharedPreferences prefs;

    /**
     * Both sentinels are negative, so callers test any result with < 0. STRING_EMPTY is the
     * starting value of locals whose field was blank and never visited; STRING_INVALID is what
     * checkInt and checkFloat return on a rejected entry. Every valid range starts at 0 or above,
     * so a valid value is never taken for either.
     */
    private static final int STRING_EMPTY = -1;
    private static final int STRING_INVALID = -2;

    /**
     * Each constant is used both as a SharedPreferences key and as the name sent in the pair
     * string. Names such as stktxdfe, gainsira, yieldira, termr and terms are only written into
     * the pair map, derived from other fields, and are never stored as preferences.
     */
    private static final String CURRAGE = "currage";
    private static final String RETAGE = "retage";
    private static final String SOCSECA = "socseca";
    private static final String TAXDEF = "taxdef";
    private static final String ROTHIRA = "rothira";
    private static final String AFTERTAX = "aftertax";
    private static final String TDNOTAXX = "tdnotaxx";
    private static final String SOCSEC = "socsec";
    private static final String PENSION = "pension";
    private static final String PENSIONI = "pensioni";
    private static final String PENSIONA = "pensiona";
    private static final String PENSIONS = "pensions";
    private static final String STKTXDFR = "stktxdfr";
    private static final String STKROTHR = "stkrothr";
    private static final String STKTXBLR = "stktxblr";
    private static final String TAXRATEI = "taxratei";
    private static final String FEDTXLVL = "fedtxlvl";
    private static final String STTXLVL = "sttxlvl";
    private static final String ESSFST = "essfst";
    private static final String PENEX = "penex";
    private static final String STATEMIN = "statemin";
    private static final String FOR_GAINS = "for_gains";
    private static final String FOR_YIELDS = "for_yields";
    private static final String FOR_TERMR = "for_termr";
    private static final String FOR_TERMS = "for_terms";
    private static final String FOR_PARAMETERS = "for_parameters";
    private static final String FOR_STARTINGYEAR = "for_startingyear";
    private static final String RETAGES = "retages";
    private static final String SOCSECA2 = "socseca2";
    private static final String TAXDEF2 = "taxdef2";
    private static final String ROTHIRA2 = "rothira2";
    private static final String SOCSEC2 = "socsec2";
    private static final String STKTXDFE = "stktxdfe";
    private static final String STKROTHE = "stkrothe";
    private static final String STKTXBLE = "stktxble";
    private static final String YIELDIRA = "yieldira";
    private static final String YIELDRTH = "yieldrth";
    private static final String YIELDAFT = "yieldaft";
    private static final String GAINSIRA = "gainsira";
    private static final String GAINSRTH = "gainsrth";
    private static final String GAINSAFT = "gainsaft";
    private static final String MOBILEAPP = "mobileApp";
    private static final String SPOUSE = "spouse";
    private static final String TERMR = "termr";
    private static final String TERMS = "terms";

    /**
     * The preference keys clearPreferences removes before a run. getAllFields maps the same names
     * to EditTexts, and the parameters-field parser checks membership here to tell form names from
     * pass-through names.
     */
    private static final String[] allFields = {CURRAGE, RETAGE, SOCSECA, SPOUSE, RETAGES, SOCSECA2, TAXDEF, ROTHIRA, AFTERTAX, TDNOTAXX,
            TAXDEF2, ROTHIRA2, SOCSEC, SOCSEC2, PENSIONI, PENSION, PENSIONA, PENSIONS,
            STKTXDFR, STKROTHR, STKTXBLR, TAXRATEI, FEDTXLVL, STTXLVL, ESSFST, PENEX, STATEMIN, FOR_GAINS, FOR_YIELDS,
            FOR_STARTINGYEAR, FOR_TERMR, FOR_TERMS, FOR_PARAMETERS};

    /**
     * Static, so it keeps its value across runs and activity instances in the same process. When
     * the starting-year field is blank the loop never touches it, and the check near the end sees
     * the previous year, or 0 on the first run.
     */
    private static int mStartingYear;

    View topLevelView;
    /**
     * Run parameters keyed by view resource id, so writing the same field twice keeps only the
     * last pair. loadIorpParametersBasedOnEditTexts clears and refills it, and
     * createNvpParameterString serialises it.
     */
    HashMap<Integer, BasicNameValuePair> mIorpParametersMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since it looks up the form's EditTexts, and must precede the
        // first-launch check, since it assigns prefs.
        setValuesInEditTextsFromPreferences();

        topLevelView = findViewById(R.id.activity_main);


        // Null only on a fresh start, not when the activity is recreated from saved state, so
        // recreation does not repeat the first-launch check.
        if (savedInstanceState == null) {
            // "shown" is not in allFields, so clearPreferences never resets it and the welcome
            // dialog appears only while the key is absent.
            boolean brandNewUser = "".equals(prefs.getString("shown", ""));
            if (brandNewUser) {
                // Fallback text passed into the dialog string when the package lookup throws.
                String versionNumber = "(unavailable)";
                try {
                    versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // (should never happen)
                }
                // The flag is written before the dialog is shown, so it is set even if the dialog
                // is dismissed at once.
                prefs.edit().putString("shown", "T").apply();
                // In showMessage, the first URL adds the 3-PEAT Paper button and the second, which
                // contains "disclaim", adds the disclaimer button.
                showMessage("Welcome", R.string.one_time_message, versionNumber, "https://www.planner.example/3-PEAT/3-PEAT.html", "https://www.planner.example/disclaim.html");
            }
        }




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The version name is looked up on every selection, including items that do not use it.
        String versionNumber = "(unavailable)";
        try {
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // (should never happen)
        }

        if (id == R.id.action_about) {
            // About passes no URLs, so its dialog has only the Send Email button.
            showMessage("About", R.string.about_message, versionNumber, null, null);
            return true;
        }

        if (id == R.id.action_welcome) {
            // Shows the first-launch dialog again on demand; the "shown" flag is not touched.
            showMessage("Welcome", R.string.one_time_message, versionNumber, "https://www.planner.example/3-PEAT/3-PEAT.html", "https://www.planner.example/disclaim.html");
            return true;
        }

        if (id == R.id.action_help) {
            // The second URL contains "HelpQ", so the negative button is labelled Fields Help
            // instead of disclaimer.
            showMessage("Help", R.string.help_message, versionNumber, "https://www.planner.example/3-PEAT/3-PEAT.html", "https://www.planner.example/help/ORPHelpQ.html");
            return true;
        }

        if (id == R.id.action_donate) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            final String urlText1 = "https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations@planner.example&item_name=Optimal Retirement Planner&no_shipping=0&no_note=1&currency_code=USD&tax=0&lc=US&bn=PP-DonationsBF";
            webIntent.setData(Uri.parse(urlText1));
            // An ActivityNotFoundException from startActivity is caught and reported with a toast
            // instead of ending the activity.
            try {
                startActivity(Intent.createChooser(webIntent, "View web page..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "NO WEB SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (id == R.id.action_settings) {
            // Started with startActivity, so no result comes back to this activity.
            Intent settingsIntent = new Intent(this, SettingsActivitySimple.class);
            startActivity(settingsIntent);
            return true;
        }

        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows an info dialog whose message is the string resource messageId filled with
     * versionNumber and rendered as HTML. Send Email is always present. The neutral and negative
     * buttons depend on substrings of the two URLs, and a null URL leaves its button out. Each
     * button starts its intent through a chooser and shows a toast if no app can take it.
     */
    private void showMessage(String title, int messageId, String versionNumber, final String urlText1, final String urlText2) {
        // getString(messageId, versionNumber) fills the resource's format argument before
        // Html.fromHtml turns the markup into styled text.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(Html.fromHtml(getResources().getString(messageId, versionNumber)))
                .setPositiveButton("Send Email", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        // The message/rfc822 type steers the chooser toward email apps.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@planner.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Iterating i-orp");
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send email.."));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "NO EMAIL SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setIcon(android.R.drawable.ic_dialog_info);
        // Only a URL containing "3-PEAT" adds the neutral button; the listener uses the final
        // urlText1 parameter.
        if (urlText1 != null && urlText1.contains("3-PEAT")) {
             dialogBuilder.setNeutralButton("3-PEAT Paper", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     Intent webIntent = new Intent(Intent.ACTION_VIEW);
                     webIntent.setData(Uri.parse(urlText1));
                     try {
                         startActivity(Intent.createChooser(webIntent, "View web page..."));
                     } catch (ActivityNotFoundException ex) {
                         Toast.makeText(getApplicationContext(), "NO WEB SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
                     }
                 }
             });
        }

        // A dialog has one negative button, so the URL is matched once: "disclaim" is tested
        // before "HelpQ", and a URL with neither adds nothing.
        if (urlText2 != null && urlText2.contains("disclaim")) {

            dialogBuilder.setNegativeButton("disclaimer", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(urlText2));
                    try {
                        startActivity(Intent.createChooser(webIntent, "View web page..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "NO WEB SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (urlText2 != null && urlText2.contains("HelpQ")) {

            dialogBuilder.setNegativeButton("Fields Help", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse(urlText2));
                    try {
                        startActivity(Intent.createChooser(webIntent, "View web page..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "NO WEB SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        dialogBuilder.show();
    }

    /**
     * Click handler for the run button. It validates and gathers every field first, and only on
     * success builds the pair string and starts ResultsActivity. The order matters because
     * createNvpParameterString and the starting-year extra read the map and mStartingYear that the
     * load step has just rebuilt.
     */
    public void onClickRun(View v) {
        Intent resultsIntent;
        switch (v.getId()) {
            case R.id.run_simulation:
                // On false a toast has already been shown and the offending field focused, so
                // nothing else is needed here on failure.
                boolean simulationReady = loadIorpParametersBasedOnEditTexts();
                if (simulationReady) {
                    resultsIntent = new Intent(this, ResultsActivity.class);
                    resultsIntent.putExtra(ORP_PARAMETERS_NVP, createNvpParameterString());
                    resultsIntent.putExtra(ORP_STARTING_YEAR, mStartingYear);
                    startActivity(resultsIntent);
                }
                break;

            default:
                // Any other view id is only logged.
                Log.v(TAG, "Not sure what to do with " + v.getId() + " I know " + R.id.run_simulation);
        }
    }

    /**
     * Serialises mIorpParametersMap by appending each pair's name=value form followed by a comma,
     * so the result always ends with a comma. Order follows the HashMap's iteration over the
     * Integer ids, not the form layout. Example: pairs currage=60 and termr=90 give
     * "currage=60,termr=90," or the two in the other order. After a successful load, mobileApp=0
     * is always present, so the string is never empty here.
     */
    private String createNvpParameterString() {
        Set<Integer> keySet = mIorpParametersMap.keySet();
        Iterator<Integer>iterator = keySet.iterator();
        BasicNameValuePair nvp;
        StringBuilder sb = new StringBuilder();
        // The GUI input has been validated, so no further checks are needed here.
        Log.v(TAG, "Iterating over all parameters");
        while (iterator.hasNext()) {
            nvp = mIorpParametersMap.get(iterator.next());
            sb.append(nvp.toString()).append(",");
            Log.v(TAG, nvp.toString());
        }
        Log.v(TAG, "Iterating over all parameters COMPLETE");
        return sb.toString();
    }

    /*
     * Load all the parameter values based on what is passed or what is in the EditTexts
     * Note: The code is designed to handle duplicate NVP parameters.  They just get overwritten.
     */
    private boolean loadIorpParametersBasedOnEditTexts() {
        // Runs in four stages: reset the map and stored preferences, validate each non-blank field
        // in the switch, check the cross-field age and horizon rules, then apply the parameters
        // field. Any failure returns false at once after a toast. Because clearPreferences has
        // already applied its removals and this method's editor is applied only at the end, a
        // failed run leaves the field preferences removed while the form still shows the text.
        ConcurrentHashMap<String, EditText> fieldMap;
        Set<String> fieldNames;
        // These locals keep STRING_EMPTY when their field is blank, because blank fields are not
        // in the populated map and the switch never sees them; the checks after the loop use this
        // to tell blank from entered.
        int lSpouse = STRING_EMPTY;
        int lHorizon = STRING_EMPTY;
        int lCurrage = STRING_EMPTY;
        int lHorizons = STRING_EMPTY;
        // Set by taxdef2, rothira2, socsec2 or pensions; when set, the spouse age and horizon
        // become mandatory below.
        boolean spouseBalancePresent = false;
        String parametersNvp = "";

        Context context = getApplicationContext();
        // Collects this run's preference writes; it is applied only at the end, so every early
        // return discards them.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        mIorpParametersMap.clear();
        Log.v(TAG, "mIorpParametersMap has " + mIorpParametersMap.size() + " items.");
        // mobileApp=0 is added on every run, right after the map is cleared.
        mIorpParametersMap.put(R.id.f_mobileapp, new BasicNameValuePair("mobileApp", "0"));

        // Removes each allFields key from storage, so fields left blank this time are not restored
        // on the next launch; the loop then writes back only the fields that validate.
        clearPreferences();

        // Put all the populated GUI inputs into the run parameters

        fieldMap = getAllFields(true);
        // The cast makes keySet resolve to the Set-returning declaration on AbstractMap rather
        // than ConcurrentHashMap's own overload.
        fieldNames = ((AbstractMap<String, EditText>) fieldMap).keySet();

        for (String fieldName : fieldNames) {
            int androidId = fieldMap.get(fieldName).getId();
            Log.v(TAG, "Found " + fieldName + " with id " + androidId);
            int anInt;
            float aFloat;
            // Each case validates one field, then stores its trimmed text, not the parsed number,
            // in both the map and the editor: " 065" passes checkInt as 65 but is sent and saved
            // as "065".
            switch (androidId) {
                case R.id.f_currage:
                    anInt = checkInt("Current Age", (EditText) findViewById(R.id.f_currage), 20, 99);
                    // A result below 0 is STRING_INVALID; checkInt has already shown the toast and
                    // moved focus.
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_currage, new BasicNameValuePair(
                            CURRAGE, ((EditText) findViewById(R.id.f_currage)).getText().toString().trim()));
                    editor.putString(CURRAGE, ((EditText) findViewById(R.id.f_currage)).getText().toString().trim());
                    // Kept for the horizon sum after the loop.
                    lCurrage = anInt;
                    break;
                case R.id.f_retage:
                    anInt = checkInt("Retirement Age", (EditText) findViewById(R.id.f_retage), 20, 99);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_retage, new BasicNameValuePair(
                            RETAGE, ((EditText) findViewById(R.id.f_retage)).getText().toString().trim()));
                    editor.putString(RETAGE, ((EditText) findViewById(R.id.f_retage)).getText().toString().trim());
                    break;
                case R.id.f_socseca:
                    anInt = checkInt("Social Security Start Age", (EditText) findViewById(R.id.f_socseca), 62, 70);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_socseca, new BasicNameValuePair(SOCSECA, ((EditText) findViewById(R.id.f_socseca)).getText().toString().trim()));
                    editor.putString(SOCSECA, ((EditText) findViewById(R.id.f_socseca)).getText().toString().trim());
                    break;
                case R.id.f_spouse:
                    // Stored directly in lSpouse so the spouse checks after the loop can use it.
                    lSpouse = checkInt("Spouse Current Age", (EditText) findViewById(R.id.f_spouse), 20, 99);
                    if (lSpouse < 0) return false;
                    mIorpParametersMap.put(R.id.f_spouse, new BasicNameValuePair(
                            SPOUSE, ((EditText) findViewById(R.id.f_spouse)).getText().toString().trim()));
                    editor.putString(SPOUSE, ((EditText) findViewById(R.id.f_spouse)).getText().toString().trim());
                    break;
                case R.id.f_retages:
                    anInt = checkInt("Retirement Age Spouse", (EditText) findViewById(R.id.f_retages), 20, 99);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_retages, new BasicNameValuePair(
                            RETAGES, ((EditText) findViewById(R.id.f_retages)).getText().toString().trim()));
                    editor.putString(RETAGES, ((EditText) findViewById(R.id.f_retages)).getText().toString().trim());
                    break;
                case R.id.f_socseca2:
                    anInt = checkInt("Social Security Start Age Spouse", (EditText) findViewById(R.id.f_socseca2), 62, 70);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_socseca2, new BasicNameValuePair(
                            SOCSECA2, ((EditText) findViewById(R.id.f_socseca2)).getText().toString().trim()));
                    editor.putString(SOCSECA2, ((EditText) findViewById(R.id.f_socseca2)).getText().toString().trim());
                    break;
                case R.id.f_taxdef:
                    anInt = checkInt("Tax Deferred Balance K$", (EditText) findViewById(R.id.f_taxdef), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_taxdef, new BasicNameValuePair(TAXDEF, ((EditText) findViewById(R.id.f_taxdef)).getText().toString().trim()));
                    editor.putString(TAXDEF, ((EditText) findViewById(R.id.f_taxdef)).getText().toString().trim());
                    break;
                case R.id.f_rothira:
                    anInt = checkInt("Roth Balance K$", (EditText) findViewById(R.id.f_rothira), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_rothira, new BasicNameValuePair(ROTHIRA, ((EditText) findViewById(R.id.f_rothira)).getText().toString().trim()));
                    editor.putString(ROTHIRA, ((EditText) findViewById(R.id.f_rothira)).getText().toString().trim());
                    break;
                case R.id.f_aftertax:
                    anInt = checkInt("After Tax Balance K$", (EditText) findViewById(R.id.f_aftertax), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_aftertax, new BasicNameValuePair(AFTERTAX, ((EditText) findViewById(R.id.f_aftertax)).getText().toString().trim()));
                    editor.putString(AFTERTAX, ((EditText) findViewById(R.id.f_aftertax)).getText().toString().trim());
                    break;
                case R.id.f_tdnotaxx:
                    anInt = checkInt("After Tax Basis K$", (EditText) findViewById(R.id.f_tdnotaxx), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_tdnotaxx, new BasicNameValuePair(TDNOTAXX, ((EditText) findViewById(R.id.f_tdnotaxx)).getText().toString().trim()));
                    editor.putString(TDNOTAXX, ((EditText) findViewById(R.id.f_tdnotaxx)).getText().toString().trim());
                    break;
                case R.id.f_taxdef2:
                    anInt = checkInt("Tax Deferred Balance K$ Spouse", (EditText) findViewById(R.id.f_taxdef2), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_taxdef2, new BasicNameValuePair(TAXDEF2, ((EditText) findViewById(R.id.f_taxdef2)).getText().toString().trim()));
                    editor.putString(TAXDEF2, ((EditText) findViewById(R.id.f_taxdef2)).getText().toString().trim());
                    // A spouse balance makes the spouse age and horizon required after the loop.
                    spouseBalancePresent = true;
                    break;
                case R.id.f_rothira2:
                    anInt = checkInt("Roth Balance K$ Spouse", (EditText) findViewById(R.id.f_rothira2), 0, 100000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_rothira2, new BasicNameValuePair(ROTHIRA2, ((EditText) findViewById(R.id.f_rothira2)).getText().toString().trim()));
                    editor.putString(ROTHIRA2, ((EditText) findViewById(R.id.f_rothira2)).getText().toString().trim());
                    spouseBalancePresent = true;
                    break;
                case R.id.f_socsec:
                    // checkFloat accepts decimals, so income can be entered as 24.5; on rejection
                    // it returns -2.0f, which the < 0.0f test catches.
                    aFloat = checkFloat("Social Security Income Annual K$", (EditText) findViewById(R.id.f_socsec), 0, 1000);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_socsec, new BasicNameValuePair(SOCSEC, ((EditText) findViewById(R.id.f_socsec)).getText().toString().trim()));
                    editor.putString(SOCSEC, ((EditText) findViewById(R.id.f_socsec)).getText().toString().trim());
                    break;
                case R.id.f_socsec2:
                    aFloat = checkFloat("Social Security Income Annual K$ Spouse", (EditText) findViewById(R.id.f_socsec2), 0, 1000);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_socsec2, new BasicNameValuePair(SOCSEC2, ((EditText) findViewById(R.id.f_socsec2)).getText().toString().trim()));
                    editor.putString(SOCSEC2, ((EditText) findViewById(R.id.f_socsec2)).getText().toString().trim());
                    spouseBalancePresent = true;
                    break;
                case R.id.f_pensioni:
                    aFloat = checkFloat("Pension Indexed Annual K$", (EditText) findViewById(R.id.f_pensioni), 0, 1000);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_pensioni, new BasicNameValuePair(PENSIONI, ((EditText) findViewById(R.id.f_pensioni)).getText().toString().trim()));
                    editor.putString(PENSIONI, ((EditText) findViewById(R.id.f_pensioni)).getText().toString().trim());
                    break;
                case R.id.f_pension:
                    aFloat = checkFloat("Pension Not Indexed Annual K$", (EditText) findViewById(R.id.f_pension), 0, 1000);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_pension, new BasicNameValuePair(PENSION, ((EditText) findViewById(R.id.f_pension)).getText().toString().trim()));
                    editor.putString(PENSION, ((EditText) findViewById(R.id.f_pension)).getText().toString().trim());
                    break;
                case R.id.f_pensiona:
                    anInt = checkInt("Pension Start Age", (EditText) findViewById(R.id.f_pensiona), 20, 99);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_pensiona, new BasicNameValuePair(PENSIONA, ((EditText) findViewById(R.id.f_pensiona)).getText().toString().trim()));
                    editor.putString(PENSIONA, ((EditText) findViewById(R.id.f_pensiona)).getText().toString().trim());
                    break;
                case R.id.f_pensions:
                    anInt = checkInt("Pension Survivor %", (EditText) findViewById(R.id.f_pensions), 0, 100);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_pensions, new BasicNameValuePair(PENSIONS, ((EditText) findViewById(R.id.f_pensions)).getText().toString().trim()));
                    editor.putString(PENSIONS, ((EditText) findViewById(R.id.f_pensions)).getText().toString().trim());
                    // The survivor percentage also counts as spouse data, so a value here requires
                    // the spouse age and horizon.
                    spouseBalancePresent = true;
                    break;
                case R.id.f_stktxdfr:
                    aFloat = checkFloat("Tax Deferred Equity %", (EditText) findViewById(R.id.f_stktxdfr), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_stktxdfr, new BasicNameValuePair(STKTXDFR, ((EditText) findViewById(R.id.f_stktxdfr)).getText().toString().trim()));
                    // One Equity % entry is written under two ids with two names, stktxdfr and
                    // stktxdfe, both carrying the same text; only stktxdfr is stored as a
                    // preference.
                    mIorpParametersMap.put(R.id.f_stktxdfe, new BasicNameValuePair(STKTXDFE, ((EditText) findViewById(R.id.f_stktxdfr)).getText().toString().trim()));
                    editor.putString(STKTXDFR, ((EditText) findViewById(R.id.f_stktxdfr)).getText().toString().trim());
                    break;
                case R.id.f_stkrothr:
                    aFloat = checkFloat("Roth Equity %", (EditText) findViewById(R.id.f_stkrothr), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_stkrothr, new BasicNameValuePair(STKROTHR, ((EditText) findViewById(R.id.f_stkrothr)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_stkrothe, new BasicNameValuePair(STKROTHE, ((EditText) findViewById(R.id.f_stkrothr)).getText().toString().trim()));
                    editor.putString(STKROTHR, ((EditText) findViewById(R.id.f_stkrothr)).getText().toString().trim());
                    break;
                case R.id.f_stktxblr:
                    aFloat = checkFloat("Taxable Equity %", (EditText) findViewById(R.id.f_stktxblr), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_stktxblr, new BasicNameValuePair(STKTXBLR, ((EditText) findViewById(R.id.f_stktxblr)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_stktxble, new BasicNameValuePair(STKTXBLE, ((EditText) findViewById(R.id.f_stktxblr)).getText().toString().trim()));
                    editor.putString(STKTXBLR, ((EditText) findViewById(R.id.f_stktxblr)).getText().toString().trim());
                    break;
                case R.id.f_for_gains:
                    aFloat = checkFloat("Equities Planning Gains %", (EditText) findViewById(R.id.f_for_gains), 0, 100);
                    if (aFloat < 0.0f) return false;
                    // One planning-gains figure fans out to three pairs, gainsira, gainsrth and
                    // gainsaft, with the same text; the preference keeps only for_gains, which is
                    // what refills the form.
                    mIorpParametersMap.put(R.id.f_gainsira, new BasicNameValuePair(GAINSIRA, ((EditText) findViewById(R.id.f_for_gains)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_gainsrth, new BasicNameValuePair(GAINSRTH, ((EditText) findViewById(R.id.f_for_gains)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_gainsaft, new BasicNameValuePair(GAINSAFT, ((EditText) findViewById(R.id.f_for_gains)).getText().toString().trim()));
                    editor.putString(FOR_GAINS, ((EditText) findViewById(R.id.f_for_gains)).getText().toString().trim());
                    break;
                case R.id.f_for_yields:
                    aFloat = checkFloat("Fixed Income Planning Yield %", (EditText) findViewById(R.id.f_for_yields), 0, 100);
                    if (aFloat < 0.0f) return false;
                    // The yield figure fans out the same way to yieldira, yieldrth and yieldaft,
                    // stored once under for_yields.
                    mIorpParametersMap.put(R.id.f_yieldira, new BasicNameValuePair(YIELDIRA, ((EditText) findViewById(R.id.f_for_yields)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_yieldrth, new BasicNameValuePair(YIELDRTH, ((EditText) findViewById(R.id.f_for_yields)).getText().toString().trim()));
                    mIorpParametersMap.put(R.id.f_yieldaft, new BasicNameValuePair(YIELDAFT, ((EditText) findViewById(R.id.f_for_yields)).getText().toString().trim()));
                    editor.putString(FOR_YIELDS, ((EditText) findViewById(R.id.f_for_yields)).getText().toString().trim());
                    break;
                case R.id.f_for_startingyear:
                    // Goes into mStartingYear rather than the map and reaches ResultsActivity as a
                    // separate extra. The saved value is the parsed number, so "01929" is stored
                    // as "1929".
                    mStartingYear = checkInt("Historical Starting Year for Sequence of Returns", (EditText) findViewById(R.id.f_for_startingyear), 1880, 2015);
                    if (mStartingYear < 0) return false;
                    editor.putString(FOR_STARTINGYEAR, "" + mStartingYear);
                    break;
                case R.id.f_for_termr:
                    // No < 0 test here. An invalid horizon leaves -2 in lHorizon after checkInt's
                    // toast, and the required-field check after the loop rejects it together with
                    // the blank case.
                    lHorizon = checkInt("Horizon Years", (EditText) findViewById(R.id.f_for_termr), 1, 70);
                    break;
                case R.id.f_for_terms:
                    // Also unchecked here; a bad spouse horizon is rejected below only when spouse
                    // data is present.
                    lHorizons = checkInt("Horizon Years Spouse", (EditText) findViewById(R.id.f_for_terms), 1, 70);
                    break;
                case R.id.f_for_parameters:
                    // Kept raw and processed after every other field, so its pairs can overwrite
                    // them.
                    parametersNvp = ((EditText) findViewById(R.id.f_for_parameters)).getText().toString().trim();
                    break;
                case R.id.f_taxratei:
                    aFloat = checkFloat("After Tax Agreggate Rate", (EditText) findViewById(R.id.f_taxratei), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_taxratei, new BasicNameValuePair(TAXRATEI, ((EditText) findViewById(R.id.f_taxratei)).getText().toString().trim()));
                    editor.putString(TAXRATEI, ((EditText) findViewById(R.id.f_taxratei)).getText().toString().trim());
                    break;
                case R.id.f_fedtxlvl:
                    aFloat = checkFloat("Marginal Federal Tax Rate", (EditText) findViewById(R.id.f_fedtxlvl), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_fedtxlvl, new BasicNameValuePair(FEDTXLVL, ((EditText) findViewById(R.id.f_fedtxlvl)).getText().toString().trim()));
                    editor.putString(FEDTXLVL, ((EditText) findViewById(R.id.f_fedtxlvl)).getText().toString().trim());
                    break;
                case R.id.f_sttxlvl:
                    aFloat = checkFloat("Marginal State Tax Rate", (EditText) findViewById(R.id.f_sttxlvl), 0, 100);
                    if (aFloat < 0.0f) return false;
                    mIorpParametersMap.put(R.id.f_sttxlvl, new BasicNameValuePair(STTXLVL, ((EditText) findViewById(R.id.f_sttxlvl)).getText().toString().trim()));
                    editor.putString(STTXLVL, ((EditText) findViewById(R.id.f_sttxlvl)).getText().toString().trim());
                    break;
                case R.id.f_essfst:
                    // The exemption fields go through checkInt, so a decimal such as 12.5 is
                    // rejected as non-numeric.
                    anInt = checkInt("Social Security State Exemption K$", (EditText) findViewById(R.id.f_essfst), 0, 1000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_essfst, new BasicNameValuePair(ESSFST, ((EditText) findViewById(R.id.f_essfst)).getText().toString().trim()));
                    editor.putString(ESSFST, ((EditText) findViewById(R.id.f_essfst)).getText().toString().trim());
                    break;
                case R.id.f_penex:
                    anInt = checkInt("Pension State Exemption", (EditText) findViewById(R.id.f_penex), 0, 1000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_penex, new BasicNameValuePair(PENEX, ((EditText) findViewById(R.id.f_penex)).getText().toString().trim()));
                    editor.putString(PENEX, ((EditText) findViewById(R.id.f_penex)).getText().toString().trim());
                    break;
                case R.id.f_statemin:
                    anInt = checkInt("State Tax Deductions+Exemptions", (EditText) findViewById(R.id.f_statemin), 0, 1000);
                    if (anInt < 0) return false;
                    mIorpParametersMap.put(R.id.f_statemin, new BasicNameValuePair(STATEMIN, ((EditText) findViewById(R.id.f_statemin)).getText().toString().trim()));
                    editor.putString(STATEMIN, ((EditText) findViewById(R.id.f_statemin)).getText().toString().trim());
                    break;
                default:
                    // Every id that getAllFields returns has a case above, so this branch only
                    // logs.
                    Log.v(TAG, "Not sure what to do with " + androidId);

            }

        }

        // Check validity of retiree age and horizon years and put them into parameters if all is good.
        if (lHorizon < 0 || lCurrage < 0) {
            // Reached when current age or horizon years was blank (-1) or rejected (-2); a
            // rejected value has already had its own toast, and this one follows it.
            Toast.makeText(context, "Retiree age 'now' and 'years' (for model run horizon) are required", Toast.LENGTH_LONG).show();
            findViewById(R.id.f_currage).requestFocus();

            return false;
        } else {  // age and horizon for retiree all valid
            // termr is the ending age, current age plus horizon: age 60 with 30 years sends
            // termr=90. The preference keeps the years as typed, not the sum.
            mIorpParametersMap.put(R.id.f_termr, new BasicNameValuePair(TERMR, "" + (lHorizon + lCurrage)));
            editor.putString(FOR_TERMR, ((EditText) findViewById(R.id.f_for_termr)).getText().toString().trim());

        }

        //  spouse balances have values, but spouse horizon fields don't have values,
        if (spouseBalancePresent && (lHorizons < 0 || lSpouse < 0)) {
            // Enforced only when spouse data is present; otherwise the else branch runs even with
            // blank spouse fields.
            Toast.makeText(context, "Spouse age 'now' and 'years' (for model run horizon) are required if spouse accounts present", Toast.LENGTH_LONG).show();
            findViewById(R.id.f_spouse).requestFocus();
            return false;
        } else {  //It's OK to put these in run parameters
            // With no spouse entries both values can still be STRING_EMPTY, so terms is sent as -1
            // + -1 = -2; a spouse aged 58 with 35 years gives terms=93.
            mIorpParametersMap.put(R.id.f_terms, new BasicNameValuePair(TERMS, "" + (lHorizons + lSpouse)));
            editor.putString(FOR_TERMS, ((EditText) findViewById(R.id.f_for_terms)).getText().toString().trim());
        }

        // Fails only while mStartingYear is still 0. An invalid year has already returned false in
        // the loop, and a blank field keeps the previous run's year.
        if (mStartingYear <= 0) {
            Toast.makeText(context, "Please select an historical starting year", Toast.LENGTH_LONG).show();
            findViewById(R.id.f_for_startingyear).requestFocus();
            return false;
        }

        //
        // Thus far we have all the GUI inputs in the run parameters, and we add the nvps from the parameters field next.
        // Names that match a GUI field overwrite that field; others are passed through with a random key.
        //

        if (parametersNvp.length() > 8) {  // Get the named value pairs from the nvp string in the "for" parameters field.
            // Strings of 8 characters or fewer, such as "a=1,b=2", are ignored, and because
            // for_parameters was removed by clearPreferences such text is not saved. The full map
            // is used so a pair can target a field the user left blank.
            fieldMap = getAllFields(false);
            StringBuilder sb = new StringBuilder();
            // Example: "retage=67,spend=50". retage names a form field, so its pair replaces the
            // form's retage entry, the EditText shows 67 and the preference is updated. spend has
            // no field, so it is passed through and is the only item written back to the
            // parameters field and its preference.
            String[] nvps = parametersNvp.split(",");
            for (String nvp : nvps) {
                // Items without "=" are skipped without a message.
                if (nvp.contains("=")) {
                    // The limit -1 keeps an empty value, so "spend=" gives the name and "".
                    String[] content = nvp.split("=", -1);
                    Integer androidId;
                    // Only the lookup name is lowercased: "RetAge=67" matches retage, while a
                    // pass-through pair keeps its original spelling in the map but is lowercased
                    // in the text written back.
                    String parameterName = content[0].toLowerCase();
                    EditText editText = fieldMap.get(parameterName);
                    androidId = null;
                    if (editText != null) {
                        androidId = editText.getId();
                    }
                    Log.v(TAG, "found " + parameterName + " with " + androidId);
                    // A known form name with no EditText found is logged and dropped.
                    if (androidId == null && Arrays.asList(allFields).contains(parameterName)) {
                        Log.v(TAG, "ERROR???  SHOULD NOT HAPPEN <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
                    } else {
                        if (null != androidId) {
                            // Applied as typed, without checkInt or checkFloat, and stored under
                            // the field's own id. Only that pair changes: overriding a field the
                            // loop expands, such as for_gains or stktxdfr, adds or replaces just
                            // the named pair and leaves gainsira or stktxdfe at the form's values.
                            mIorpParametersMap.put(androidId, new BasicNameValuePair(parameterName, content[1]));
                            if (null != editText) {
                                Log.v(TAG, "Updating editText with " + content[0] + "=" + content[1]);
                                // Writing it into the EditText makes the form, and the next
                                // launch, show the overridden value in its field rather than in
                                // the parameters field.
                                editText.setText(content[1]);
                                editor.putString(parameterName, ((EditText) findViewById(androidId)).getText().toString().trim());
                            } else {
                                Log.v(TAG, "No edit text for " + content[0] + "=" + content[1]);
                            }
                        } else {
                            // The key is a random int from 0 up to Integer.MAX_VALUE - 1, so
                            // pass-through pairs do not replace one another in the id-keyed map.
                            // Derived names such as termr or gainsira also land here and are sent
                            // alongside the pair of the same name that the form produced.
                            mIorpParametersMap.put((int) (Math.random() * Integer.MAX_VALUE), new BasicNameValuePair(content[0], content[1]));
                            Log.v(TAG, "No androidId, so this is one not in the UI " + content[0] + "=" + content[1]);
                            sb.append(parameterName).append("=").append(content[1]).append(",");
                        }
                    }
                }
            }
            // The parameters field and its preference keep only the pass-through pairs, each
            // followed by a comma; pairs that matched form fields now live in those fields.
            editor.putString(FOR_PARAMETERS, sb.toString());
            ((EditText) findViewById(R.id.f_for_parameters)).setText(sb.toString());
        }

        // Reached only on success; this is the one place where the run's preference writes are
        // committed.
        editor.apply();
        return true;
    }

    private void clearPreferences() {
        // Uses its own editor and applies it immediately, before the run's editor writes anything
        // back; keys outside allFields, such as "shown", stay.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        for (int i = 0; i < allFields.length; i++) {
            editor.remove(allFields[i]);
        }
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns the parsed value when the trimmed text is non-empty, numeric and within min to max
     * inclusive. Otherwise it shows "<field> should be between min and max", adding " and a
     * numeric value." when parsing throws, focuses the EditText and returns STRING_INVALID as
     * -2.0f. Example: "105" for Taxable Equity % parses but is out of range, so the toast has no
     * numeric suffix.
     */
    private float checkFloat(String fieldName, EditText editText, int min, int max) {
        String message = fieldName + " should be between " + min + " and " + max;
        String valueString = editText.getText().toString().trim();
        if (valueString.length() != 0) {
            try {
                // Parses the same trimmed text as valueString; Float.parseFloat also accepts forms
                // such as "1e2", which then pass as 100 but are sent as typed.
                float aFloat = Float.parseFloat(editText.getText().toString().trim());
                if ((aFloat >= min) && (aFloat <= max)) {
                    return aFloat;
                }
            } catch (Throwable t) {
                message = message + " and a numeric value.";
            }
        } else {
            Log.v(TAG, " checkFloat had empty string for " + fieldName);
        }

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        editText.requestFocus();
        return STRING_INVALID;
    }

    /**
     * Same contract as checkFloat, using Integer.parseInt, so "12.5" or "1,000" count as
     * non-numeric and get the suffix. An empty string is logged and then gets the plain toast.
     * Example: "15" for Current Age returns -2 with "Current Age should be between 20 and 99".
     */
    private int checkInt(String fieldName, EditText editText, int min, int max) {
        String message = fieldName + " should be between " + min + " and " + max;
        String valueString = editText.getText().toString().trim();
        if (valueString.length() != 0) {
            try {
                int anInt = Integer.parseInt(valueString);
                if ((anInt >= min) && (anInt <= max)) {
                    return anInt;
                }
            } catch (Throwable t) {
                message = message + " and a numeric value.";
            }
        } else {
            Log.v(TAG, " checkInt had empty string for " + fieldName);
        }

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        editText.requestFocus();
        return STRING_INVALID;
    }

    private void setValuesInEditTextsFromPreferences() {
        // Assigns the static prefs and copies each stored string into its EditText, defaulting to
        // empty. The literal keys repeat the name constants, so renaming a key there means
        // changing it here too. Fields missing from storage come back blank, and the
        // populated-only filter later skips them.
        prefs = PreferenceManager.
                getDefaultSharedPreferences(this);
        ((EditText) findViewById(R.id.f_currage)).setText(prefs.getString("currage", ""));
        ((EditText) findViewById(R.id.f_retage)).setText(prefs.getString("retage", ""));
        ((EditText) findViewById(R.id.f_socseca)).setText(prefs.getString("socseca", ""));
        ((EditText) findViewById(R.id.f_spouse)).setText(prefs.getString("spouse", ""));
        ((EditText) findViewById(R.id.f_retages)).setText(prefs.getString("retages", ""));
        ((EditText) findViewById(R.id.f_socseca2)).setText(prefs.getString("socseca2", ""));
        ((EditText) findViewById(R.id.f_taxdef)).setText(prefs.getString("taxdef", ""));
        ((EditText) findViewById(R.id.f_rothira)).setText(prefs.getString("rothira", ""));
        ((EditText) findViewById(R.id.f_aftertax)).setText(prefs.getString("aftertax", ""));
        ((EditText) findViewById(R.id.f_tdnotaxx)).setText(prefs.getString("tdnotaxx", ""));
        ((EditText) findViewById(R.id.f_taxdef2)).setText(prefs.getString("taxdef2", ""));
        ((EditText) findViewById(R.id.f_rothira2)).setText(prefs.getString("rothira2", ""));
        ((EditText) findViewById(R.id.f_socsec)).setText(prefs.getString("socsec", ""));
        ((EditText) findViewById(R.id.f_socsec2)).setText(prefs.getString("socsec2", ""));
        ((EditText) findViewById(R.id.f_pensioni)).setText(prefs.getString("pensioni", ""));
        ((EditText) findViewById(R.id.f_pension)).setText(prefs.getString("pension", ""));
        ((EditText) findViewById(R.id.f_pensiona)).setText(prefs.getString("pensiona", ""));
        ((EditText) findViewById(R.id.f_pensions)).setText(prefs.getString("pensions", ""));
        ((EditText) findViewById(R.id.f_stktxdfr)).setText(prefs.getString("stktxdfr", ""));
        ((EditText) findViewById(R.id.f_stkrothr)).setText(prefs.getString("stkrothr", ""));
        ((EditText) findViewById(R.id.f_stktxblr)).setText(prefs.getString("stktxblr", ""));
        ((EditText) findViewById(R.id.f_taxratei)).setText(prefs.getString("taxratei", ""));
        ((EditText) findViewById(R.id.f_fedtxlvl)).setText(prefs.getString("fedtxlvl", ""));
        ((EditText) findViewById(R.id.f_sttxlvl)).setText(prefs.getString("sttxlvl", ""));
        ((EditText) findViewById(R.id.f_essfst)).setText(prefs.getString("essfst", ""));
        ((EditText) findViewById(R.id.f_penex)).setText(prefs.getString("penex", ""));
        ((EditText) findViewById(R.id.f_statemin)).setText(prefs.getString("statemin", ""));
        ((EditText) findViewById(R.id.f_for_gains)).setText(prefs.getString("for_gains", ""));
        ((EditText) findViewById(R.id.f_for_yields)).setText(prefs.getString("for_yields", ""));
        ((EditText) findViewById(R.id.f_for_startingyear)).setText(prefs.getString("for_startingyear", ""));
        ((EditText) findViewById(R.id.f_for_parameters)).setText(prefs.getString("for_parameters", ""));
        ((EditText) findViewById(R.id.f_for_termr)).setText(prefs.getString("for_termr", ""));
        ((EditText) findViewById(R.id.f_for_terms)).setText(prefs.getString("for_terms", ""));

    }

    /**
     * Maps each form name constant to its EditText in the current layout. With populatedFieldsOnly
     * true, EditTexts whose text is exactly "" are dropped; text made only of spaces stays in and
     * then fails the empty check in checkInt or checkFloat after trimming.
     */
    private ConcurrentHashMap<String, EditText> getAllFields(boolean populatedFieldsOnly) {
        ConcurrentHashMap<String, EditText> fieldsEditTextMap = new ConcurrentHashMap<>(40);
        fieldsEditTextMap.put(CURRAGE, (EditText) findViewById(R.id.f_currage));
        fieldsEditTextMap.put(RETAGE, (EditText) findViewById(R.id.f_retage));
        fieldsEditTextMap.put(SOCSECA, (EditText) findViewById(R.id.f_socseca));
        fieldsEditTextMap.put(SPOUSE, (EditText) findViewById(R.id.f_spouse));
        fieldsEditTextMap.put(RETAGES, (EditText) findViewById(R.id.f_retages));
        fieldsEditTextMap.put(SOCSECA2, (EditText) findViewById(R.id.f_socseca2));

        fieldsEditTextMap.put(TAXDEF, (EditText) findViewById(R.id.f_taxdef));
        fieldsEditTextMap.put(ROTHIRA, (EditText) findViewById(R.id.f_rothira));
        fieldsEditTextMap.put(AFTERTAX, (EditText) findViewById(R.id.f_aftertax));
        fieldsEditTextMap.put(TDNOTAXX, (EditText) findViewById(R.id.f_tdnotaxx));
        fieldsEditTextMap.put(TAXDEF2, (EditText) findViewById(R.id.f_taxdef2));
        fieldsEditTextMap.put(ROTHIRA2, (EditText) findViewById(R.id.f_rothira2));

        fieldsEditTextMap.put(SOCSEC, (EditText) findViewById(R.id.f_socsec));
        fieldsEditTextMap.put(SOCSEC2, (EditText) findViewById(R.id.f_socsec2));

        fieldsEditTextMap.put(PENSIONI, (EditText) findViewById(R.id.f_pensioni));
        fieldsEditTextMap.put(PENSION, (EditText) findViewById(R.id.f_pension));
        fieldsEditTextMap.put(PENSIONA, (EditText) findViewById(R.id.f_pensiona));
        fieldsEditTextMap.put(PENSIONS, (EditText) findViewById(R.id.f_pensions));

        fieldsEditTextMap.put(STKTXDFR, (EditText) findViewById(R.id.f_stktxdfr));
        fieldsEditTextMap.put(STKROTHR, (EditText) findViewById(R.id.f_stkrothr));
        fieldsEditTextMap.put(STKTXBLR, (EditText) findViewById(R.id.f_stktxblr));

        fieldsEditTextMap.put(TAXRATEI, (EditText) findViewById(R.id.f_taxratei));
        fieldsEditTextMap.put(FEDTXLVL, (EditText) findViewById(R.id.f_fedtxlvl));
        fieldsEditTextMap.put(STTXLVL, (EditText) findViewById(R.id.f_sttxlvl));
        fieldsEditTextMap.put(ESSFST, (EditText) findViewById(R.id.f_essfst));
        fieldsEditTextMap.put(PENEX, (EditText) findViewById(R.id.f_penex));
        fieldsEditTextMap.put(STATEMIN, (EditText) findViewById(R.id.f_statemin));

        fieldsEditTextMap.put(FOR_GAINS, (EditText) findViewById(R.id.f_for_gains));
        fieldsEditTextMap.put(FOR_YIELDS, (EditText) findViewById(R.id.f_for_yields));
        fieldsEditTextMap.put(FOR_STARTINGYEAR, (EditText) findViewById(R.id.f_for_startingyear));
        fieldsEditTextMap.put(FOR_TERMR, (EditText) findViewById(R.id.f_for_termr));
        fieldsEditTextMap.put(FOR_TERMS, (EditText) findViewById(R.id.f_for_terms));
        fieldsEditTextMap.put(FOR_PARAMETERS, (EditText) findViewById(R.id.f_for_parameters));


        if (populatedFieldsOnly) {
            // Names are gathered first and removed afterwards, so the key set is not changed while
            // it is being walked.
            ArrayList <String>removeArray = new ArrayList<String>();
            for (String field : ((AbstractMap<String, EditText>) fieldsEditTextMap).keySet()) {
                if ("".equals(fieldsEditTextMap.get(field).getText().toString())) {
                    removeArray.add(field);
                }
            }
            for (String remove : removeArray) {
                fieldsEditTextMap.remove(remove);
            }
        }

        return fieldsEditTextMap;
    }
}
