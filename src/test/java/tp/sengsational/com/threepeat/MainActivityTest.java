/*
 * Robolectric tests of the main screen: the welcome dialog on first launch, the menu dialogs and
 * the screens or choosers their buttons start, the toasts when no app can take an intent, the
 * settings switch, the checks Run Simulation makes on its fields, and the intent it hands to
 * ResultsActivity. ResultsActivityTest imports the static helpers here (launch, run, latestDialog,
 * title, message, click, chosen) to reach the results screen the same way a user would.
 */
package tp.sengsational.com.threepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears the shadow dialog record after setup, so a welcome dialog shown on a first launch is
     * never taken as the latest dialog by later checks.
     */
    static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.reset();
        return activity;
    }

    /** Types name=value pairs (names as in MainActivity.getAllFields) and presses Run Simulation. */
    static Intent run(MainActivity activity, String... fields) {
        // Each field goes to the EditText whose id is f_ plus the name, so "for_termr=35" fills
        // f_for_termr; the split limit of 2 keeps any further '=' in the value, as in
        // for_parameters=CurrAge=62,inflatn=2.5.
        for (String field : fields) {
            String[] nameValue = field.split("=", 2);
            int id = activity.getResources().getIdentifier("f_" + nameValue[0], "id", activity.getPackageName());
            ((EditText) activity.findViewById(id)).setText(nameValue[1]);
        }
        activity.findViewById(R.id.run_simulation).performClick();
        // Null when the click started nothing, which is how a refused run shows up.
        return shadowOf(activity).getNextStartedActivity();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the button click left queued on the main looper, so started activities and
        // toasts can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialog buttons and most menu items wrap their intent in a chooser; this asserts the wrapper
     * and returns the intent inside it.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void welcomeShowsOnFirstLaunchOnly() {
        // Uses setupActivity rather than launch so the welcome dialog stays on record as the
        // latest dialog.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog welcome = latestDialog();
        assertEquals("Welcome", title(welcome));
        assertTrue(message(welcome).contains("version 1.0"));
        assertEquals("3-PEAT Paper", welcome.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(welcome, DialogInterface.BUTTON_NEGATIVE);
        Intent web = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://www.planner.example/disclaim.html", web.getDataString());

        // A second launch must show no dialog at all, so the first launch's welcome is remembered
        // across launches.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void menuItemsShowTheirDialogsAndStartTheirScreens() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = latestDialog();
        assertEquals("About", title(about));
        assertTrue(message(about).contains("1.0"));
        // About hides its negative button, and its positive button offers email.
        assertEquals(View.GONE, about.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(about, DialogInterface.BUTTON_POSITIVE);
        Intent email = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());

        shadowOf(activity).clickMenuItem(R.id.action_welcome);
        assertEquals("Welcome", title(latestDialog()));

        shadowOf(activity).clickMenuItem(R.id.action_help);
        AlertDialog help = latestDialog();
        assertEquals("Help", title(help));
        assertEquals("Fields Help", help.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(help, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(chosen(shadowOf(activity).getNextStartedActivity()).getDataString().endsWith("ORPHelpQ.html"));

        shadowOf(activity).clickMenuItem(R.id.action_donate);
        Intent donate = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, donate.getAction());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivitySimple.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialogButtonsToastWhenNothingCanTakeTheIntent() {
        MainActivity activity = launch();
        // With checkActivities on, startActivity fails for an intent nothing resolves, so each
        // dialog button must fall back to a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // In Help the positive button sends email and the neutral one opens the web, as the two
        // toasts show.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("NO EMAIL SERVICE AVAILABLE", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_help);
        click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("NO WEB SERVICE AVAILABLE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchStoresTheSpendingLimitChoice() {
        SettingsActivitySimple settings = Robolectric.setupActivity(SettingsActivitySimple.class);
        ListView list = settings.getListView();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("spending_limit_switch", false));
        // Clicking the first list item toggles the switch preference, which writes
        // spending_limit_switch to the default shared preferences.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("spending_limit_switch", false));
    }

    @Test
    public void runRefusesBadOrMissingFields() {
        MainActivity activity = launch();
        // Social security age 61 is below 62, so the run is refused and focus moves to that field
        // even though the required fields are filled.
        assertNull(run(activity, "currage=60", "for_termr=35", "for_startingyear=1990", "socseca=61"));
        assertEquals("Social Security Start Age should be between 62 and 70", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.f_socseca).isFocused());

        // Fields keep their text between runs on the same screen, so only socseca changes here; a
        // non-numeric value gets the longer message.
        assertNull(run(activity, "socseca=6x"));
        assertEquals("Social Security Start Age should be between 62 and 70 and a numeric value.", ShadowToast.getTextOfLatestToast());

        // Clearing for_termr leaves currage set but the retiree horizon missing.
        assertNull(run(activity, "socseca=", "for_termr="));
        assertEquals("Retiree age 'now' and 'years' (for model run horizon) are required", ShadowToast.getTextOfLatestToast());

        // A spouse account amount (taxdef2) with no spouse age makes the spouse fields required,
        // and focus goes to f_spouse.
        assertNull(run(activity, "for_termr=35", "taxdef2=100"));
        assertEquals("Spouse age 'now' and 'years' (for model run horizon) are required if spouse accounts present", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.f_spouse).isFocused());
    }

    @Test
    public void runStartsResultsWithParametersAndSavesTheFields() {
        MainActivity activity = launch();
        // Retiree 60 with 35 years and spouse 58 with 37 years both reach 95 (60 + 35, 58 + 37),
        // which is what termr and terms carry; for_gains fills both gainsira and gainsaft.
        Intent results = run(activity, "currage=60", "for_termr=35", "spouse=58", "for_terms=37", "taxdef=500", "for_gains=7", "for_startingyear=1990");
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1990, results.getIntExtra(MainActivity.ORP_STARTING_YEAR, 0));
        String nvp = results.getStringExtra(MainActivity.ORP_PARAMETERS_NVP);
        for (String pair : new String[]{"termr=95", "terms=95", "currage=60", "gainsira=7", "gainsaft=7", "mobileApp=0"}) {
            // Adding a leading comma and wrapping the pair in commas matches whole pairs only, so
            // termr=95 can't match inside another pair; this relies on each listed pair being
            // followed by a comma in nvp.
            assertTrue(pair + " in " + nvp, ("," + nvp).contains("," + pair + ","));
        }

        // A fresh launch shows the fields of the last accepted run, so they are saved when a run
        // starts.
        MainActivity next = launch();
        assertEquals("60", ((EditText) next.findViewById(R.id.f_currage)).getText().toString());
        assertEquals("1990", ((EditText) next.findViewById(R.id.f_for_startingyear)).getText().toString());
        assertEquals("35", ((EditText) next.findViewById(R.id.f_for_termr)).getText().toString());
    }

    @Test
    public void parametersFieldOverridesScreenFieldsAndPassesOthersThrough() {
        MainActivity activity = launch();
        // Names in for_parameters match screen fields without regard to case: CurrAge=62 replaces
        // the screen's 60 and is written back to f_currage, while inflatn, which has no screen
        // field, stays in for_parameters and is passed through.
        Intent results = run(activity, "currage=60", "for_termr=35", "for_startingyear=1990", "for_parameters=CurrAge=62,inflatn=2.5");
        String nvp = "," + results.getStringExtra(MainActivity.ORP_PARAMETERS_NVP);
        assertTrue(nvp, nvp.contains(",currage=62,") && !nvp.contains("currage=60"));
        assertTrue(nvp, nvp.contains(",inflatn=2.5,"));
        assertEquals("62", ((EditText) activity.findViewById(R.id.f_currage)).getText().toString());
        assertEquals("inflatn=2.5,", ((EditText) activity.findViewById(R.id.f_for_parameters)).getText().toString());
    }
}
