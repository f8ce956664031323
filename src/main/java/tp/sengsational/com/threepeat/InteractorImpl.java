/*
 * Runs a year-by-year retirement simulation against the i-orp web site on an AsyncTask worker
 * thread. getModelResultsFromWeb stores the inputs and starts the task, and onPreExecute builds
 * one HTTP client tied to a cookie store. doInBackground checks that the site's host resolves,
 * takes the application-wide web update lock and merges the user's fields with defaults parsed
 * from the site's form page. For each modelled year it then posts the parameters, parses the
 * result page, applies historical market growth and rewrites the parameter list for the next
 * year's post. Per-year results reach the WebResultListener, and ResultsSummary builds the CSV
 * that the finally block reports.
 */
package tp.sengsational.com.threepeat;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.HttpClientUtils;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.LaxRedirectStrategy;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves a single model run, because AsyncTask lets execute be called only once per
 * instance and throws IllegalStateException on a second call. Fields written before execute are
 * read later on the worker thread.
 */
public class InteractorImpl extends AsyncTask<Void, Void, Boolean> implements Interactor {

    /**
     * The tag is the interface's simple name, so log lines from this class appear under
     * "Interactor".
     */
    private static final String TAG = Interactor.class.getSimpleName();
    /**
     * Receives every progress, result and error callback. Calls made from doInBackground run on
     * the worker thread, not the UI thread.
     */
    private WebResultListener nListener;
    /**
     * Built in onPreExecute and shared by the form fetch and every yearly post. It is closed and
     * set back to null when doInBackground finishes normally or by exception.
     */
    private CloseableHttpClient nHttpclient = null;
    /**
     * Holds the caller's raw fields, which are merged with the form defaults before the first
     * post.
     */
    private ArrayList nInputFields;

    /**
     * A fresh summary is made for each call, so per-year records and the CSV belong to one run.
     */
    private ResultsSummary nResultsSummary;
    /**
     * The first market-history year; later code reads the history tables from this year forward.
     */
    private int nModelHistoryStartingYear;
    /**
     * It is the client's default cookie store and is also passed to the form-page fetch, so the
     * form fetch and the results posts share one cookie jar.
     */
    private BasicCookieStore nCookieStore = null;
    /**
     * Keeps the response from the most recent results post.
     */
    private HttpResponse nLastResponse = null;
    /**
     * A non-null value set by onPreExecute or the site check makes doInBackground return false at
     * once. The finally block prefixes it when no CSV is produced.
     */
    private String nErrorMessage = null;
    // The i-orp site; the system property iorp.site points the app at another one, such as a stand-in.
    private final String nSite = System.getProperty("iorp.site", "https://www.i-orp.com");

    /**
     *
     * @param inputFields contains the input values for the form
     * @param startYear is the year for the first modeled scenario.
     * @param listener is interface that comms back to the caller
     */
    @Override
    public void getModelResultsFromWeb(ArrayList<BasicNameValuePair> inputFields, int startYear, WebResultListener listener) {
        // These must be stored before execute, since doInBackground reads them on another thread.
        this.nInputFields = inputFields;
        this.nListener = listener;
        this.nModelHistoryStartingYear = startYear;
        nResultsSummary = new ResultsSummary(startYear);
        // execute runs onPreExecute synchronously on the calling thread and then runs
        // doInBackground on a background thread.
        execute((Void) null);
    }

    @Override
    protected void onPreExecute() {
        Log.v(TAG, "onPreExecute()...");
        // A client left over from earlier is kept and only logged; no second client is built.
        if (this.nHttpclient != null) {
            Log.e(TAG, "Attempt to set-up more than one HttpClient!!");
        } else {
            try {
                nCookieStore = new BasicCookieStore();
                // LaxRedirectStrategy also follows redirects for POST requests, so a redirected
                // results post still yields the final page.
                nHttpclient = HttpClientBuilder.create().setRedirectStrategy(new LaxRedirectStrategy()).setDefaultCookieStore(nCookieStore).build();
                nHttpclient.log.enableDebug(true);
                Log.v(TAG, "nHttpclient object created.");
            } catch (Throwable t) {
                Log.v(TAG, "nHttpclient object NOT created. " + t.getMessage());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                Log.v(TAG, sw.toString());
                // Setting nErrorMessage here makes doInBackground stop before any network work.
                nListener.onError("client error");
                nErrorMessage = "Problem with the http connection.";
            }
        }
    }

    /**
     * The Boolean is ignored here, because every outcome has already gone to the listener from
     * doInBackground.
     */
    @Override
    protected void onPostExecute(Boolean success) {
    }

    /**
     * This function generates displayable results
     * <p/>
     * The AsyncTask ends with calls back to the interactor calling activity.
     * 1. onFinished on successful completion
     * 2. onError a message on failure
     *
     * @return success/failure
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        // These early returns leave the lock untouched and skip the finally block below, so the
        // second one closes the client built in onPreExecute itself.
        if (nErrorMessage != null) return false;
        if (!getSiteAccess(java.net.URI.create(nSite).getHost())) {
            nListener.onError("interent problem");
            nErrorMessage = "Could not reach the web site.";
            HttpClientUtils.closeQuietly(nHttpclient);
            return false;
        }
        // The lock is requested repeatedly, with a log line on each try, until getWebUpdateLock
        // returns true. It is released in the innermost finally, after the client is closed.
        try {
            do {
                Log.v(TAG, "doInBackground is accessing web update lock.");
            } while (!ThreePeatApplication.getWebUpdateLock(TAG));

            // This mutable list is the state carried from one year to the next. Each iteration
            // reads it, posts it and then rewrites fields in it.
            List<NameValuePair> modelRunParameters = mergeInputFieldsWithDefaultsFromFormPage(nInputFields);
            int modelHistoryYear = nModelHistoryStartingYear;
            // A spouse is modelled only when both fields are positive. A missing field reads as
            // -1, so its absence also means no spouse.
            boolean spousePresent = (getIntFromParameters("terms", modelRunParameters) > 0 && getIntFromParameters("spouse", modelRunParameters) > 0);

            // Birth year is start year minus current age; a start of 2000 at age 60 gives 1940.
            nResultsSummary.setBirthYear(nModelHistoryStartingYear - getIntFromParameters("currage", modelRunParameters));
            // -1 is what ResultsSummary receives when a rate field is absent.
            nResultsSummary.setEquitiesGrowthRates(
                    getFloatFromParameters("gainsira", modelRunParameters, -1),
                    getFloatFromParameters("gainsaft", modelRunParameters, -1),
                    getFloatFromParameters("gainsrth", modelRunParameters, -1));
            nResultsSummary.setYieldRates(
                    getFloatFromParameters("yieldira", modelRunParameters, -1),
                    getFloatFromParameters("yieldaft", modelRunParameters, -1),
                    getFloatFromParameters("yieldrth", modelRunParameters, -1));

            nResultsSummary.setEquitySplit(
                    getFloatFromParameters("stktxdfe", modelRunParameters, -1),
                    getFloatFromParameters("stktxble", modelRunParameters, -1),
                    getFloatFromParameters("stktxdfr", modelRunParameters, -1));

            // Counts are inclusive of both ages. End age 95 at age 60 gives 36 years, and a spouse
            // ending at 92 from age 58 gives 35, so loopMax is 36 before the history cap.
            int loopRetiree = getIntFromParameters("termr", modelRunParameters) - getIntFromParameters("currage", modelRunParameters) + 1;
            int loopSpouse = 0;
            if (spousePresent) {
                loopSpouse = getIntFromParameters("terms", modelRunParameters) - getIntFromParameters("spouse", modelRunParameters) + 1;
            }
            int loopMax = Math.max(loopRetiree, loopSpouse);
            Log.v(TAG, "loopMax " + loopMax + " based on age.  Starting year " + nModelHistoryStartingYear + " means " + (ThreePeatApplication.LATEST_HISTORICAL_YEAR - nModelHistoryStartingYear) + " years of history are available");
            // With a start of 2000 and a latest historical year of 2020, no more than 21 years are
            // modelled, so each year has a following history year to read.
            loopMax = Math.min(loopMax, ThreePeatApplication.LATEST_HISTORICAL_YEAR - nModelHistoryStartingYear + 1); // no more than the number of years of market history

            // An iteration counter that ends the loop after 999 years at most, independent of
            // loopMax.
            int testingMax = 999;
            // These three accumulators carry values across years and are reset only per run.
            float previousYearSpend = 0;
            float cumulativeInvestmentGrowth = 0;
            float cumulativeSpendingGrowth = 0;
            for (int x = 0; x < loopMax; x++) {
                // Cancellation is checked once per year, so a post that is already under way
                // finishes before the loop stops.
                if (isCancelled()) {
                    break;
                }
                // The final year has no following history year, so planning gains replace market
                // growth below.
                boolean lastTimeThroughLoop = (loopMax == x + 1);
                // Every input is re-read each year because the previous iteration rewrote the
                // list. Balances and spend read 0 when absent.
                int inCurrage = getIntFromParameters("currage", modelRunParameters);
                int inSpouse = getIntFromParameters("spouse", modelRunParameters);
                float inTaxdef = getFloatFromParameters("taxdef", modelRunParameters, 0);
                float inAftertax = getFloatFromParameters("aftertax", modelRunParameters, 0);
                float inRothira = getFloatFromParameters("rothira", modelRunParameters, 0);
                float inTaxdef2 = getFloatFromParameters("taxdef2", modelRunParameters, 0);
                float inRothira2 = getFloatFromParameters("rothira2", modelRunParameters, 0);

                int inSocSecAgeR = getIntFromParameters("socseca", modelRunParameters);
                int inSocSecAgeS = getIntFromParameters("socseca2", modelRunParameters);

                float inSpendLimit = getFloatFromParameters("spend", modelRunParameters, 0);

                float piaRetiree = 0;
                float piaSpouse = 0;
                float ssRetiree = 0;
                float ssSpouse = 0;

                // -1 is used when a Social Security amount is absent. An age equal to the claiming
                // age still counts as a PIA.
                float inSocsecR = getFloatFromParameters("socsec", modelRunParameters, -1);
                float inSocsecS = getFloatFromParameters("socsec2", modelRunParameters, -1);

                // Before the claiming age the amount is a PIA, afterwards it is income already being received
                if (inCurrage <= inSocSecAgeR) {
                    piaRetiree = inSocsecR;
                } else {
                    ssRetiree = inSocsecR;
                }
                if (inSpouse <= inSocSecAgeS) {
                    piaSpouse = inSocsecS;
                } else {
                    ssSpouse = inSocsecS;
                }

                // The cost-of-living rise for the following year; it grows the spend limit and
                // Social Security written for the next post.
                float colaGrowth = ThreePeatApplication.COLA_GROWTH.get(modelHistoryYear + 1).floatValue();

                // Computed from this year's ages, but applied only once the next-year age passes
                // the claiming age by one.
                float piaMultiplierRetiree = ThreePeatApplication.getPiaMultiplier(inSocSecAgeR , inCurrage);
                float piaMultiplierSpouse = ThreePeatApplication.getPiaMultiplier(inSocSecAgeS , inSpouse);

                // Starts one CSV-style log line of inputs; postResultsSubsetToLog appends the
                // results and writes it.
                StringBuilder sb = new StringBuilder("INPUTS:,").append(inCurrage).append(",").append(modelHistoryYear).append(",").append(piaRetiree).append(",").append(ssRetiree).append(",");
                sb.append(nResultsSummary.getCombinedGrowth("taxdef", modelHistoryYear)).append(",").append(colaGrowth).append(",").append(inTaxdef).append(",RESULTS:,");

                // Recorded before the post, with the retiree's and spouse's tax-deferred and Roth
                // balances combined.
                nResultsSummary.recordRunParameters(inCurrage, modelRunParameters, modelHistoryYear, inTaxdef + inTaxdef2, inAftertax, inRothira + inRothira2, inSpendLimit);

                // A failed post returns null after onError has already been sent. The throw below
                // then reaches the catch, which sends onError again.
                String iorpResultsPage = getOrpResultsPage(modelRunParameters);

                if (iorpResultsPage == null) throw new Exception("unable to get results from i-orp.");

                // Create the 'results' object which will get calculated and sent back to the listener
                OrpResults orpResults = new OrpResults(iorpResultsPage) ;
                // An age of zero is treated as a page that held no model run. The page's body text
                // becomes the error message.
                if (orpResults.mAge == 0) throw new Exception("Failure to get a good model run: " + getErrorMessageFromPage(iorpResultsPage));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ThreePeatApplication.getContext());
                // The preference-driven cut applies only when the user gave no spend limit of
                // their own; a positive user limit always takes precedence.
                if (prefs.getBoolean("spending_limit_switch", false) && inSpendLimit <= 0) {
                    // The user wants the PE10 spend limit data applied
                    float spendCutFactor = nResultsSummary.getSpendCutFactor(modelHistoryYear, loopMax - x, inCurrage);
                    if (spendCutFactor > 0) {
                        // With plan spending of 50000 and a factor of 0.1, the limit becomes 45000
                        // and the unspent 5000 is added to the after-tax balance.
                        float calculatedSpendLimit = orpResults.mPlanSpending * (1 - spendCutFactor);
                        orpResults.mAfterTax += orpResults.mPlanSpending * spendCutFactor;
                        orpResults.setCalculatedSpendCut(calculatedSpendLimit);
                    }
                } else if (inSpendLimit > 0) {
                    Log.v(TAG, "User-defined spend limit, so not using PE10 spend limit.");
                } else {
                    Log.v(TAG, "No spend limit being applied.");
                }

                orpResults.setCurrentYearInflation(modelHistoryYear);
                Log.v(TAG, "Setting cumulative inflation. " + modelHistoryYear + " " + nModelHistoryStartingYear);
                orpResults.setCumulativeInflation(modelHistoryYear, nModelHistoryStartingYear, -1);
                // Spending growth is compounded. A running 0.02 followed by a year of 0.03 gives
                // 1.02 × 1.03 − 1 = 0.0506.
                if (x > 0) {
                    orpResults.setPreviousYearSpend(previousYearSpend);
                    cumulativeSpendingGrowth = ((1+cumulativeSpendingGrowth) * (1+ orpResults.getSpendingGrowth())) -1;
                    orpResults.setCumulativeSpendingGrowth(cumulativeSpendingGrowth);
                } else {
                    // In the first year the run's own spending is its comparison base, and the
                    // cumulative growth equals that year's growth.
                    orpResults.setPreviousYearSpend(orpResults.getPlanSpendDollarsWithLimit());
                    orpResults.setCumulativeSpendingGrowth(orpResults.getSpendingGrowth());
                }
                // Holds the limited spend for the next iteration's comparison.
                previousYearSpend = orpResults.getPlanSpendDollarsWithLimit();
                Log.v(TAG, "Spending Growth " + orpResults.getSpendingGrowth());
                Log.v(TAG, "Spending Cumulative Growth " + cumulativeSpendingGrowth);

                float balanceFirstTime = -1; // Default value means we don't want the first year value for future years

                /* Modelled future growth data. The final year uses the planning gains instead of market history */
                float lTaxDef = orpResults.mTaxDef;
                // These are this year's results as parsed from the page; they are grown below to
                // form next year's starting balances.
                float lAfterTax = orpResults.mAfterTax;
                float lRothIRA = orpResults.mRothIRA;
                float lTaxDefW = orpResults.mTaxDefW;
                float lRothIRAW = orpResults.mRothIRAW;

                float taxDefWithGrowth;
                float afterTaxWithGrowth;
                float rothIraWithGrowth;

                // Each account grows by the next history year's combined rate, because the
                // balances feed the following year's run.
                if (!lastTimeThroughLoop) {
                    taxDefWithGrowth = lTaxDef * (1 + nResultsSummary.getCombinedGrowth("taxdef", modelHistoryYear + 1));
                    afterTaxWithGrowth = lAfterTax * (1 + nResultsSummary.getCombinedGrowth("aftertax", modelHistoryYear + 1));
                    rothIraWithGrowth = lRothIRA * (1 + nResultsSummary.getCombinedGrowth("rothira", modelHistoryYear + 1));

                } else {
                    // Columns 0, 1 and 2 of the planning gains table match the tax-deferred,
                    // after-tax and Roth accounts, and rows 0 and 1 give the two rates combined
                    // for each account.
                    taxDefWithGrowth = lTaxDef * (1 + nResultsSummary.getCombinedGrowth("taxdef", ResultsSummary.mPlanningGains[0][0], ResultsSummary.mPlanningGains[1][0]));
                    afterTaxWithGrowth = lAfterTax * (1 + nResultsSummary.getCombinedGrowth("aftertax", ResultsSummary.mPlanningGains[0][1], ResultsSummary.mPlanningGains[1][1]));
                    rothIraWithGrowth = lRothIRA * (1 + nResultsSummary.getCombinedGrowth("rothira", ResultsSummary.mPlanningGains[0][2], ResultsSummary.mPlanningGains[1][2]));
                }

                orpResults.setInvestmentGrowth(taxDefWithGrowth, afterTaxWithGrowth, rothIraWithGrowth, balanceFirstTime);

                Log.v(TAG, "cumulative INVESTMENT before " + cumulativeInvestmentGrowth);
                // Compounded the same way as spending growth: (1 + running) × (1 + this year) − 1.
                cumulativeInvestmentGrowth = ((1+cumulativeInvestmentGrowth) * (1+ orpResults.getInvestmentGrowth())) - 1;
                orpResults.setCumulativeInvestmentGrowth(cumulativeInvestmentGrowth);
                Log.v(TAG, "cumulative INVESTMENT after " + cumulativeInvestmentGrowth);
                Log.v(TAG, "Investment Growth " + orpResults.getInvestmentGrowth());
                Log.v(TAG, "Investment Cumulative Growth " + cumulativeInvestmentGrowth);
                // The first modelled year goes to onFirstYearResults, and every later year goes to
                // onUpdate.
                if (!orpResults.isFirstYear()) {
                    nListener.onUpdate(orpResults);
                } else {
                    nListener.onFirstYearResults(orpResults); // shows the authoritative results with calculated spend-cut value
                }
                // The inflation field is a percentage, so "3" is passed as 0.03.
                nResultsSummary.recordRunResults(inCurrage, orpResults, lastTimeThroughLoop, getFloatFromParameters("inflatn", modelRunParameters, 0) / 100, cumulativeInvestmentGrowth, nListener);
                postResultsSubsetToLog(orpResults, sb);

                // The counter is decremented before the test, so the loop breaks on the 999th
                // pass.
                if (!(--testingMax > 0)) break;

                /**
                 * MODIFY PARAMETERS FOR NEXT YEAR
                 */
                // Advance age and ages
                inCurrage++;
                // The ages are advanced first, so the Social Security, illiquid asset, health
                // premium and end-age checks below all compare against next year's ages.
                setParameters("currage", inCurrage, modelRunParameters);
                if (spousePresent) {
                    inSpouse++;
                    setParameters("spouse", inSpouse, modelRunParameters);
                }

                int itemNumber;
                //remove 1st year values so that we can replace with growed balances
                itemNumber = getItemNumberByFieldName("taxdef", modelRunParameters);
                // Balances and spend are removed, and only the ones that are positive or set are
                // written back. A field that is not re-added stays out of the next post.
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);
                itemNumber = getItemNumberByFieldName("taxdef2", modelRunParameters);
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);
                itemNumber = getItemNumberByFieldName("rothira2", modelRunParameters);
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);

                itemNumber = getItemNumberByFieldName("aftertax", modelRunParameters);
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);
                itemNumber = getItemNumberByFieldName("rothira", modelRunParameters);
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);
                itemNumber = getItemNumberByFieldName("spend", modelRunParameters);
                if (itemNumber > 0) modelRunParameters.remove(itemNumber);

                // The after-tax balance returns only when positive. A sale of an illiquid asset
                // below can still add it back.
                if (orpResults.mAfterTax > 0) setParameters("aftertax", afterTaxWithGrowth, modelRunParameters);
                if (orpResults.mTaxDef > 0) {
                    // The withdrawal is split by who is older after this year's age increase. The
                    // retiree's share of the total is then taken off the retiree's starting
                    // balance.
                    float dollarsFromRetiree = lTaxDefW * getFractionWithdrawalForRetireeAccount(inTaxdef, inTaxdef2, lTaxDefW, (inCurrage > inSpouse));
                    // The retiree's remaining balance is grown by the same ratio as the combined
                    // total and rounded to one decimal. For example, 100 less a 10 withdrawal, at
                    // a ratio of 1.05, gives 94.5. Dividing by lTaxDef is possible because this
                    // branch needs mTaxDef > 0.
                    float accountBalanceRetirree = Math.round((inTaxdef - dollarsFromRetiree) * (taxDefWithGrowth / lTaxDef) * 10) / 10f;
                    // The spouse receives the rounded total minus the retiree's share, so the two
                    // fields add up to the grown total.
                    taxDefWithGrowth = Math.round((taxDefWithGrowth) * 10) / 10f;
                    Log.v(TAG, "Splitting " + taxDefWithGrowth + " as retiree " + accountBalanceRetirree + " and spouse " + (taxDefWithGrowth - accountBalanceRetirree));
                    setParameters("taxdef", accountBalanceRetirree, modelRunParameters);
                    setParameters("taxdef2", taxDefWithGrowth - accountBalanceRetirree, modelRunParameters);
                }
                if (orpResults.mRothIRA > 0) {
                    float dollarsFromRetiree = lRothIRAW * getFractionWithdrawalForRetireeAccount(inRothira, inRothira2, lRothIRAW, (inCurrage > inSpouse));
                    float accountBalanceRetirree = Math.round((inRothira - dollarsFromRetiree) * (rothIraWithGrowth / lRothIRA) * 10) / 10f;
                    rothIraWithGrowth = Math.round((rothIraWithGrowth) * 10) / 10f;
                    Log.v(TAG, "Splitting " + rothIraWithGrowth + " as retiree " + accountBalanceRetirree + " and spouse " + (rothIraWithGrowth - accountBalanceRetirree));
                    setParameters("rothira", accountBalanceRetirree, modelRunParameters);
                    setParameters("rothira2", rothIraWithGrowth - accountBalanceRetirree, modelRunParameters);
                }
                // A user spend limit grows with the cost of living, so 40000 at a 0.02 rise
                // becomes 40800.
                if (inSpendLimit > 0) setParameters("spend", (1 + colaGrowth) * inSpendLimit, modelRunParameters);

                // The PIA multiplier is applied to the PIA value in the year after the claiming age is reached
                if ((inCurrage - inSocSecAgeR) == 1) piaRetiree = piaRetiree * piaMultiplierRetiree;
                if ((spousePresent) && (inSpouse - inSocSecAgeS) == 1) piaSpouse = piaSpouse * piaMultiplierSpouse;

                // Set the 'socsec' variable to the sum of the PIA and the income already received, grown by the COLA
                if (piaRetiree + ssRetiree > 0) setParameters("socsec", (piaRetiree + ssRetiree) * (1 + colaGrowth), modelRunParameters);
                // Each Social Security field is written only when positive, so a zero amount keeps
                // whatever value was already in the list.
                if ((spousePresent) && (piaSpouse + ssSpouse > 0)) setParameters("socsec2", (piaSpouse + ssSpouse) * (1 + colaGrowth), modelRunParameters);

                // Manage illiquid assets
                manageIlliquidAssets("illiqudh", "sellyerh", modelHistoryYear, inCurrage, modelRunParameters);
                // Both asset pairs are handled after the after-tax balance is rewritten, so sale
                // proceeds add to next year's grown after-tax value.
                manageIlliquidAssets("illiquid", "sellyear", modelHistoryYear, inCurrage, modelRunParameters);

                // Receives the already advanced ages, so the age-65 tests apply to next year's
                // run.
                manageObamacare(modelHistoryYear, inCurrage, spousePresent, inSpouse, modelRunParameters);

                // Keep end ages at least five years beyond the current ages
                int yearsRemainingRetiree = getIntFromParameters("termr", modelRunParameters) - inCurrage;
                // At age 91 with an end age of 95, only 4 years remain, so the end age becomes 96.
                if (yearsRemainingRetiree < 5) {
                    setParameters("termr", inCurrage + 5, modelRunParameters);
                }
                if (spousePresent) {
                    int yearsRemainingSpouse = getIntFromParameters("terms", modelRunParameters) - inSpouse;
                    // The spouse's end age is extended only while it still lies ahead of the
                    // spouse's current age.
                    if (yearsRemainingSpouse < 5 && yearsRemainingSpouse > 0) {
                        setParameters("terms", inSpouse + 5, modelRunParameters);
                    }
                }
                modelHistoryYear++;
            }

            // A cancelled run is only logged. onIorpSuccess still follows, and the finally block
            // still reports whatever was recorded.
            if (isCancelled()) {
                Log.v(TAG, "User cancelled <<<<<<<<<<<<<<<<<<<<<");
            }

            nListener.onIorpSuccess();

        } catch (Exception e) {
            // Returning from here still runs the finally block. The listener may therefore get
            // onError here and then onFinished or a second onError.
            Log.e(TAG, LoadDataHelper.getStackTraceString(e));
            nListener.onError(e.getMessage());
            return false;
        } finally {
            // Runs after success, an exception or a cancellation. The outcome reported depends
            // only on whether the summary produced CSV.
            String resultingCsv = nResultsSummary.getAllResults();   // We'll return either the csv data or NULL
            String resultingPlanGrade = (resultingCsv == null) ? null : nResultsSummary.getPlanGradeText();
            nErrorMessage = (resultingCsv == null) ? "There was no output. " + nErrorMessage : nErrorMessage; // Fail if no written results
            if (resultingCsv != null) {
                nListener.onFinished(resultingCsv, resultingPlanGrade);
            } else {
                Log.v(TAG, "No output available " + nErrorMessage);
                nListener.onError(nErrorMessage); // We failed to create any csv output
            }
            try {
                // Setting the client to null lets a later onPreExecute build a new one.
                nHttpclient.close();
                nHttpclient = null; // A new client gets created next time
            } catch (Exception ce) {
                Log.v(TAG, "onPostExecute failed to close httpclient " + ce.getMessage());
            } finally {
                // Sits in an inner finally, so the lock is released even when closing the client
                // throws.
                ThreePeatApplication.releaseWebUpdateLock(TAG);
            }
        }
        // Reached only when the loop finished or broke without an exception.
        Log.v(TAG, "Returning true from doInBackground");
        return true;
    }

    /**
     * The text between <BODY> and the next tag, trimmed, is used as the message. Otherwise the
     * default text is kept.
     */
    private String getErrorMessageFromPage(String iorpResultsPage) {
        String message = "There was no content received.";
        if (iorpResultsPage != null) {
            // indexOf is case-sensitive, so a lowercase body tag counts as missing and the default
            // text is kept.
            int afterBodyPos = iorpResultsPage.indexOf("<BODY>") + 6;
            int nextLessThan = iorpResultsPage.indexOf("<", afterBodyPos);
            // A missing "<BODY>" gives -1 + 6 = 5.
            if ((afterBodyPos > 5) && (nextLessThan > afterBodyPos)) {
                // "<BODY>Bad age<BR>" yields "Bad age".
                message = iorpResultsPage.substring(afterBodyPos, nextLessThan).trim();
            }
            Log.v(TAG, "afterBodyPos " + afterBodyPos + " nextLessThan " + nextLessThan + " page: " + iorpResultsPage);
        }
        return message;
    }

    /**
     * Calculate the fraction of a withdrawal that should come from the retiree's account.
     * <p/>
     * Rule:
     * 1. The older person's account is drawn from first, as far as its balance covers the withdrawal
     * 2. Whatever that balance does not cover comes from the other account
     *
     * @param inTaxdef         is the balance in the retiree's account
     * @param inTaxdef2        is the balance in the spouse's account
     * @param lTaxDefW         is the total to be withdrawn and split between the accounts
     * @param retireeIsOlderSpouse is true when the retiree is older than the spouse
     * @return The fraction of the withdrawal that should be taken from the retiree's account
     */
    private float getFractionWithdrawalForRetireeAccount(float inTaxdef, float inTaxdef2, float lTaxDefW, boolean retireeIsOlderSpouse) {
        // Only one of the two shares is computed in each branch. The retiree's share is derived
        // from it when the spouse is older.
        float percentRetiree = 0;
        float percentSpouse = 0;
        // Retiree older, balance 30, withdrawal 50: the share is 30 / 50 = 0.6. A balance of zero
        // or less gives 0.
        if (retireeIsOlderSpouse) {
            if (inTaxdef >= lTaxDefW) {
                // withdrawal will come entirely from retiree's account
                percentRetiree = 1;
            } else if (inTaxdef > 0) {
                // withdrawal will come from both accounts
                percentRetiree = inTaxdef / lTaxDefW;
            }
        } else {
            // Spouse older with a balance of 30 against a withdrawal of 50: the spouse gives 0.6
            // and the retiree 0.4. A withdrawal of 0 gives the spouse the whole share whenever its
            // balance is not negative.
            if (inTaxdef2 >= lTaxDefW) {
                percentSpouse = 1;
            } else if (inTaxdef2 > 0) {
                percentSpouse = inTaxdef2 / lTaxDefW;
            }
            percentRetiree = 1 - percentSpouse;
        }
        Log.v(TAG, "Fraction withdrawal from retiree account " + percentRetiree + " retireeIsOlder " + retireeIsOlderSpouse + " retiree balance: " + inTaxdef + " spouse balance: " + inTaxdef2 + " total to be withdrawn & split: " + lTaxDefW);
        return percentRetiree;
    }

    /**
     * Inflate the 'obamac' and 'acalid' values each year, halving or removing them as the retiree and spouse reach 65
     *
     * @param modelHistoryYear is the year actual market results are used
     * @param inCurrage is the age in years
     * @param spousePresent is if the user has entered spousal information
     * @param inSpouse is the spousal age in years
     * @param modelRunParameters is the parameters to be submitted to i-orp
     */
    private void manageObamacare(int modelHistoryYear, int inCurrage, boolean spousePresent, int inSpouse, List<NameValuePair> modelRunParameters) {
        // Nothing happens when the field is absent. Both premiums are inflated by the current
        // history year's inflation, before modelHistoryYear is advanced.
        int obamacPos = getItemNumberByFieldName("obamac", modelRunParameters);
        if (obamacPos > 0) {
            boolean removed = false;
            float itemValue = getFloatFromParameters("obamac", modelRunParameters, 0) * (ThreePeatApplication.INFLATION.get(modelHistoryYear).floatValue() + 1);
            float item2Value = getFloatFromParameters("acalid", modelRunParameters, 0) * (ThreePeatApplication.INFLATION.get(modelHistoryYear).floatValue() + 1);

            int age65Count = 0;
            // Counts how many of the modelled people turn 65 in next year's run.
            if (spousePresent && inSpouse == 65) age65Count++;
            if (inCurrage == 65) age65Count++;
            if (age65Count == 0) {
                setParameters("obamac", itemValue, modelRunParameters);
                setParameters("acalid", item2Value, modelRunParameters);
            } else if (age65Count == 1) {
                if (!spousePresent) {
                    Log.v(TAG, "obamacare age 65 no spouse. removal.");
                    modelRunParameters.remove(obamacPos);
                    removed = true;
                } else { // one of us is 65 but who is younger?
                    // If the younger person is 65, the other is older, so both are covered and the
                    // premium is dropped. For example, retiree 65 and spouse 67 removes it, while
                    // retiree 65 and spouse 62 halves it.
                    if (Math.min(inCurrage, inSpouse) == 65) {
                        Log.v(TAG, "obamacare age 65 other spouse older. removal.");
                        modelRunParameters.remove(obamacPos);
                        removed = true;
                    } else {
                        Log.v(TAG, "obamacare age 65 one spouse younger. cut in HALF.");
                        setParameters("obamac", itemValue/2, modelRunParameters);
                    }
                }
            } else if (age65Count == 2) {
                Log.v(TAG, "obamacare both age 65. removal.");
                modelRunParameters.remove(obamacPos);
                removed = true;
            }

            if (removed) {
                // acalid is looked up again because removing obamac can shift list positions.
                modelRunParameters.remove(getItemNumberByFieldName("acalid", modelRunParameters));
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void manageIlliquidAssets(String illiqudh, String sellyerh, int modelHistoryYear, int inCurrage, List<NameValuePair> modelRunParameters) {
        // Nothing happens when the asset field is absent. Its value grows each year by that
        // history year's inflation.
        int itemPosition = getItemNumberByFieldName(illiqudh, modelRunParameters);
        if (itemPosition > 0) {
            // A value of 200 with inflation of 0.03 becomes 206.
            float itemValue = getFloatFromParameters(illiqudh, modelRunParameters, 0) * (ThreePeatApplication.INFLATION.get(modelHistoryYear).floatValue() + 1);
            if (getItemNumberByFieldName(sellyerh, modelRunParameters) > 0) {
                int ageToSell = getIntFromParameters(sellyerh, modelRunParameters);
                // In the year the advanced age equals the sale age, the inflated value moves into
                // the after-tax balance. setParameters adds the after-tax field if it had been
                // removed.
                if (inCurrage == ageToSell) {
                    float houseSummation = getFloatFromParameters("aftertax", modelRunParameters, 0) + itemValue;
                    setParameters("aftertax", houseSummation, modelRunParameters);
                    modelRunParameters.remove(itemPosition);
                    // The sale-age field is looked up again after the asset is removed, because
                    // the removal shifts later positions.
                    modelRunParameters.remove(getItemNumberByFieldName(sellyerh, modelRunParameters));
                } else {
                    // not sold yet, keep the inflated value
                    setParameters(illiqudh, itemValue, modelRunParameters);
                }
            } else {
                setParameters(illiqudh, itemValue, modelRunParameters); // this is the no-sellyer case
            }
        }
    }

    /**
     * Completes the line started in doInBackground with eight result values. They appear in a
     * fixed order: Social Security, plan spending, tax-deferred, after-tax, Roth, RMD,
     * tax-deferred withdrawal, taxes.
     */
    private void postResultsSubsetToLog(OrpResults orpResults, StringBuilder sb) {
        float modelResultSocsec = orpResults.mSocSec;
        float modelResultDi = orpResults.mPlanSpending;
        float modelResultBegBal = orpResults.mTaxDef;
        float modelResultAftertax = orpResults.mAfterTax;
        float modelResultRothIra = orpResults.mRothIRA;
        float modelResultRmd = orpResults.mRMD;
        float modelResultOwa = orpResults.mTaxDefW;
        float modelResultTaxes = orpResults.mTaxes;

        sb.append(modelResultSocsec).append(",").append(modelResultDi).append(",").append(modelResultBegBal).append(",").append(modelResultAftertax).append(",");
        sb.append(modelResultRothIra).append(",").append(modelResultRmd).append(",").append(modelResultOwa).append(",").append(modelResultTaxes);
        Log.v(TAG, sb.toString());
    }

    /**
     * Not used; always throws.
     *
     * @throws Exception always
     */
    private OrpResults moveUnspentToAfterTax(float inSpendLimit, OrpResults orpResults, int modelHistoryYear, int loopMax, int x, List<NameValuePair> modelRunParameters, float inTaxdef, float inAftertax, float inRothira,
                                             String iorpResultsPage, int inCurrage) throws Exception {
        throw new Exception("THIS METHOD IS NOT USED");
    }

    /**
     * Replaces the first matching field only. Unlike the float overload, it adds nothing when the
     * field is absent, and it writes whole numbers that getIntFromParameters can parse.
     */
    private void setParameters(String fieldName, int value, List<NameValuePair> parametersFromFormPage) {
        for (int i = 0; i < parametersFromFormPage.size(); i++) { // look for the field
            NameValuePair nvp = parametersFromFormPage.get(i);
            if (fieldName.equals(nvp.getName())) {
                BasicNameValuePair bnvp = new BasicNameValuePair(fieldName, "" + value);
                parametersFromFormPage.set(i, bnvp);
                break; // stop looking once it is set
            }
        }
    }

    /**
     * Replaces the first match or appends the field. The value is written in float form, such as
     * "65.0", which Integer.parseInt would reject.
     */
    private void setParameters(String fieldName, float value, List<NameValuePair> parametersFromFormPage) {
        for (int i = 0; i < parametersFromFormPage.size(); i++) { // look for the field
            NameValuePair nvp = parametersFromFormPage.get(i);
            if (fieldName.equals(nvp.getName())) {
                BasicNameValuePair bnvp = new BasicNameValuePair(fieldName, "" + value);
                parametersFromFormPage.set(i, bnvp);
                return;
            }
        }
        //If not found, add it to the end of the list
        BasicNameValuePair bnvp = new BasicNameValuePair(fieldName, "" + value);
        // Appending is what restores fields removed earlier in the year, such as balances and
        // spend.
        parametersFromFormPage.add(bnvp);
    }

    /**
     * Returns the position of the first match, or -1 when the name is absent.
     */
    private int getItemNumberByFieldName(String fieldName, List<NameValuePair> parametersFromFormPage) {
        int removeItem = -1;
        for (int i = 0; i < parametersFromFormPage.size(); i++) { // look for the field
            NameValuePair nvp = parametersFromFormPage.get(i);
            if (fieldName.equals(nvp.getName())) {
                removeItem = i;
                break; // stop looking for field once it is found
            }
        }
        return removeItem;
    }

    /**
     * The fail value is returned only when the field is absent. A present but non-numeric value
     * makes parseFloat throw NumberFormatException, which reaches the catch in doInBackground.
     */
    private float getFloatFromParameters(String fieldName, List<NameValuePair> parametersFromFormPage, float failValue) {
        for (int i = 0; i < parametersFromFormPage.size(); i++) { // look for the field
            NameValuePair nvp = parametersFromFormPage.get(i);
            if (fieldName.equals(nvp.getName())) {
                failValue = Float.parseFloat(nvp.getValue());
                break; // stop looking once it is found
            }
        }
        return failValue;
    }

    /**
     * Returns -1 when the field is absent. Callers such as the spouse test rely on that -1 to mean
     * the field is missing.
     */
    private int getIntFromParameters(String fieldName, List<NameValuePair> parametersFromFormPage) {
        for (int i = 0; i < parametersFromFormPage.size(); i++) { // look for the field
            NameValuePair nvp = parametersFromFormPage.get(i);
            if (fieldName.equals(nvp.getName())) {
                return Integer.parseInt(nvp.getValue());
            }
        }
        return -1;
    }

    /**
     * This throws, with the cause in its message, if the form page cannot be loaded or parsed.
     */
    private List<NameValuePair> mergeInputFieldsWithDefaultsFromFormPage(ArrayList<BasicNameValuePair> inputFields) throws Exception {
        // Merge 'inputFields' with defaults from form.
        String iorpFormPage;
        List<NameValuePair> list = null;
        try {
            // Fetched with the run's client and cookie store, so any cookies set here go out with
            // the results posts.
            iorpFormPage = LoadDataHelper.getPageContent(nSite + "/ORPparms.html", null, nHttpclient, nCookieStore);
            list = LoadDataHelper.getInstance().getFormParams(iorpFormPage, inputFields);
        } catch (Exception e) {
            Log.e(TAG, "Could not get iorpFormPage. " + e.getMessage());
            // The cause is kept both in the message and as the chained exception; doInBackground
            // passes the message to onError.
            throw new Exception("Could not get iorpFormPage. " + e.getMessage(), e);
        }
        return list;
    }

    /**
     * Returns null on any failure, after onError has already been sent. The caller turns null into
     * an exception.
     */
    private String getOrpResultsPage(List<NameValuePair> postParams) {
        String iorpResultsPage = null;
        try {
            // Posts the whole current parameter list, so any field removed earlier in the year is
            // simply absent from the form.
            nLastResponse = LoadDataHelper.getInstance().sendPost(nSite + "/ORPCGIb.pl", postParams, nHttpclient);
            iorpResultsPage = LoadDataHelper.getResultBuffer(nLastResponse).toString();
        } catch (Exception e) {
            Log.e(TAG, "Could not get iorpPage. " + e.getMessage());
            nListener.onError("Could not get iorpPage. " + e.getMessage());
        }
        return iorpResultsPage;
    }

    private boolean getSiteAccess(String site) {
        boolean success = false;
        try {
            // Only a DNS lookup is done, so success means the name resolved and does not mean the
            // server answers.
            InetAddress ia = InetAddress.getByName(site);
            String f = ia.toString();
            // InetAddress.toString gives "hostname/address", which is never empty. Success
            // therefore depends only on the lookup not throwing.
            if (!f.equals("")) success = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception on pre-execute getSiteAccess. " + e.getMessage());
        }
        return success;
    }
}
