/*
 * Collects per-age snapshots of a retirement projection and turns them into one CSV report with a
 * closing spending grade. recordRunParameters stores each age's inputs and starting balances.
 * recordRunResults stores each age's result row and, on its final call, projects further years
 * from the static planning gains and the equity split, handing each new row to a listener. The
 * growth rates and the equity split must be set before that projection or getSpendCutFactor runs.
 * getAllResults walks ages in ascending order, refilling the spending list and final balance that
 * getPlanGradeText then reads.
 */
package tp.sengsational.com.threepeat;

import android.util.Log;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ResultsSummary {
    private static final String TAG = ResultsSummary.class.getSimpleName();

    /**
     * TreeMap keeps ages ascending, so getAllResults emits rows in age order; each value is the
     * parameter list's toString for that age.
     */
    private final TreeMap<Integer, String> mRunParametersMap;
    /**
     * Result CSV per age, holding both recorded rows and the rows projected by recordRunResults.
     */
    private final TreeMap<Integer, String> mRunResultsMap;
    /**
     * Starting balances and spend limit per age, all four written together by recordRunParameters;
     * getAllResults shows market data for an age only when this tax-deferred entry exists.
     */
    private final ConcurrentHashMap<Integer, Float> mDisplayInTaxDefMap;
    private final ConcurrentHashMap<Integer, Float> mDisplayInAfterTaxMap;
    private final ConcurrentHashMap<Integer, Float> mDisplayInRothIraMap;
    private final ConcurrentHashMap<Integer, Float> mDisplayInSpendLimitMap;
    /**
     * Plan spending taken from each result row, cleared and rebuilt on every getAllResults call.
     */
    private final ArrayList<Float> mSpendingArray;
    /**
     * Static, so shared by every instance: row EQUITY_POS or BOND_POS, column TAXDEF_POS,
     * AFTTAX_POS or ROTHIRA_POS, holding fractions such as 0.07 for an input of 7.
     */
    public static float[][] mPlanningGains = new float[2][3];
    /**
     * Equity fraction per account. Index 0 (TAXDEF_POS) is tax-deferred, index 1 (AFTTAX_POS) is
     * after-tax, and index 2 (ROTHIRA_POS) is Roth.
     */
    private float[] mEquitySplit;
    public static final int EQUITY_POS = 0;
    public static final int BOND_POS = 1;
    public static final int TAXDEF_POS = 0;
    public static final int AFTTAX_POS = 1;
    public static final int ROTHIRA_POS = 2;
    /**
     * Set to false when any row's CSV fails to parse, which drops the grade text from
     * getAllResults; nothing sets it back to true.
     */
    private boolean mPlanGradeActive = true;
    private int mModelHistoryStartYear = 0;
    private int mBirthYear;
    /**
     * Overwritten for each row by saveEndingBalance, so after getAllResults it holds the last
     * age's total.
     */
    private float mFinalBalanceTotal;

    public ResultsSummary(final int startYear) {
        this.mRunParametersMap = new TreeMap<>();
        this.mRunResultsMap = new TreeMap<>();
        this.mDisplayInTaxDefMap = new ConcurrentHashMap<>(40);
        this.mDisplayInAfterTaxMap = new ConcurrentHashMap<>(40);
        this.mDisplayInRothIraMap = new ConcurrentHashMap<>(40);
        this.mSpendingArray = new ArrayList<>();
        this.mEquitySplit = new float[3];
        this.mDisplayInSpendLimitMap = new ConcurrentHashMap<>(40);
        this.mModelHistoryStartYear = startYear;
    }

    /**
     * A later call for the same age replaces all five entries for that age.
     */
    public void recordRunParameters(
            int age,
            final List<NameValuePair> orpRunParameters,
            int year,
            final float inTaxdef,
            final float inAftertax,
            final float inRothira,
            final float inSpendLimit
    ) {
        this.mRunParametersMap.put(age, orpRunParameters.toString());
        this.mDisplayInTaxDefMap.put(age, inTaxdef);
        this.mDisplayInAfterTaxMap.put(age, inAftertax);
        this.mDisplayInRothIraMap.put(age, inRothira);
        Log.v(TAG, "inSpendLimit saving " + inSpendLimit + " to entry " + age);
        this.mDisplayInSpendLimitMap.put(age, inSpendLimit);
    }

    /**
     * Stores this age's CSV; only when lastCallToRecordResults is true does it then project later
     * years, one row per pass, until removeTopRow returns false or 40 rows are made.
     */
    public void recordRunResults(
            final int age,
            final OrpResults originalOrpResults,
            final boolean lastCallToRecordResults,
            final float inflationModelInput,
            float cumulativeInvestmentGrowth,
            final WebResultListener nListener
    ) {
        this.mRunResultsMap.put(age, originalOrpResults.getCsv());
        Log.v(TAG, "Normal results placed for age " + age + ".");

        boolean enableAdditionalResults = true;
        if (!enableAdditionalResults) {
            return;
        }

        if (!lastCallToRecordResults) return; // Only service this method call for additional results if this is the last call

        try {
            int indexedAge = age;
            // The loop mutates the object returned by cloneObject rather than originalOrpResults.
            OrpResults orpResults = OrpResults.cloneObject(originalOrpResults);
            float previousYearSpend = orpResults.mPlanSpending;
            float cumulativeSpendingGrowth = orpResults.getCumulativeSpendingGrowth();
            Log.v(TAG, "initial cumulativeSpendingGrowth in first additional results " + cumulativeSpendingGrowth);
            int limiter = 40;
            float lastInvestmentGrowth = 0f;
            boolean lastTimeThroughLoop = false;
            while (lastCallToRecordResults && orpResults.removeTopRow()) {
                // limiter counts 40 down to 1 before it breaks, so at most 40 projected rows.
                if (limiter-- <= 0) break;
                // Once a row's age is not the next consecutive age, the flag stays true for every
                // later pass, and those passes reuse the last computed growth instead of
                // compounding balances.
                if (orpResults.mAge != (indexedAge + 1)) lastTimeThroughLoop = true;
                // Sets mAge to indexedAge + 1 and advances indexedAge to that same value, which
                // becomes this row's map key.
                orpResults.mAge = (indexedAge++) + 1;
                orpResults.mPlanRetirBal = 0f;
                orpResults.mPlanValue = 0f;
                // Spending grows by the model inflation each year: 50 with inflation 0.03 gives
                // 51.5.
                orpResults.mPlanSpending = (1 + inflationModelInput) * previousYearSpend;
                orpResults.mHistoricalYear++;
                orpResults.setCurrentYearInflation(inflationModelInput);
                orpResults.setCumulativeInflation(orpResults.mHistoricalYear, orpResults.mOriginalHistoryYear, inflationModelInput);
                // Each balance grows by its account's blended rate: split 0.6, equity 0.07, bond
                // 0.03 gives 0.042 + 0.012 = 0.054, so 100 becomes 105.4.
                final float taxDefWithGrowth = orpResults.mTaxDef * (1 + getCombinedGrowth("taxdef", mPlanningGains[EQUITY_POS][TAXDEF_POS], mPlanningGains[BOND_POS][TAXDEF_POS]));
                final float afterTaxWithGrowth = orpResults.mAfterTax * (1 + getCombinedGrowth("aftertax", mPlanningGains[EQUITY_POS][AFTTAX_POS], mPlanningGains[BOND_POS][AFTTAX_POS]));
                final float rothIraWithGrowth = orpResults.mRothIRA * (1 + getCombinedGrowth("rothira", mPlanningGains[EQUITY_POS][ROTHIRA_POS], mPlanningGains[BOND_POS][ROTHIRA_POS]));
                if (lastTimeThroughLoop)
                    orpResults.setInvestmentGrowth(lastInvestmentGrowth); else {
                    orpResults.setInvestmentGrowth(taxDefWithGrowth, afterTaxWithGrowth, rothIraWithGrowth, orpResults.mTaxDef + orpResults.mAfterTax + orpResults.mRothIRA);
                    lastInvestmentGrowth = orpResults.getInvestmentGrowth();
                }
                // Compounds this year's growth onto the running total: 0.10 so far and 0.05 this
                // year gives 1.10 × 1.05 − 1 = 0.155.
                orpResults.setCumulativeInvestmentGrowth((1 + cumulativeInvestmentGrowth) * (1 + orpResults.getInvestmentGrowth()) - 1);
                orpResults.setPreviousYearSpend(previousYearSpend);
                // Same compounding for spending growth, carried in a local so each pass builds on
                // the last.
                cumulativeSpendingGrowth = (1 + cumulativeSpendingGrowth) * (1 + orpResults.getSpendingGrowth()) - 1;
                Log.v(TAG, "New Cumulative Spend growth: " + cumulativeSpendingGrowth);
                Log.v(TAG, "Cumulative Spend growth: " + cumulativeSpendingGrowth + " and spend growth this year: " + orpResults.getSpendingGrowth());
                orpResults.setCumulativeSpendingGrowth(cumulativeSpendingGrowth);
                // Replaces any CSV already stored for this age.
                mRunResultsMap.put(indexedAge, orpResults.getCsv());
                nListener.onUpdate(orpResults);
                Log.v(TAG, "Additional results placed for age " + indexedAge);
                // Blocks the calling thread 250 ms per row, so 40 rows add about 10 seconds; an
                // interrupt lands in the catch below.
                Thread.sleep(250);
                // Advanced after the row is published, so the next pass compounds from this year's
                // value.
                cumulativeInvestmentGrowth = (1 + cumulativeInvestmentGrowth) * (1 + orpResults.getInvestmentGrowth()) - 1;
                previousYearSpend = orpResults.mPlanSpending;
                // The next pass mutates cloneObject's result rather than the object just handed to
                // the listener.
                orpResults = OrpResults.cloneObject(orpResults);
            }
        } catch (Exception aE) {
            // Any exception, an interrupt or an unknown tax class included, ends the projection;
            // rows already stored stay in the map.
            Log.v(TAG, ">>>>>>>>> ERROR <<<<<<<<<<<<<<<<< Unable to gather final run years data. " + aE);
        }
    }

    public void setBirthYear(int aYear) {
        mBirthYear = aYear;
    }

    /**
     * Inputs are percents (7 becomes 0.07); a negative tax-deferred rate throws, and negative
     * after-tax or Roth rates copy the tax-deferred rate, so the tax-deferred argument is handled
     * first.
     */
    public void setEquitiesGrowthRates(float gainsira, float gainsaft, float gainsrth) throws Exception {
        if (gainsira >= 0) mPlanningGains[EQUITY_POS][TAXDEF_POS] = gainsira / 100f; else throw new Exception("The equity gains rate on tax deferred funds must be specified.");
        if (gainsaft >= 0) mPlanningGains[EQUITY_POS][AFTTAX_POS] = gainsaft / 100f; else mPlanningGains[EQUITY_POS][AFTTAX_POS] = mPlanningGains[EQUITY_POS][TAXDEF_POS];
        if (gainsrth >= 0) mPlanningGains[EQUITY_POS][ROTHIRA_POS] = gainsrth / 100f; else mPlanningGains[EQUITY_POS][ROTHIRA_POS] = mPlanningGains[EQUITY_POS][TAXDEF_POS];
    }

    /**
     * Same rules as setEquitiesGrowthRates, for the bond row of mPlanningGains.
     */
    public void setYieldRates(float fixedIncomeIra, float fixedIncomeAft, float fixedIncomeRth) throws Exception {
        if (fixedIncomeIra >= 0) mPlanningGains[BOND_POS][TAXDEF_POS] = fixedIncomeIra / 100; else throw new Exception("The yield on tax deferred funds must be specified.");
        if (fixedIncomeAft >= 0) mPlanningGains[BOND_POS][AFTTAX_POS] = fixedIncomeAft / 100; else mPlanningGains[BOND_POS][AFTTAX_POS] = mPlanningGains[BOND_POS][TAXDEF_POS];
        if (fixedIncomeRth >= 0) mPlanningGains[BOND_POS][ROTHIRA_POS] = fixedIncomeRth / 100; else mPlanningGains[BOND_POS][ROTHIRA_POS] = mPlanningGains[BOND_POS][TAXDEF_POS];
    }

    /**
     * Percents become fractions; a negative tax-deferred input means all equities (1.0), and
     * negative after-tax or Roth inputs copy the tax-deferred fraction. Until this is called all
     * splits are 0, so growth blends are pure bond.
     */
    public void setEquitySplit(final float stktxdfe, final float stktxble, final float stktxdfr) {
        if (stktxdfe < 0) {
            Log.e(TAG, "The percent equities is being forced to 100% because the input " + stktxdfe + " is invalid.");
            mEquitySplit[TAXDEF_POS] = 1.0f;
        }
        else {
            mEquitySplit[TAXDEF_POS] = stktxdfe / 100;
        }
        if (stktxble < 0) {
            mEquitySplit[AFTTAX_POS] = mEquitySplit[TAXDEF_POS];
        }
        else {
            mEquitySplit[AFTTAX_POS] = stktxble / 100;
        }
        if (stktxdfr < 0) {
            mEquitySplit[ROTHIRA_POS] = mEquitySplit[TAXDEF_POS];
        }
        else {
            mEquitySplit[ROTHIRA_POS] = stktxdfr / 100;
        }
    }

    /**
     * Blends the given year's stock and bond growth from ThreePeatApplication by the account's
     * equity split: split 0.6, stock 0.10, bond 0.02 gives 0.06 + 0.4 × 0.02 = 0.068.
     */
    public float getCombinedGrowth(
            final String taxClass, int year
    ) throws Exception {
        switch (taxClass) {
            case "taxdef":
                Log.v(TAG, "equity split " + mEquitySplit[TAXDEF_POS] + ", growth: " + String.valueOf(ThreePeatApplication.STOCK_GROWTH.get(year)));
                float equityGrowth = (mEquitySplit[TAXDEF_POS] * ThreePeatApplication.STOCK_GROWTH.get(year));
                float fixedIncomeGrowth = (1 - mEquitySplit[TAXDEF_POS]);
                return equityGrowth + (fixedIncomeGrowth * ThreePeatApplication.BOND_GROWTH.get(year));
            case "aftertax":
                equityGrowth = (mEquitySplit[AFTTAX_POS] * ThreePeatApplication.STOCK_GROWTH.get(year));
                fixedIncomeGrowth = (1 - mEquitySplit[AFTTAX_POS]);
                return equityGrowth + (fixedIncomeGrowth * ThreePeatApplication.BOND_GROWTH.get(year));
            case "rothira":
                equityGrowth = (mEquitySplit[ROTHIRA_POS] * ThreePeatApplication.STOCK_GROWTH.get(year));
                fixedIncomeGrowth = (1 - mEquitySplit[ROTHIRA_POS]);
                return equityGrowth + (fixedIncomeGrowth * ThreePeatApplication.BOND_GROWTH.get(year));
            default:
                throw new Exception("Can not return combined growth for [" + taxClass + "]");
        }
    }

    /**
     * Same blend as the year-based overload but with caller-supplied rates; recordRunResults
     * passes rows of mPlanningGains. Any class name other than the three listed throws.
     */
    public float getCombinedGrowth(
            final String taxClass,
            float aEqGrowth,
            float aFixedGrowth)
            throws Exception {
        switch (taxClass) {
            case "taxdef":
                float equityGrowth = (mEquitySplit[TAXDEF_POS] * aEqGrowth);
                float fixedIncomeGrowth = (1 - mEquitySplit[TAXDEF_POS]);
                return equityGrowth + (fixedIncomeGrowth * aFixedGrowth);
            case "aftertax":
                equityGrowth = (mEquitySplit[AFTTAX_POS] * aEqGrowth);
                fixedIncomeGrowth = (1 - mEquitySplit[AFTTAX_POS]);
                return (equityGrowth + (fixedIncomeGrowth * aFixedGrowth));
            case "rothira":
                equityGrowth = (mEquitySplit[ROTHIRA_POS] * aEqGrowth);
                fixedIncomeGrowth = (1 - mEquitySplit[ROTHIRA_POS]);
                return (equityGrowth + (fixedIncomeGrowth * aFixedGrowth));
            default:
                throw new Exception("Can not return combined growth for: [" + taxClass + "]");
        }
    }

    /**
     * Returns −1 for no cut, otherwise a fraction from 0.03 to 0.50. A cut applies only when the
     * year's PE10 is above average and more than five years remain.
     */
    public float getSpendCutFactor(int year, int remainingYears, int age) {
        float resultingCutFraction;
        boolean disabled = false;
        int calculationYears = remainingYears - 5;
        // A year with no PE10 entry yields −1.
        if (ThreePeatApplication.PE_TEN_ABSOLUTE.get(year) == null) {
            resultingCutFraction = -1;
        }
        else {
            final boolean spendCutActivated = ThreePeatApplication.PE_TEN_ABSOLUTE.get(year) > ThreePeatApplication.PE_TEN_AVERAGE;
            final float fractionAboveAverage = (ThreePeatApplication.PE_TEN_ABSOLUTE.get(year) - ThreePeatApplication.PE_TEN_AVERAGE) / 100f;
            Log.v(TAG, "disabled: " + disabled + " pe10: " + String.valueOf(ThreePeatApplication.PE_TEN_ABSOLUTE.get(year)) + " fractionAboveAverage: " + fractionAboveAverage + " calculationYears: " + calculationYears);
            if (disabled || !spendCutActivated || calculationYears <= 0) {
                resultingCutFraction = -1;
            }
            else {
                float knob1 = 1.015f;
                float knob2 = 0.15f;
                // remainingYears 25 gives 20 calculation years; a PE10 5 above average gives 0.05;
                // 1.015^20 ≈ 1.347, and 1.347 × 0.05 × 0.15 × 20 ≈ 0.202.
                resultingCutFraction = (float) Math.pow(knob1, calculationYears) * fractionAboveAverage * knob2 * calculationYears;
                Log.v(TAG, "resultingCutFraction:" + resultingCutFraction + "fractionAboveAverage:" + fractionAboveAverage + " Power " + Math.pow(knob1, calculationYears) + ", knob2 " + knob2 + "Calculation years: " + calculationYears);
                // Scales by the equity share of the recorded balances for this age, so 0.202 at
                // 60% equities becomes about 0.121; recordRunParameters must have stored that age.
                resultingCutFraction *= getOverallEquitiesFraction(age);
                Log.v(TAG, "resultingCutFraction after adjusting for non-equities:" + resultingCutFraction + " equities fraction: " + getOverallEquitiesFraction(age));
                // Cuts under 3% are dropped to −1 and cuts over 50% are capped at 0.50; a NaN
                // fraction fails both tests and is returned as is.
                if (resultingCutFraction < .03f) resultingCutFraction = -1;
                else if (resultingCutFraction > .50f) resultingCutFraction = .50f;
            }
        }
        return resultingCutFraction;
    }

    /**
     * Balance-weighted equity share: 100 tax-deferred at 0.6 plus 50 after-tax at 1.0 and no Roth
     * gives (60 + 50) / 150 ≈ 0.733. Three zero balances give NaN, and a missing age throws
     * NullPointerException on unboxing.
     */
    private float getOverallEquitiesFraction(int age) {
        float lTdBal = this.mDisplayInTaxDefMap.get(age);
        float lAtBal = this.mDisplayInAfterTaxMap.get(age);
        float lRiBal = this.mDisplayInRothIraMap.get(age);
        float eTdBal = lTdBal * mEquitySplit[TAXDEF_POS];
        float eAtBal = lAtBal * mEquitySplit[AFTTAX_POS];
        float eRiBal = lRiBal * mEquitySplit[ROTHIRA_POS];
        return (eTdBal + eAtBal + eRiBal) / (lTdBal + lAtBal + lRiBal);
    }

    /**
     * Year is mBirthYear + age, so setBirthYear must be called first. Ages without parameters get
     * nine empty cells to keep the columns aligned. This loop also refills mSpendingArray and
     * mFinalBalanceTotal, which the grade text below reads. With no results recorded it returns null.
     */
    public String getAllResults() {
        if (mRunResultsMap.isEmpty()) return null;
        mSpendingArray.clear();
        // Ten fixed columns precede the OrpResults columns, then one parameters column, matching
        // the cells each row appends.
        StringBuilder sb = new StringBuilder().append("Year,S&P%,Yield,COLA,Inflation,PE10,SpendLimit,EndBalTD,EndBalAT,EndBalR,").append(OrpResults.getHeaders()).append(",parameters").append("\n");
        int firstYear = -1;
        for (final Map.Entry<Integer, String> aResultPair : this.mRunResultsMap.entrySet()) {
            int age = aResultPair.getKey();
            int year = mBirthYear + age;
            if (firstYear < 0) firstYear = year;
            sb.append(year).append(",");
            if (this.mDisplayInTaxDefMap.get(age) != null) {
                sb.append(ThreePeatApplication.STOCK_GROWTH.get(year)).append(",");
                sb.append(ThreePeatApplication.BOND_GROWTH.get(year)).append(",");
                sb.append(ThreePeatApplication.COLA_GROWTH.get(year)).append(",");
                sb.append(ThreePeatApplication.INFLATION.get(year)).append(",");
                sb.append(ThreePeatApplication.PE_TEN_ABSOLUTE.get(year)).append(",");
                sb.append(this.mDisplayInSpendLimitMap.get(age)).append(",");
                sb.append(this.mDisplayInTaxDefMap.get(age)).append(",");
                sb.append(this.mDisplayInAfterTaxMap.get(age)).append(",");
                sb.append(this.mDisplayInRothIraMap.get(age)).append(",");
            } else {
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
                sb.append(",");
            }
            String resultsCsv = aResultPair.getValue();
            // A parse failure in either helper clears mPlanGradeActive for the whole report, not
            // just this row.
            buildPlanSpendingArray(resultsCsv);
            saveEndingBalance(resultsCsv);
            sb.append(resultsCsv).append(",");
            // With no parameters for the age the row still ends with a newline after an empty last
            // column.
            if (this.mRunParametersMap.get(aResultPair.getKey()) != null) {
                sb.append(this.mRunParametersMap.get(aResultPair.getKey())).append("\n");
            } else {
                sb.append("\n");
            }
        }
        if (mPlanGradeActive) {
            sb.append(getPlanGradeText());
        }
        return sb.toString();
    }

    /**
     * Needs at least one entry in mSpendingArray, which getAllResults fills; the year is computed
     * only for the log.
     */
    public String getPlanGradeText() {
        int year = mModelHistoryStartYear + 1;
        Log.v(TAG, "mModelHistoryStartYear + 1 was " + year + " mSpendingArray.size() was " + mSpendingArray.size());
        float dingPoints = 0;
        float dings = 0;
        float spendAllYears = mSpendingArray.get(0);
        float spendGrowth;
        for (int i = 1; i < mSpendingArray.size(); i++) {
            Log.v(TAG, "Spending Array calc (" + String.valueOf(mSpendingArray.get(i)) + " - " + String.valueOf(mSpendingArray.get(i - 1)) + ") / " + String.valueOf(mSpendingArray.get(i - 1)));
            spendGrowth = (mSpendingArray.get(i) - mSpendingArray.get(i - 1)) / mSpendingArray.get(i - 1);
            // Each year-over-year drop deeper than 5% counts once and adds its size in percent:
            // 100 then 90 is −0.10, adding 10 points and one cut.
            if (spendGrowth < -0.05f) {
                dingPoints -= spendGrowth * 100;
                dings++;
            }
            spendAllYears += (mSpendingArray.get(i));
        }
        StringBuilder sb = new StringBuilder();
        if (dings == 0) {
            sb.append("The plan had no budget cuts of 5% or more.\n");
        } else {
            // Points are divided by 100 before formatting, so that one 10-point cut reports a
            // total of 0.10 and an average of 0.10 per year.
            sb.append("There were ").append((int)dings).append(" years with budget cut of 5% or more.  Those years added to cuts of ").append(ResultsAdapter.DFP.format((dingPoints / 100) )).append(" points averaging ").append(ResultsAdapter.DFP.format((dingPoints / dings) / 100)).append(" per year.\n");
        }
        // Sums every year's plan spending, the first year included, rounded to a whole number.
        sb.append("The plan included K$ ").append(Math.round(spendAllYears)).append(" in total spending.");
        return sb.toString();
    }

    /**
     * On failure this row adds no entry, so the list can be shorter than the row count.
     */
    private void buildPlanSpendingArray(String resultsCsv) {
        try {
            mSpendingArray.add(OrpResults.getValueFromCsv("PlanSpending", resultsCsv));
        } catch (Exception e) {
            Log.v(TAG, "Unable to provide plan grade due to incorrect data: " + e.getMessage());
            mPlanGradeActive = false;
        }
    }

    /**
     * Sums the three account balances of one row; each call replaces the previous total.
     */
    private void saveEndingBalance(String resultsCsv) {
        try {
            float taxdefBalance = OrpResults.getValueFromCsv("TaxDef", resultsCsv);
            float rothiraBalance = OrpResults.getValueFromCsv("RothIRA", resultsCsv);
            float aftertaxfBalance = OrpResults.getValueFromCsv("AfterTax", resultsCsv);
            mFinalBalanceTotal = taxdefBalance + rothiraBalance + aftertaxfBalance;

        } catch (Exception e) {
            Log.v(TAG, "Unable to save plan balances due to incorrect data: " + e.getMessage());
            mPlanGradeActive = false;
        }
    }
}
