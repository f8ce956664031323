/*
 * Robolectric tests of the results screen run end to end against the local i-orp server that
 * ResultsRun.standIn starts: the first year on top, one row per later age, the grade dialog, the
 * emailed zip of CSV results, the spending limit switch, stopping or recreating mid-run, error
 * toasts and the local test simulation. ResultsRun.Gate holds plan requests so a test can act
 * while years remain, and ResultsRun.run drives the main looper until the presenter stops running.
 */
package tp.sengsational.com.threepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tp.sengsational.com.threepeat.MainActivityTest.click;
import static tp.sengsational.com.threepeat.MainActivityTest.latestDialog;
import static tp.sengsational.com.threepeat.MainActivityTest.message;
import static tp.sengsational.com.threepeat.MainActivityTest.title;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {
    /**
     * A retiree of 65 with a 10-year horizon from model year 2010, so the plan runs to age 75; the
     * other fields are fixed plan inputs.
     */
    private static final String[] PLAN = {"currage=65", "for_termr=10", "taxdef=1000", "aftertax=200", "stktxdfr=60",
            "stktxblr=60", "for_gains=7", "for_yields=3", "fedtxlvl=15", "for_startingyear=2010"};

    @Before
    public void pointAtStandIn() throws Exception {
        // Runs before each test so that one that points iorp.site elsewhere, or a Gate that points
        // it at itself, does not carry over to the next.
        System.setProperty("iorp.site", ResultsRun.standIn());
    }

    /** The intent Run Simulation makes from PLAN, with the changes given. */
    private static Intent runIntent(String... changes) {
        List<String> fields = new ArrayList<>(Arrays.asList(PLAN));
        fields.addAll(Arrays.asList(changes));
        // Changes follow PLAN in the field list, so a later name=value overrides PLAN's value for
        // that field.
        return MainActivityTest.run(MainActivityTest.launch(), fields.toArray(new String[0]));
    }

    private static String text(ResultsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses Email and Yes, and returns the email intent the chooser was given (null when none was started). */
    private static Intent email(ResultsActivity activity) {
        activity.findViewById(R.id.email_results_fab).performClick();
        // The Email button asks first; the positive button confirms.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : MainActivityTest.chosen(chooser);
    }

    /** The lines of the CSV in the emailed zip. */
    private static List<String> csv(Intent email) throws Exception {
        // The zip is opened from the path of the EXTRA_STREAM Uri, and its first entry must be the
        // WithdrawalSim CSV.
        Uri zip = email.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.getPath()))) {
            ZipEntry entry = in.getNextEntry();
            assertTrue(entry.getName(), entry.getName().startsWith("WithdrawalSim-") && entry.getName().endsWith(".csv"));
            List<String> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) lines.add(line);
            return lines;
        }
    }

    @Test
    public void runShowsFirstYearThenEachLaterYearAndTheGrade() throws Exception {
        ResultsActivity results = ResultsRun.run(runIntent(), activity -> { });
        assertEquals("2010", text(results, R.id.fy_model_year));
        assertTrue(text(results, R.id.fy_spend_amount).matches("\\$\\d+K"));
        // History years 2011 to 2016 are ages 66 to 71; the last plan (its end age kept five years ahead) adds 72 to 75,
        // and not its "LastYear" row.
        List<String> rows = ResultsRun.rows(results);
        assertEquals(rows.toString(), 10, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // Each row is the bound texts as ResultsRun.rows joins them: age and spending, then
            // after ' | ' the change from last year.
            assertTrue(rows.get(i), rows.get(i).matches("AGE " + (66 + i) + " SPENDING \\$\\d+K \\| (OVER|UNDER) LAST YEAR [+-] \\d+%.*"));
        }
        assertTrue(ShadowToast.showedToast("You've got your result!"));
        AlertDialog grade = latestDialog();
        assertEquals("Plan Results", title(grade));
        assertTrue(message(grade), message(grade).contains("The plan included K$"));
        assertTrue(results.findViewById(R.id.email_results_fab).isEnabled());
        assertEquals(View.GONE, results.findViewById(R.id.stop_request_fab).getVisibility());
    }

    @Test
    public void aSpouseWithTheLongerHorizonSetsTheNumberOfHistoryYears() throws Exception {
        ResultsActivity results = ResultsRun.run(runIntent("for_startingyear=1990", "spouse=60", "for_terms=20", "taxdef2=300"), activity -> { });
        List<String> rows = ResultsRun.rows(results);
        // The spouse's 21 years (60 to 80) outlast the retiree's 11, so history runs 1990 to 2010: ages 66 to 85.
        assertTrue(rows.size() + " rows", rows.size() > 20);
        // Only the first 20 rows, ages 66 to 85, are checked one by one.
        for (int i = 0; i < 20; i++) assertTrue(rows.get(i), rows.get(i).startsWith("AGE " + (66 + i) + " SPENDING $"));
    }

    @Test
    public void emailSendsTheZippedResultsAndToastsBeforeAnyResult() throws Exception {
        final List<String> before = new ArrayList<>();
        ResultsActivity results;
        // Gate(0) holds the very first plan request, so the callback runs while no result has
        // arrived; it presses Email, records the outcome, then opens the gate once.
        try (ResultsRun.Gate gate = new ResultsRun.Gate(0)) {
            results = ResultsRun.run(runIntent(), activity -> {
                if (before.isEmpty()) {
                    // String.valueOf turns a null intent into "null", the value checked below.
                    before.add(String.valueOf(email(activity)));
                    before.add(ShadowToast.getTextOfLatestToast());
                    gate.open();
                }
            });
        }
        assertEquals("null", before.get(0));
        assertTrue(before.get(1), before.get(1).startsWith("java.lang.NullPointerException"));

        Intent email = email(results);
        assertEquals("message/rfc822", email.getType());
        // The email body lists the first year's run parameters, beginning with mobileApp=0 and
        // then the plan's currage.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("First year run parameters:\nmobileApp=0, currage=65,"));
        List<String> lines = csv(email);
        assertTrue(lines.get(0).startsWith("Year,S&P%,Yield,COLA,Inflation,PE10,SpendLimit,"));
        // The Age column is found by name in the header, and only lines starting with a four-digit
        // year count as data rows, which skips the header and any other lines.
        int ageColumn = Arrays.asList(lines.get(0).split(",")).indexOf("Age");
        List<String> ages = new ArrayList<>();
        for (String line : lines) {
            if (line.matches("\\d{4},.*")) ages.add(line.split(",")[ageColumn]);
        }
        // Eleven ages, 65 to 75: the first year plus the ten years of for_termr=10.
        assertEquals(Arrays.asList("65", "66", "67", "68", "69", "70", "71", "72", "73", "74", "75"), ages);
    }

    @Test
    public void highPe10CutsSpendingWhenTheSwitchIsOn() throws Exception {
        // The run without the cut comes first; the switch is then written to shared preferences
        // and stays on for the second run.
        ResultsActivity withoutCut = ResultsRun.run(runIntent("for_startingyear=2000"), activity -> { });
        List<String> plain = csv(email(withoutCut));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("spending_limit_switch", true).commit();
        ResultsActivity withCut = ResultsRun.run(runIntent("for_startingyear=2000"), activity -> { });
        List<String> cut = csv(email(withCut));

        // Without the switch SpendingLimit is empty in the first data row; with it the row holds a
        // positive limit below the plan spending in the column just before.
        int limit = Arrays.asList(cut.get(0).split(",")).indexOf("SpendingLimit");
        assertEquals("", plain.get(1).split(",")[limit]);
        float spendLimit = Float.parseFloat(cut.get(1).split(",")[limit]);
        float planSpending = Float.parseFloat(cut.get(1).split(",")[limit - 1]);
        assertTrue(spendLimit + " < " + planSpending, spendLimit > 0 && spendLimit < planSpending);
        int shownWithout = Integer.parseInt(text(withoutCut, R.id.fy_spend_amount).replaceAll("\\D", ""));
        int shownWith = Integer.parseInt(text(withCut, R.id.fy_spend_amount).replaceAll("\\D", ""));
        // The cut also lowers the spending shown on screen; the digits are pulled out of its
        // "$NNK" text.
        assertTrue(shownWith + " < " + shownWithout, shownWith < shownWithout);
    }

    @Test
    public void stopCancelsTheRunAndKeepsWhatRan() throws Exception {
        final List<String> before = new ArrayList<>();
        ResultsActivity results;
        // The first year and two rows go through; the fourth year waits at the gate.
        try (ResultsRun.Gate gate = new ResultsRun.Gate(3)) {
            results = ResultsRun.run(runIntent("for_startingyear=1950", "for_termr=30"), activity -> {
                // Acts once, when two rows are on screen, which Gate(3) lets happen while the
                // fourth plan request is still held.
                if (before.isEmpty() && ResultsRun.rows(activity).size() == 2) {
                    before.addAll(ResultsRun.rows(activity));
                    assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_request_fab).getVisibility());
                    activity.findViewById(R.id.stop_request_fab).performClick();
                    assertEquals("Stop Now?", title(latestDialog()));
                    // Confirming Stop cancels the run before the gate opens, so the held request
                    // is released into a stopped run.
                    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
                    gate.open();
                }
            });
        }
        // Ages 65 to 95 from 1950 would give 30 history rows and more; the year under way when Stop was pressed may still land.
        List<String> rows = ResultsRun.rows(results);
        assertTrue(rows.size() + " rows", rows.size() < 30);
        assertEquals(before, rows.subList(0, 2));
        // A stopped run still ends with the grade dialog and hides the stop button.
        assertEquals("Plan Results", title(latestDialog()));
        assertEquals(View.GONE, results.findViewById(R.id.stop_request_fab).getVisibility());
    }

    @Test
    public void recreatingTheScreenCancelsItsRunAndRunsAgain() throws Exception {
        final List<ResultsActivity> screens = new ArrayList<>();
        try (ResultsRun.Gate gate = new ResultsRun.Gate(3)) {
            // The controller is built here, not through ResultsRun.run, so the test can recreate
            // the activity mid-run.
            ActivityController<ResultsActivity> controller = Robolectric.buildActivity(ResultsActivity.class,
                    runIntent("for_startingyear=1950", "for_termr=30")).setup();
            screens.add(controller.get());
            // Drives the first screen's presenter; recreation happens once it has two rows, and
            // the loop ends when that presenter stops running.
            ResultsRun.runUntilDone(ResultsRun.presenter(screens.get(0)), () -> {
                if (screens.size() == 1 && ResultsRun.rows(screens.get(0)).size() == 2) {
                    controller.recreate();
                    screens.add(controller.get());
                    gate.open();
                }
            });
            // Then drives the new screen's presenter, which starts its own run from the same
            // intent.
            ResultsRun.runUntilDone(ResultsRun.presenter(screens.get(1)), () -> { });
        }
        // The first screen's run stops; the year under way when it was destroyed may still land.
        assertTrue(ResultsRun.rows(screens.get(0)).size() < 30);
        assertEquals("1950", text(screens.get(1), R.id.fy_model_year));
        // The new screen's own run: history gives ages 66 to 95, the last plan 96 to 99.
        assertEquals(34, ResultsRun.rows(screens.get(1)).size());
    }

    @Test
    public void errorsShowTheirMessageAndLeaveNoData() throws Exception {
        // The empty value (sellyear=) is sent on as it is; the planner reports the bad one.
        ResultsActivity badParameter = ResultsRun.run(runIntent("for_parameters=inflatn=abc,sellyear="), activity -> { });
        // The planner's error text follows a fixed prefix in the toast, and the screen is left
        // with no rows and Email off.
        assertTrue(ShadowToast.showedToast("Failure to get a good model run: Error: inflatn is not a number."));
        assertFalse(badParameter.findViewById(R.id.email_results_fab).isEnabled());
        assertEquals(0, ResultsRun.rows(badParameter).size());

        // An unresolvable host gives the internet-problem toast and hides the stop button.
        System.setProperty("iorp.site", "http://no-such-host.invalid");
        ResultsActivity unreachable = ResultsRun.run(runIntent(), activity -> { });
        assertEquals("interent problem", ShadowToast.getTextOfLatestToast());
        assertFalse(unreachable.findViewById(R.id.email_results_fab).isEnabled());
        assertEquals(View.GONE, unreachable.findViewById(R.id.stop_request_fab).getVisibility());

        int port;
        // Binding to port 0 and closing at once gives a local port with no listener expected, so
        // the connection is refused rather than the host unresolved.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("iorp.site", "http://localhost:" + port);
        ShadowToast.reset();
        ResultsActivity refused = ResultsRun.run(runIntent(), activity -> { });
        // The first toast is read from its shadow's text field because later toasts replace the
        // latest one; a refused connection fails while getting the form page.
        String firstToast = ReflectionHelpers.getField(Shadow.extract(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0)), "text");
        assertTrue(firstToast, firstToast.startsWith("Could not get iorpFormPage. "));
        assertFalse(refused.findViewById(R.id.email_results_fab).isEnabled());
    }

    @Test
    public void localTestSimulationFillsTheSameScreen() throws Exception {
        // An unreachable site ends the screen's own run quickly, leaving the screen free for a
        // second presenter.
        System.setProperty("iorp.site", "http://no-such-host.invalid");
        ResultsActivity results = ResultsRun.run(runIntent(), activity -> { });
        Presenter presenter = new PresenterImpl(results);
        // With no inputs, model year 1880 and true, this presenter fills the same list with 12
        // rows, ages 65 to 76.
        presenter.getModelResults(new ArrayList<>(), 1880, true);
        ResultsRun.runUntilDone(presenter, () -> { });
        List<String> rows = ResultsRun.rows(results);
        assertEquals(12, rows.size());
        for (int i = 0; i < rows.size(); i++) assertTrue(rows.get(i), rows.get(i).startsWith("AGE " + (65 + i) + " SPENDING $"));
    }
}
