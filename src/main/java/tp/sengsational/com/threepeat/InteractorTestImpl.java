/*
 * Runs a fake, local model run on an AsyncTask worker thread so the results screen can be tested
 * without the web. getModelResultsFromWeb stores the inputs and the listener, then starts the
 * task. doInBackground builds twelve yearly results in a row, one per second. Each year takes the
 * previous year's spending and this year's growth from a ResultsSummary, adds to the compounded
 * totals, and goes to the listener. The listener is called from the worker thread, and a task
 * instance can run only once.
 */
package tp.sengsational.com.threepeat;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

import static android.content.ContentValues.TAG;

// Interactor implementation (Used for testing simulations for local device)
public class InteractorTestImpl extends AsyncTask<Void, Void, Boolean> implements Interactor  {
    /**
     * Set by getModelResultsFromWeb before execute, so doInBackground reads them already filled.
     */
    private ArrayList<BasicNameValuePair> nInputFields;
    private WebResultListener nListener;
    private int nModelHistoryStartingYear;
    /**
     * Created per run with the start year; it supplies the growth rates for each history year.
     */
    private ResultsSummary nResultsSummary;

    @Override
    public void getModelResultsFromWeb(ArrayList<BasicNameValuePair> inputFields, int startYear, WebResultListener webResultListener) {
        nInputFields = inputFields;
        nListener = webResultListener;
        nModelHistoryStartingYear = startYear;
        nResultsSummary = new ResultsSummary(startYear);
        // AsyncTask allows one execute per instance, so a second call on the same object throws;
        // each run needs a new InteractorTestImpl.
        execute((Void) null);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Carries one year's plan spending into the next year's result; the first year
            // receives 0.
            float nLastYearSpending = 0.0F;
            // The history year starts at a fixed 1880 and goes up by one per loop, so the twelve
            // years are 1880 to 1891.
            int originalHistoryYear = 1880;
            OrpResults currentYearResults = null;
            //  plan simulations over and over with some time in between, and sending the data to the listener

            nResultsSummary.setEquitySplit(100F,100F,100F); // for testing only

            // Compounded totals across years, kept as fractions, so 0 means no growth so far.
            float cumulativeInvestmentGrowth = 0.0F;
            float cumulativeSpendingGrowth = 0.0F;

            for (int orpCount = 0; orpCount < 12; orpCount++) {

                currentYearResults = new OrpResults(orpCount);
                currentYearResults.setCurrentYearInflation(originalHistoryYear);

                Log.v(TAG, "is first year " + currentYearResults.isFirstYear());

                // The previous year's spending has to be set before mPlanSpending is read on the
                // next line, which saves this year's value for the next pass.
                currentYearResults.setPreviousYearSpend(nLastYearSpending); // set other key values

                nLastYearSpending = currentYearResults.mPlanSpending;

                // Determine growth due to combined investment growth rates
                float balancesInput;
                // Each balance is scaled by one plus its combined rate for the history year, e.g.
                // 1000 at a rate of 0.05 gives 1050.
                float taxDefWithGrowth = currentYearResults.mTaxDef * (1 + nResultsSummary.getCombinedGrowth("taxdef", originalHistoryYear));
                float afterTaxWithGrowth = currentYearResults.mAfterTax * (1 + nResultsSummary.getCombinedGrowth("aftertax", originalHistoryYear));
                float rothIraWithGrowth = currentYearResults.mRothIRA * (1 + nResultsSummary.getCombinedGrowth("rothira", originalHistoryYear));
                balancesInput = -1.0F;

                currentYearResults.setInvestmentGrowth(taxDefWithGrowth, afterTaxWithGrowth, rothIraWithGrowth, balancesInput);

                if (orpCount > 0) {
                    // Compounds rather than adds, e.g. 0.10 then 0.05 gives 1.10 × 1.05 − 1 =
                    // 0.155; year 0 is skipped, so its totals stay 0.
                    cumulativeInvestmentGrowth = (1 + cumulativeInvestmentGrowth) * (1 + currentYearResults.getInvestmentGrowth()) - 1;
                    cumulativeSpendingGrowth = (1 + cumulativeSpendingGrowth) * (1 + currentYearResults.getSpendingGrowth()) - 1;

                    currentYearResults.setCumulativeSpendingGrowth(cumulativeSpendingGrowth);
                    currentYearResults.setCumulativeInvestmentGrowth(cumulativeInvestmentGrowth);

                    Log.v(TAG, "Investment Growth " + currentYearResults.getInvestmentGrowth());
                    Log.v(TAG, "Spending Growth " + currentYearResults.getSpendingGrowth());
                    Log.v(TAG, "Investment Cumulative Growth " + cumulativeInvestmentGrowth);
                    Log.v(TAG, "Spending Cumulative Growth " + cumulativeSpendingGrowth);

                }

                // The first-year flag chooses the callback: the first year goes to
                // onFirstYearResults, the others to onUpdate.
                if (!currentYearResults.isFirstYear()) {

                    nListener.onUpdate(currentYearResults);

                } else {

                    //call listener on update first year result
                    nListener.onFirstYearResults(currentYearResults);

                }

                    originalHistoryYear++;
                    try {
                        // The one-second pause spreads the results out so they arrive one at a
                        // time.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

            }

        } catch (Exception e) {
            // Any exception ends the whole loop early, and it is only logged.
            Log.v(TAG, "ERROR IN test async task " + e.getMessage());
        }
        // Returns true whether or not the loop finished.
        return true;

    }
}
