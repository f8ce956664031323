/*
 * Turns a text page whose <pre> block holds quoted, comma-separated rows into one year's numbers.
 * The constructor hands the page to parse, which reads the RetirBal, Spending and Value___ summary
 * rows and then passes the Age header and the row under it to loadFirstYear. removeTopRow drops
 * that first data row from the stored page and parses again, so one page can step through later
 * rows, while the static LAST_AGE, shared by every instance, carries ages across parses. Callers
 * then fill in inflation and growth through setters, and order matters:
 * setCurrentYearInflation(int) before setCumulativeInflation, and setCalculatedSpendCut before
 * setPreviousYearSpend. getHeaders, getCsv and getValueFromCsv share one column order, and
 * cloneObject copies an instance through Java serialization.
 */
package tp.sengsational.com.threepeat;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;

/**
 * Serializable so that cloneObject can copy an instance by writing it to bytes and reading it
 * back; the static LAST_AGE is not part of that serialized state.
 */
@SuppressWarnings("unused")
public class OrpResults implements Serializable {
    private static final String TAG = OrpResults.class.getSimpleName();

    /**
     * Each page holds the summary rows, one header and data row, and a trailing row. Page 0 also
     * has a "LastYear" row, which removeTopRow does not promote, and a second table.
     */
    private static final String[] TEST_PAGE = new String[] {
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",98.7665\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"065\", , ,122.974, , , ,24.2075,877.026, , , , , , , ,\n" +
                    "\"LastYear\",34.3496, ,119.108,0.0,0.0, ,29.9566, , ,0.0, , , , ,0.0\n" +

                    "\"Age\",\"0-NoTax\",\"10\",\"15\",\"25\",\"28\",\"Total\"\n" +
                    "\"067\",11.65,9.275,28.375,53.5,34.6053,137.405\n" +

                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +

                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",115.501\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"066\", , ,146.216, , , ,30.7152,961.514, , , , , , , ,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",113.423\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"067\", , ,143.33, , , ,29.9072,828.222, , , , , , , ,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",113.763\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"068\", , ,143.803, , , ,30.0396,716.074, , , , , , , ,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",107.039\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"069\", , ,134.464, , , ,27.4245,546.816, , , , , , , ,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",95.7103\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"070\",30.36, ,86.5983, , , ,21.2479,391.943, , , , , , ,14.3043,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",98.1501\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"071\",30.36, ,89.9868, , , ,22.1967,407.279, , , , , , ,15.3687,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",92.6808\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"072\",30.36, ,82.3905, , , ,20.0698,372.898, , , , , , ,14.5662,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",81.4037\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"073\",30.36, ,67.1386, , , ,16.0949,303.868, , , , , , ,12.3021,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",73.4792\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"074\",30.36, ,56.5725, , , ,13.4534,256.046, , , , , , ,10.7581,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",68.1504\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"075\",30.36, ,49.4676, , , ,11.6771,223.889, , , , , , ,9.7768,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>",
            "<pre>\n" +
                    "\"-Misc.-\",\"Total\"\n" +
                    "\"RetirBal\",537.585\n" +
                    "\"Spending\",78.1504\n" +
                    "\"Value___\",697.267\n" +
                    "\"Age\",\"SocSec\",\"Pension\",\"TaxDefW\",\"AfterTxW\",\"RothIRAW\",\"Earnings\",\"Taxes\",\"TaxDef\",\"RothIRA\",\"AfterTax\",\"Illiquid\",\"IRACont\",\"IRA2Roth\",\"IRA2Aftx\",\"RMD\",\"ATCont\",\"RothCont\"\n" +
                    "\"076\",31.36, ,50.4676, , , ,12.6771,224.889, , , , , , ,10.7768,\n" +
                    "\"999\", , ,999.99,  ,0.0, ,99.9999,999.999,0.0,   , , , ,0.0,0.0\n" +
                    "</pre>"

    };

    /**
     * Raw page text that was last parsed; removeTopRow rewrites and re-parses it, so the fields
     * follow whatever rows are left at its top.
     */
    public String mPageString;
    public float mPlanRetirBal;
    public float mPlanSpending;
    /**
     * Zero means no limit: getPlanSpendDollarsWithLimit falls back to mPlanSpending unless this is
     * above zero, and getCsv writes zero as an empty cell.
     */
    public float mCalculatedSpendLimit;
    public float mPlanValue;
    /**
     * Taken from the first data row, or LAST_AGE + 1 when that row is a LastYear row.
     */
    public int mAge;
    public float mSocSec;
    public float mPension;
    public float mTaxDefW;
    public float mAfterTaxW;
    public float mRothIRAW;
    public float mEarnings;
    public float mTaxes;
    public float mTaxDef;
    public float mRothIRA;
    public float mAfterTax;
    public float mIlliquid;
    public float mIRACont;
    public float mIRA2Roth;
    public float mIRA2Aftx;
    public float mRMD;
    public float mATCont;
    public float mRothCont;
    /**
     * Set by setCumulativeInflation as a fraction rather than a factor: 0 in the first year, and
     * 0.0506 for two years at rates 0.03 and 0.02.
     */
    public float mCumulativeInflation;
    /**
     * Set only by setCurrentYearInflation(int); isFirstYear compares it with mOriginalHistoryYear,
     * and both start at 0.
     */
    public int mHistoricalYear;
    /**
     * A factor such as 1.03 when set from the inflation table by year, but stored exactly as given
     * by the float overload.
     */
    public float mOneYearInflation;
    /**
     * Fractional change of the invested balances for this year, worked out by setInvestmentGrowth
     * or stored directly.
     */
    public float mInvestmentGrowth;
    /**
     * Fractional change of spending against the year before, set by setPreviousYearSpend.
     */
    public float mSpendingGrowth;
    /**
     * This and the next running total are only stored and reported by this class; nothing here
     * computes them.
     */
    public float cumulativeInvestmentGrowth;
    public float cumulativeSpendingGrowth;
    public int mOriginalHistoryYear;
    /**
     * True only after a parse finishes without an exception; toString prints INVALID otherwise.
     */
    public boolean mValid = false;
    /**
     * Shared by all instances: each numeric Age parsed is stored here, and a LastYear row takes
     * this value plus one, so results depend on the order pages are parsed in. After parsing
     * TEST_PAGE[0], for example, it is 65.
     */
    public static int LAST_AGE = 0;

    /**
     * Sum of the three grown balances last passed to setInvestmentGrowth.
     */
    public float mBalanceTotalWithGrowth;

    /**
     * Copies every non-static field by serializing orig into memory and reading a new object back,
     * so the copy shares no mutable state with orig.
     */
    public static OrpResults cloneObject(OrpResults orig) {
        // The fallback is built by parsing TEST_PAGE[0], even when the copy succeeds. That parse
        // sets the static LAST_AGE to 65, so its earlier value is put back. On any failure this
        // fallback is returned, never null.
        int lastAge = LAST_AGE;
        OrpResults obj = new OrpResults(0);
        LAST_AGE = lastAge;

        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(orig);
            out.flush();
            out.close();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            obj = (OrpResults)in.readObject();
        }
        catch(Exception e) {
            Log.v(TAG, "Failed to duplicate OrpResults object: " + e.getMessage());
        }
        return obj;
    }

    /**
     * Builds from a built-in sample page; an index outside 0 to 11 throws before parsing starts,
     * because the array lookup happens outside the try of the delegated constructor.
     */
    public OrpResults(int pageIndex) {
        this(TEST_PAGE[pageIndex]);
    }

    /**
     * Any exception during parsing, including a null page, is logged and leaves mValid false;
     * fields set before the failure keep their values.
     */
    public OrpResults(String pageString){
        try {
            mPageString = pageString;
            parse(pageString);
            mValid = true;
        } catch (Exception e){
            Log.v(TAG, "Failure to parse pageString.  " + e.getMessage());
            Log.v(TAG, e.getStackTrace().toString());
            mValid = false;
        }
    }

    /**
     * Growth is measured against a base balance: balancesInput when it is zero or more, otherwise
     * this year's own TaxDef + AfterTax + RothIRA. For example, grown balances 500, 100 and 50
     * with balancesInput 600 give (650 − 600) / 600 ≈ 0.083. A zero grown total forces growth to
     * 0; with a zero base, float division yields Infinity or NaN rather than throwing.
     */
    public void setInvestmentGrowth(float taxDefWithGrowth, float afterTaxWithGrowth, float rothIraWithGrowth, float balancesInput){

        float balances = mTaxDef + mAfterTax + mRothIRA;

        mBalanceTotalWithGrowth = taxDefWithGrowth + afterTaxWithGrowth + rothIraWithGrowth;

        if (mBalanceTotalWithGrowth != 0) {
            Log.v(TAG, "Setting investment growth with growth balances: " + taxDefWithGrowth + ", " + afterTaxWithGrowth + ", " + rothIraWithGrowth + ", BALANCES:" + balances + " And balances input: " + balancesInput);
            // A negative balancesInput means it was not set; fall back to this page's own balances as the base.
            if (balancesInput < 0) {
                Log.v(TAG, "NOT USING INPUT BALANCE BECAUSE IT WAS NOT SET!");
                mInvestmentGrowth = (mBalanceTotalWithGrowth - balances) / balances;
            } else {
                mInvestmentGrowth = (mBalanceTotalWithGrowth - balancesInput) / balancesInput;
            }
        } else {
            mInvestmentGrowth = 0;
        }
    }

    /**
     * Stores a growth figure computed elsewhere and leaves mBalanceTotalWithGrowth unchanged.
     */
    public void setInvestmentGrowth(float investmentGrowth){
        mInvestmentGrowth = investmentGrowth;
    }

    /**
     * Uses the limit-aware spend, so setCalculatedSpendCut must come first for a limit to count.
     * With the sample pages, 115.501 after 98.7665 gives (115.501 − 98.7665) / 98.7665 ≈ 0.169. A
     * previous spend of 0 yields Infinity or NaN, not an exception.
     */
    public void setPreviousYearSpend(float previousYearSpend) {
        mSpendingGrowth = (getPlanSpendDollarsWithLimit() - previousYearSpend)/previousYearSpend;
        Log.v(TAG, "Spending " + getPlanSpendDollarsWithLimit() + " and previous year was: " + previousYearSpend + " resulting in " + mSpendingGrowth);
    }

    public void setCumulativeInvestmentGrowth(float cumulativeInvestmentGrowth) {
        this.cumulativeInvestmentGrowth = cumulativeInvestmentGrowth;
    }

    public void setCumulativeSpendingGrowth(float cumulativeSpendingGrowth) {
        this.cumulativeSpendingGrowth = cumulativeSpendingGrowth;
    }

    /**
     * Looks the year up in ThreePeatApplication.INFLATION and stores one plus the rate, so 0.03
     * becomes 1.03. It also records the year, which isFirstYear and setCumulativeInflation rely
     * on, so call this first. A year missing from the table throws and leaves both fields
     * untouched.
     */
    public void setCurrentYearInflation(int year) throws Exception {
        if (ThreePeatApplication.INFLATION.get(year) == null) {
            throw new Exception("No data to support calculating single year inflation for " + year);
        }
        mOneYearInflation = ThreePeatApplication.INFLATION.get(year) + 1;
        mHistoricalYear = year;
    }

    /**
     * Unlike the overload above, this stores the value as given, with no 1 added, and leaves
     * mHistoricalYear alone.
     */
    public void setCurrentYearInflation(float inflationModelInput){
        mOneYearInflation = inflationModelInput;
    }

    /**
     * Multiplies one plus each year's rate over the years from originalHistoryYear up to but not
     * including modelHistoryYear, then subtracts one: a two-year span with rates 0.03 and 0.02
     * gives 1.03 × 1.02 − 1 = 0.0506. A year missing from the table uses inflationModelInput
     * instead, or throws when that input is negative.
     */
    public void setCumulativeInflation(int modelHistoryYear, int originalHistoryYear, float inflationModelInput) throws Exception {
        mCumulativeInflation = 1;
        mOriginalHistoryYear = originalHistoryYear;
        // mOriginalHistoryYear is set just above, so this compares it with the year stored by
        // setCurrentYearInflation(int); in the first year the result is 0 whatever the span.
        if (isFirstYear()) {
            mCumulativeInflation = 0;
        } else {
            // Equal years pass this check, run no loop turns and end at 1 − 1 = 0.
            int yearsSpan = modelHistoryYear - originalHistoryYear;
            if (yearsSpan < 0) {
                throw new Exception("The model history year and original history year must define a good time span.");
            }
            for (int year = originalHistoryYear; year < modelHistoryYear; year++) {
                if (ThreePeatApplication.INFLATION.get(year) == null) {
                    if (inflationModelInput < 0 ) {
                        throw new Exception("No data to support calculating inflation for " + modelHistoryYear);
                    } else {
                        mCumulativeInflation *= (1f + inflationModelInput);
                    }
                } else {
                    mCumulativeInflation *= (ThreePeatApplication.INFLATION.get(year) + 1);
                }
            }
            mCumulativeInflation -= 1;
            Log.v(TAG, "Calculated cumulative inflation from " + originalHistoryYear + " to " + modelHistoryYear + " as " + mCumulativeInflation);
        }
    }


    /**
     * Zero or a negative value leaves spending unlimited, as getPlanSpendDollarsWithLimit only
     * honours a positive limit.
     */
    public void setCalculatedSpendCut(float calculatedSpendLimit) {
        mCalculatedSpendLimit = calculatedSpendLimit;
    }

    /**
     * Both years default to 0, so an object on which neither setter has run counts as its first
     * year.
     */
    public boolean isFirstYear() {
        if (mHistoricalYear == mOriginalHistoryYear) {
            return true;
        }
        return false;
    }

    public float getInvestmentGrowth() {
        Log.v(TAG, "Returning mInvestmentGrowth: " + mInvestmentGrowth + " for age " + mAge);
        return mInvestmentGrowth;
    }

    public float getSpendingGrowth() {
        Log.v(TAG, "Returning mSpendingGrowth: " + mSpendingGrowth + " for age " + mAge);
        return mSpendingGrowth;
    }

    /**
     * Returns the same value as getSpendingGrowth; that value already comes from the limit-aware
     * spend in setPreviousYearSpend.
     */
    public float getSpendingGrowthWithLimit() {
        Log.v(TAG, "Returning mSpendingGrowthWithLimit: " + mSpendingGrowth + " for age " + mAge);
        return mSpendingGrowth;
    }

    public float getCumulativeInvestmentGrowth() {
        Log.v(TAG, "Returning cumulativeInvestmentGrowth: " + cumulativeInvestmentGrowth + " for age " + mAge);
        return cumulativeInvestmentGrowth;
    }

    public float getCumulativeSpendingGrowth() {
        Log.v(TAG, "Returning cumulativeSpendingGrowth: " + cumulativeSpendingGrowth + " for age " + mAge);
        return cumulativeSpendingGrowth;
    }

    /**
     * A positive limit wins: with a limit of 90 and plan spending of 98.77 the result is 90, while
     * a limit of 0 returns 98.77.
     */
    public float getPlanSpendDollarsWithLimit() {
        return (mCalculatedSpendLimit > 0) ? mCalculatedSpendLimit : mPlanSpending;
    }

    /**
     * Writes 27 cells in the same order as getHeaders, each followed by a comma, so the row ends
     * with one. PlanRetirBal, the spending limit and PlanValue are left empty when zero; every
     * other value, zero or not, is written as a number.
     */
    public String getCsv() {
        StringBuilder sb = new StringBuilder();
        if (mPlanRetirBal == 0)             sb.append(",");
        else                                sb.append(mPlanRetirBal).append(",");
                                            sb.append(mPlanSpending).append(",");    //note that some models have spend limits.
        if (mCalculatedSpendLimit == 0)     sb.append(",");
        else                                sb.append(mCalculatedSpendLimit).append(",");
        if (mPlanValue == 0)                sb.append(",");
        else                                sb.append(mPlanValue).append(",");
                                            sb.append(mAge).append(",");
                                            sb.append(mSocSec).append(",");
                                            sb.append(mPension).append(",");
                                            sb.append(mTaxDefW).append(",");
                                            sb.append(mAfterTaxW).append(",");
                                            sb.append(mRothIRAW).append(",");
                                            sb.append(mEarnings).append(",");
                                            sb.append(mTaxes).append(",");
                                            sb.append(mTaxDef).append(",");
                                            sb.append(mRothIRA).append(",");
                                            sb.append(mAfterTax).append(",");
                                            sb.append(mIlliquid).append(",");
                                            sb.append(mIRACont).append(",");
                                            sb.append(mIRA2Roth).append(",");
                                            sb.append(mIRA2Aftx).append(",");
                                            sb.append(mRMD).append(",");
                                            sb.append(mATCont).append(",");
                                            sb.append(mRothCont).append(",");
                                            sb.append(mCumulativeInflation).append(",");
                                            sb.append(mInvestmentGrowth).append(",");
                                            sb.append(cumulativeInvestmentGrowth).append(",");
                                            sb.append(mSpendingGrowth).append(",");
                                            sb.append(cumulativeSpendingGrowth).append(",");
        return sb.toString();
    }

    /**
     * Column names for getCsv in its exact order; adding a column to one method needs the same
     * change in the other and in the indexes used by getValueFromCsv.
     */
    public static String getHeaders() {
        StringBuilder sb = new StringBuilder();
                                            sb.append("PlanRetirBal").append(",");
                                            sb.append("PlanSpending").append(",");
                                            sb.append("SpendingLimit").append(",");
                                            sb.append("PlanValue").append(",");
                                            sb.append("Age").append(",");
                                            sb.append("SocSec").append(",");
                                            sb.append("Pension").append(",");
                                            sb.append("TaxDevW").append(",");
                                            sb.append("AfterTaxW").append(",");
                                            sb.append("RothIRAW").append(",");
                                            sb.append("Earnings").append(",");
                                            sb.append("Taxes").append(",");
                                            sb.append("TaxDef").append(",");
                                            sb.append("RothIRA").append(",");
                                            sb.append("AfterTax").append(",");
                                            sb.append("Illiquid").append(",");
                                            sb.append("IRACont").append(",");
                                            sb.append("IRA2Roth").append(",");
                                            sb.append("IRA2Aftx").append(",");
                                            sb.append("RMD").append(",");
                                            sb.append("ATCont").append(",");
                                            sb.append("RothCont").append(",");
                                            sb.append("InflationCum").append(",");
                                            sb.append("InvReturn").append(",");
                                            sb.append("InvReturnCum").append(",");
                                            sb.append("SpendGrowth").append(",");
                                            sb.append("SpendGrowthCum").append(",");
        return sb.toString();
    }

    /**
     * Reads one of five columns from a getCsv row by fixed position, so TaxDef is index 12 because
     * twelve cells come before it; any other name throws. An empty cell, as getCsv writes for a
     * zero PlanRetirBal, fails to parse and is rethrown as an Exception, and a row too short for
     * the index throws ArrayIndexOutOfBoundsException from outside the try.
     */
    public static float getValueFromCsv(String fieldName, String resultsCsv) throws Exception {
        String[] resultsArray = resultsCsv.split(",");
        String itemFound = null;
        switch (fieldName){
            case "PlanRetirBal":
                itemFound = resultsArray[0];
                break;
            case "PlanSpending":
                itemFound = resultsArray[1];
                break;
            case "TaxDef":
                itemFound = resultsArray[12];
                break;
            case "RothIRA":
                itemFound = resultsArray[13];
                break;
            case "AfterTax":
                itemFound = resultsArray[14];
                break;
            default:
                throw new Exception("Returning of " + fieldName + " from resultsCsv is not implemented.");
        }
        try {
            return Float.parseFloat(itemFound);
        } catch (Throwable e) {
            throw new Exception("Could not parse the value " + itemFound);
        }
    }

    @Override
    public String toString(){
        String s;
        if (!mValid){
            s = "INVALID";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("mPlanRetirBal=").append(mPlanRetirBal).append("\n");
            sb.append("mPlanSpending=").append(mPlanSpending).append("\n");
            sb.append("mCalculatedSpendLimit=").append(mCalculatedSpendLimit).append("\n");
            sb.append("mPlanValue=").append(mPlanValue).append("\n");
            sb.append("mAge=").append(mAge).append("\n");
            sb.append("mSocSec=").append(mSocSec).append("\n");
            sb.append("mPension=").append(mPension).append("\n");
            sb.append("mTaxDefW=").append(mTaxDefW).append("\n");
            sb.append("mAfterTaxW=").append(mAfterTaxW).append("\n");
            sb.append("mRothIRAW=").append(mRothIRAW).append("\n");
            sb.append("mEarnings=").append(mEarnings).append("\n");
            sb.append("mTaxes=").append(mTaxes).append("\n");
            sb.append("mTaxDef=").append(mTaxDef).append("\n");
            sb.append("mRothIRA=").append(mRothIRA).append("\n");
            sb.append("mAfterTax=").append(mAfterTax).append("\n");
            sb.append("mIlliquid=").append(mIlliquid).append("\n");
            sb.append("mIRACont=").append(mIRACont).append("\n");
            sb.append("mIRA2Roth=").append(mIRA2Roth).append("\n");
            sb.append("mIRA2Aftx=").append(mIRA2Aftx).append("\n");
            sb.append("mRMD=").append(mRMD).append("\n");
            sb.append("mATCont=").append(mATCont).append("\n");
            sb.append("mRothCont=").append(mRothCont).append("\n");
            sb.append("mCumulativeInflation=").append(mCumulativeInflation).append("\n");
            sb.append("mInvestmentGrowth=").append(mInvestmentGrowth).append("\n");
            sb.append("cumulativeInvestmentGrowth=").append(cumulativeInvestmentGrowth).append("\n");
            sb.append("mSpendingGrowth=").append(mSpendingGrowth).append("\n");
            sb.append("cumulativeSpendingGrowth=").append(cumulativeSpendingGrowth).append("\n");
            s = sb.toString();
        }
        return s;
    }

    /**
     * Drops the data row two lines below the Value___ row, keeping the Age header between them,
     * and parses again so the next row becomes the first year. On TEST_PAGE[1] the 066 row goes
     * and the 999 row is parsed, setting mAge and LAST_AGE to 999. Returns false, with page and
     * fields unchanged, when the row after the dropped one is a LastYear row, as on TEST_PAGE[0];
     * otherwise returns true, even when no Value___ row was found and nothing was dropped.
     */
    public boolean removeTopRow() throws Exception {
        boolean result = false;
        BufferedReader reader = new BufferedReader(new StringReader(mPageString));
        String l;
        StringBuilder builder = new StringBuilder();
        boolean skipNextRow = false;
        boolean rowDropped = false;
        // skipNextRow marks the line to leave out, and rowDropped is true only on the line that
        // follows it.
        while ((l = reader.readLine()) != null) {
            if (!skipNextRow) {
                // Checked on the row just after the dropped one, so a "LastYear" row is never
                // promoted to first year.
                if (rowDropped && l.contains("LastYear")) {
                    return result;
                }
                builder.append(l);
                builder.append("\n");
            }
            // The header is read and appended here directly, so the next loop turn lands on the
            // first data row and leaves it out.
            if (l.contains("Value___")) {
                l = reader.readLine();
                builder.append(l).append("\n");
                skipNextRow = true;
            } else {
                // Set on the turn that skipped a row, so the LastYear check above runs on exactly
                // the following line before being cleared again.
                rowDropped = skipNextRow;
                skipNextRow = false;
            }
        }
        reader.close();

        // As in the constructor, a failed parse leaves mValid false, but mPageString already holds
        // the shortened page.
        try{
            mPageString = builder.toString();
            parse(mPageString);
            mValid = true;
        } catch (Exception e){
            Log.v(TAG, "Failure to parse pageString.  " + e.getMessage());
            Log.v(TAG, e.getStackTrace().toString());
            mValid = false;
        }
        return true;
    }

    /**
     * Ignores lines until one containing <pre> in any letter case, then splits each line on commas
     * and dispatches on its first cell without quotes; rows with other first cells, such as
     * -Misc.-, are passed over. Reading stops at the first Age header, so a second table further
     * down is never read. A non-numeric summary value throws to the caller.
     */
    private void parse(String pageString) throws Exception {

        BufferedReader reader = new BufferedReader(new StringReader(pageString));
        String l;
        boolean reading = false;
        boolean quit = false;
        while ((l = reader.readLine()) != null && !quit) {

            if (reading || l.toLowerCase().contains("<pre>")) {
                if (l.toLowerCase().contains("<pre>")) {
                    // Adding 5, the length of <pre>, keeps any text after the tag on the same line
                    // so it is still parsed.
                    l = l.substring(l.toLowerCase().indexOf("<pre>") + 5);
                    reading = true;
                    if (l.length() == 0) { continue; }
                }
            } else {
                continue;
            }

            String[] items = l.split(",");
            String fieldName = items[0].replaceAll("\"", "");
            switch (fieldName){
                case "RetirBal":
                    mPlanRetirBal = Float.parseFloat(items[1]);
                    break;
                case "Spending":
                    mPlanSpending = Float.parseFloat(items[1]);
                    break;
                case "Value___":
                    mPlanValue = Float.parseFloat(items[1]);
                    break;
                case "Age":
                    // The header row is followed directly by the first year's data row.
                    loadFirstYear(l, reader.readLine());
                    quit = true;
                    break;
            }

        }

    }

    /**
     * Pairs header and data cells by position. The sample 065 row under the 18-name header splits
     * into 16 cells because String.split drops the trailing empty one; appending " , " twice gives
     * at least 18, so every header index exists and blanks read as 0. Header names not listed
     * below are printed and skipped. A null data row, from a header on the page's last line,
     * throws NullPointerException, which callers record as a parse failure.
     */
    private void loadFirstYear(String headers, String data) {
        String[] headerArray = headers.split(",");
        String[] dataArray = data.split(",");
        int rightPad = headerArray.length - dataArray.length;
        while (rightPad > 0) {
            data +=  " , ";
            rightPad--;
        }
        dataArray = data.split(",");

        for (int i = 0; i < headerArray.length; ++i) {
            String fieldName = headerArray[i].replaceAll("\"", "");
            switch (fieldName){
                case "Age":
                    // A LastYear row has no number in its Age cell, so its age is one past the
                    // last numeric age parsed by any instance.
                    if (dataArray[i].contains("LastYear")) {
                        mAge = LAST_AGE + 1;
                    } else {
                        mAge = Integer.parseInt(dataArray[i].replaceAll("\"", ""));
                        LAST_AGE = mAge;
                    }
                    break;
                case "SocSec":
                    mSocSec = parseWithBlank(dataArray[i]);
                    break;
                case "Pension":
                    mPension = parseWithBlank(dataArray[i]);
                    break;
                case "TaxDefW":
                    mTaxDefW = parseWithBlank(dataArray[i]);
                    break;
                case "AfterTxW":
                    mAfterTaxW = parseWithBlank(dataArray[i]);
                    break;
                case "RothIRAW":
                    mRothIRAW = parseWithBlank(dataArray[i]);
                    break;
                case "Earnings":
                    mEarnings = parseWithBlank(dataArray[i]);
                    break;
                case "Taxes":
                    mTaxes = parseWithBlank(dataArray[i]);
                    break;
                case "TaxDef":
                    mTaxDef = parseWithBlank(dataArray[i]);
                    break;
                case "RothIRA":
                    mRothIRA = parseWithBlank(dataArray[i]);
                    break;
                case "AfterTax":
                    mAfterTax = parseWithBlank(dataArray[i]);
                    break;
                case "Illiquid":
                    mIlliquid = parseWithBlank(dataArray[i]);
                    break;
                case "IRACont":
                    mIRACont = parseWithBlank(dataArray[i]);
                    break;
                case "IRA2Roth":
                    mIRA2Roth = parseWithBlank(dataArray[i]);
                    break;
                case "IRA2Aftx":
                    mIRA2Aftx = parseWithBlank(dataArray[i]);
                    break;
                case "RMD":
                    mRMD = parseWithBlank(dataArray[i]);
                    break;
                case "ATCont":
                    mATCont = parseWithBlank(dataArray[i]);
                    break;
                case "RothCont":
                    mRothCont = parseWithBlank(dataArray[i]);
                    break;
                default:
                    System.out.println("Nowhere to put [" + fieldName + "]");
            }
        }
    }

    /**
     * Empty or whitespace-only cells count as 0; anything else goes to Float.parseFloat, which
     * ignores surrounding spaces itself and throws NumberFormatException when the text is not a
     * number.
     */
    private float parseWithBlank(String string) {
        return "".equals(string.trim()) ? 0: Float.parseFloat(string);
    }

}
