/*
 * Builds the app's shared reference data and a few process-wide services as soon as the
 * Application object is constructed. The constructor fills five static year-keyed TreeMaps with
 * fixed annual series, then stores itself so getContext can hand out a Context to code without
 * one. getWebUpdateLock and releaseWebUpdateLock share WEB_UPDATE_LOCKED and DENY_COUNT under the
 * class monitor, so a caller has to poll the first until it returns true and then call the second
 * when finished. getPiaMultiplier is independent of the tables: it reads a multiplier from a fixed
 * two-dimensional array, indexed by an estimated birth year and a start age.
 */
package tp.sengsational.com.threepeat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.TreeMap;

/**
 * All tables, the Context handle and the lock state are static, so other code reads them through
 * the class rather than through an instance; the instance exists to run the constructor that fills
 * them.
 */
public class ThreePeatApplication extends Application {
    /**
     * Log tag taken from the simple class name, used by every log line in the class.
     */
    private static final String TAG = ThreePeatApplication.class.getSimpleName();

    /**
     * The maps are static final and created during class initialization, so they already exist
     * before these calls fill them. The populate calls touch separate maps, so their order does
     * not matter. If the constructor runs again, each put overwrites the same year key rather than
     * adding a duplicate, so the tables keep the same size.
     */
    public ThreePeatApplication() {
        Log.v(TAG, "ThreePeatApplication constructor.");
        populateColaGrowth();
        populateStockGrowth();
        populateBondGrowth();
        populatePeTenAbsolute();
        populateInflation();
        // Assigned after the tables are filled, so getContext returns null until this line has run
        // and returns the Application from then on, even before onCreate.
        CONTEXT = this;
    }

    /**
     * Matches the last key of STOCK_GROWTH, BOND_GROWTH and INFLATION; COLA_GROWTH and
     * PE_TEN_ABSOLUTE each also hold an entry for the following year.
     */
    public static final int LATEST_HISTORICAL_YEAR = 2016;
    /**
     * Fixed literal, not computed from PE_TEN_ABSOLUTE here, so editing that table does not change
     * this value.
     */
    public static final float PE_TEN_AVERAGE = 16.41f;
    /**
     * One entry per year from 1872 to 2016. As a TreeMap it iterates in ascending year order, and
     * its range views and floor or ceiling lookups work by year. get on a year outside that span
     * returns null, and unboxing that null into a float throws NullPointerException.
     */
    public static final TreeMap<Integer, Float> STOCK_GROWTH = new TreeMap<>();
    /**
     * One entry per year from 1871 to 2016. It is the only table that starts in 1871, so it has
     * one more early year than STOCK_GROWTH and INFLATION.
     */
    public static final TreeMap<Integer, Float> BOND_GROWTH = new TreeMap<>();
    /**
     * One entry per year from 1872 to 2017. It is zero in every year where INFLATION is negative,
     * and it equals INFLATION in a number of other years.
     */
    public static final TreeMap<Integer, Float> COLA_GROWTH = new TreeMap<>();
    /**
     * One entry per year from 1881 to 2017. It starts nine years after most other tables, so years
     * 1871 to 1880 have no entry here.
     */
    public static final TreeMap<Integer, Float> PE_TEN_ABSOLUTE = new TreeMap<>();
    /**
     * One entry per year from 1872 to 2016, with both positive and negative values, unlike
     * COLA_GROWTH, which never goes below zero.
     */
    public static final TreeMap<Integer, Float> INFLATION = new TreeMap<>();

    /**
     * Returns whatever the constructor stored: null before construction and the Application
     * instance afterwards.
     */
    public static Context getContext() {
        return CONTEXT;
    }

    /**
     * Static handle to the Application instance, shared by every caller of getContext.
     */
    private static Context CONTEXT;
    /**
     * Only chains to the platform and logs; all data setup has already happened in the constructor
     * before this runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "ThreePeatApplication onCreate.");
    }

    /**
     * Boxed flag that is never null: it starts false and is only assigned literals. It is read and
     * written only inside the two static synchronized methods, so the class monitor guards every
     * access.
     */
    private static Boolean WEB_UPDATE_LOCKED = false;
    /**
     * Counts denials since the last grant across all callers combined, not per identifier, so
     * several pollers together reach the forced-grant threshold sooner than one.
     */
    private static int DENY_COUNT = 0;
    /**
     * Try-lock that never blocks until the lock is free. It returns true when the caller now holds
     * the lock. Otherwise it pauses and returns false, and the caller is expected to call it
     * again. The identifier is used only in log messages and is not recorded as the owner.
     */
    public static synchronized Boolean getWebUpdateLock(String identifier) {
        // Free path: the flag is claimed and the caller proceeds without any pause.
        if (!WEB_UPDATE_LOCKED) {
            WEB_UPDATE_LOCKED = true;
            Log.v(TAG, "Web update lock granted to " + identifier + ".");
            // Clearing the count on every grant means the threshold below counts only denials
            // against the current holding.
            DENY_COUNT = 0;
            return true;
        }

        // Each denial increments the shared count before the threshold test, so the check sees the
        // new total.
        DENY_COUNT++;
        // The 21st denial since the last grant passes this test, because the count reaches 21,
        // which is greater than 20. A single caller retrying in a loop therefore waits through 20
        // half-second pauses, about 10 seconds, and is granted on its 21st call without pausing.
        if (DENY_COUNT > 20) {
            // The flag is already true here, so this grant is handed out while the earlier holder
            // still believes it holds the lock. Both then proceed, and the first release clears
            // the flag for both.
            WEB_UPDATE_LOCKED = true;
            DENY_COUNT = 0;
            Log.v(TAG, "Web update granted, but FORCED for " + identifier + ".");
            return true;
        }

        // The pause waits on the class monitor, which it gives up meanwhile, so the holder can
        // release the lock without queueing behind the callers that are denied.
        Log.v(TAG, "Web update lock denied for " + identifier + ". Sleeping 1/2 second.");
        // Object.wait needs the caller to own the monitor. The static synchronized modifier
        // supplies it; without that, wait would throw IllegalMonitorStateException, the catch
        // would swallow it, and the pause would vanish. releaseWebUpdateLock never calls notify,
        // so the wait normally lasts the full 500 ms unless the thread is interrupted or wakes
        // spuriously.
        try { ThreePeatApplication.class.wait(500);
        } catch (Exception e) {
            // No work to do!
        }
        // False is returned even when the wait ends early, so a denied caller always has to retry
        // rather than assume the lock came free.
        return false;
    }

    /**
     * Clears the flag without checking the identifier or whether the flag was set, so any caller
     * can release, and a release without a prior grant simply leaves the lock free. It only needs
     * the monitor briefly, which denied callers give up while they wait.
     */
    public static synchronized void releaseWebUpdateLock(String identifier) {
        Log.v(TAG, "Web update lock released by " + identifier);
        WEB_UPDATE_LOCKED = false;
    }


    /**
     * Seven rows by nine columns. Row r is used for birth year 1954 + r, and column c for start
     * age 62 + c; getPiaMultiplier divides the chosen cell by 100. Within each row the values rise
     * from left to right, and within each column they fall from top to bottom. Adding or removing
     * rows or columns requires changing the clamps in getPiaMultiplier to match.
     */
    private static final float[][] PIA_MULTIPLIER = {
        { 75.0f,80.0f,86.666664f,93.333336f,100.0f,108.0f,116.0f,124.0f,132.0f },
        { 74.166664f,79.166664f,85.55556f,92.22222f,98.888885f,106.666664f,114.666664f,122.666664f,130.66667f },
        { 73.333336f,78.333336f,84.44444f,91.111115f,97.77778f,105.333336f,113.333336f,121.333336f,129.33333f },
        { 72.5f,77.5f,83.333336f,90.0f,96.666664f,104.0f,112.0f,120.0f,128.0f },
        { 71.666664f,76.666664f,82.22222f,88.888885f,95.55556f,102.666664f,110.666664f,118.666664f,126.666664f },
        { 70.833336f,75.833336f,81.111115f,87.77778f,94.44444f,101.333336f,109.333336f,117.333336f,125.333336f },
        { 70.0f,75.0f,80.0f,86.666664f,93.333336f,100.0f,108.0f,116.0f,124.0f }
    };

    /**
     *
     * @param ssStartAge can be 62 to 70 to indicate social security starting age
     * @param age gives the current age
     * @return a float value which tells the multiplier to use for social security.  Or -1 if unable to determine.
     */
    public static float getPiaMultiplier(int ssStartAge, int age) {
        // -1 is the only sentinel result; every other return value comes from the array.
        float retVal = -1;
        // Only inputs below 2 are rejected. A start age from 2 to 61 still returns a value,
        // because it is clamped to column 0 further down.
        if (ssStartAge < 2 || age < 2) return retVal;

        // The row depends on the device clock's current year, so the same age maps to a different
        // row as years pass. Month and day are ignored, so the derived birth year can be one year
        // off for someone whose birthday has not yet come this year.
        int calendarYear = Calendar.getInstance().get(Calendar.YEAR);
        int birthYear = calendarYear - age;
        // Offset from 1954 gives the row for birth years 1954 to 1960. The two lines below clamp
        // years outside that span to the first or last row, so the index stays within 0 to 6.
        int rowPosition = birthYear - 1954;
        if (birthYear < 1954) rowPosition = 0;
        if (birthYear > 1960) rowPosition = 6;
        // Same scheme for columns: start ages 62 to 70 map to columns 0 to 8, and the two lines
        // below clamp smaller and larger ages to the edge columns.
        int startAgePosition = ssStartAge-62;
        if (ssStartAge < 62) startAgePosition = 0;
        if (ssStartAge > 70) startAgePosition = 8;

        // Example: a birth year of 1958 (current year minus age) gives row 4; a start age of 67
        // gives column 5. The cell is 102.666664, so the result is about 1.0267. A start age of 75
        // clamps to column 8, which gives 126.666664 / 100 in the same row.
        retVal = PIA_MULTIPLIER[rowPosition][startAgePosition] / 100;
        return retVal;
    }

    /**
     * Puts one value per year from 1872 through 2017. Long runs of zeros, such as 1874 to 1917 and
     * 1921 to 1946, are real entries rather than missing years, so lookups there return 0 instead
     * of null.
     */
    private void populateColaGrowth() {
        COLA_GROWTH.put(1872, 0.0153f);
        COLA_GROWTH.put(1873, 0.0226f);
        COLA_GROWTH.put(1874, 0f);
        COLA_GROWTH.put(1875, 0f);
        COLA_GROWTH.put(1876, 0f);
        COLA_GROWTH.put(1877, 0f);
        COLA_GROWTH.put(1878, 0f);
        COLA_GROWTH.put(1879, 0f);
        COLA_GROWTH.put(1880, 0f);
        COLA_GROWTH.put(1881, 0f);
        COLA_GROWTH.put(1882, 0f);
        COLA_GROWTH.put(1883, 0f);
        COLA_GROWTH.put(1884, 0f);
        COLA_GROWTH.put(1885, 0f);
        COLA_GROWTH.put(1886, 0f);
        COLA_GROWTH.put(1887, 0f);
        COLA_GROWTH.put(1888, 0f);
        COLA_GROWTH.put(1889, 0f);
        COLA_GROWTH.put(1890, 0f);
        COLA_GROWTH.put(1891, 0f);
        COLA_GROWTH.put(1892, 0f);
        COLA_GROWTH.put(1893, 0f);
        COLA_GROWTH.put(1894, 0f);
        COLA_GROWTH.put(1895, 0f);
        COLA_GROWTH.put(1896, 0f);
        COLA_GROWTH.put(1897, 0f);
        COLA_GROWTH.put(1898, 0f);
        COLA_GROWTH.put(1899, 0f);
        COLA_GROWTH.put(1900, 0f);
        COLA_GROWTH.put(1901, 0f);
        COLA_GROWTH.put(1902, 0f);
        COLA_GROWTH.put(1903, 0f);
        COLA_GROWTH.put(1904, 0f);
        COLA_GROWTH.put(1905, 0f);
        COLA_GROWTH.put(1906, 0f);
        COLA_GROWTH.put(1907, 0f);
        COLA_GROWTH.put(1908, 0f);
        COLA_GROWTH.put(1909, 0f);
        COLA_GROWTH.put(1910, 0f);
        COLA_GROWTH.put(1911, 0f);
        COLA_GROWTH.put(1912, 0f);
        COLA_GROWTH.put(1913, 0f);
        COLA_GROWTH.put(1914, 0f);
        COLA_GROWTH.put(1915, 0f);
        COLA_GROWTH.put(1916, 0f);
        COLA_GROWTH.put(1917, 0f);
        // First nonzero value after 1873. It differs from the INFLATION value for the same year,
        // while the next two years repeat INFLATION exactly.
        COLA_GROWTH.put(1918, 0.0819f);
        COLA_GROWTH.put(1919, 0.1786f);
        COLA_GROWTH.put(1920, 0.1697f);
        COLA_GROWTH.put(1921, 0f);
        COLA_GROWTH.put(1922, 0f);
        COLA_GROWTH.put(1923, 0f);
        COLA_GROWTH.put(1924, 0f);
        COLA_GROWTH.put(1925, 0f);
        COLA_GROWTH.put(1926, 0f);
        COLA_GROWTH.put(1927, 0f);
        COLA_GROWTH.put(1928, 0f);
        COLA_GROWTH.put(1929, 0f);
        COLA_GROWTH.put(1930, 0f);
        COLA_GROWTH.put(1931, 0f);
        COLA_GROWTH.put(1932, 0f);
        COLA_GROWTH.put(1933, 0f);
        COLA_GROWTH.put(1934, 0f);
        COLA_GROWTH.put(1935, 0f);
        COLA_GROWTH.put(1936, 0f);
        COLA_GROWTH.put(1937, 0f);
        COLA_GROWTH.put(1938, 0f);
        COLA_GROWTH.put(1939, 0f);
        COLA_GROWTH.put(1940, 0f);
        COLA_GROWTH.put(1941, 0f);
        COLA_GROWTH.put(1942, 0f);
        COLA_GROWTH.put(1943, 0f);
        COLA_GROWTH.put(1944, 0f);
        COLA_GROWTH.put(1945, 0f);
        COLA_GROWTH.put(1946, 0f);
        // Unlike most nearby years, this value differs from the INFLATION entry for 1947; the
        // following two years match INFLATION again.
        COLA_GROWTH.put(1947, 0.1140f);
        COLA_GROWTH.put(1948, 0.1023f);
        COLA_GROWTH.put(1949, 0.0127f);
        COLA_GROWTH.put(1950, 0f);
        COLA_GROWTH.put(1951, 0.0583f);
        COLA_GROWTH.put(1952, 0.0433f);
        COLA_GROWTH.put(1953, 0.0038f);
        COLA_GROWTH.put(1954, 0.0113f);
        COLA_GROWTH.put(1955, 0f);
        COLA_GROWTH.put(1956, 0f);
        COLA_GROWTH.put(1957, 0.0260f);
        COLA_GROWTH.put(1958, 0.0362f);
        COLA_GROWTH.put(1959, 0.0140f);
        COLA_GROWTH.put(1960, 0.0103f);
        COLA_GROWTH.put(1961, 0.0171f);
        COLA_GROWTH.put(1962, 0.0067f);
        COLA_GROWTH.put(1963, 0.0133f);
        COLA_GROWTH.put(1964, 0.0164f);
        COLA_GROWTH.put(1965, 0.0097f);
        COLA_GROWTH.put(1966, 0.0192f);
        COLA_GROWTH.put(1967, 0.0346f);
        COLA_GROWTH.put(1968, 0.0365f);
        COLA_GROWTH.put(1969, 0.0440f);
        COLA_GROWTH.put(1970, 0.0618f);
        COLA_GROWTH.put(1971, 0.0529f);
        COLA_GROWTH.put(1972, 0.0327f);
        COLA_GROWTH.put(1973, 0.0365f);
        COLA_GROWTH.put(1974, 0.0939f);
        COLA_GROWTH.put(1975, 0.0800f);
        COLA_GROWTH.put(1976, 0.0640f);
        COLA_GROWTH.put(1977, 0.0590f);
        COLA_GROWTH.put(1978, 0.0650f);
        COLA_GROWTH.put(1979, 0.0990f);
        COLA_GROWTH.put(1980, 0.1430f);
        COLA_GROWTH.put(1981, 0.1120f);
        COLA_GROWTH.put(1982, 0.0740f);
        COLA_GROWTH.put(1983, 0.0350f);
        COLA_GROWTH.put(1984, 0.0350f);
        COLA_GROWTH.put(1985, 0.0310f);
        COLA_GROWTH.put(1986, 0.0130f);
        COLA_GROWTH.put(1987, 0.0420f);
        COLA_GROWTH.put(1988, 0.0400f);
        COLA_GROWTH.put(1989, 0.0470f);
        COLA_GROWTH.put(1990, 0.0540f);
        COLA_GROWTH.put(1991, 0.0370f);
        COLA_GROWTH.put(1992, 0.0300f);
        COLA_GROWTH.put(1993, 0.0260f);
        COLA_GROWTH.put(1994, 0.0280f);
        COLA_GROWTH.put(1995, 0.0260f);
        COLA_GROWTH.put(1996, 0.0290f);
        COLA_GROWTH.put(1997, 0.0210f);
        COLA_GROWTH.put(1998, 0.0130f);
        COLA_GROWTH.put(1999, 0.0250f);
        COLA_GROWTH.put(2000, 0.0350f);
        COLA_GROWTH.put(2001, 0.0260f);
        COLA_GROWTH.put(2002, 0.0140f);
        COLA_GROWTH.put(2003, 0.0210f);
        COLA_GROWTH.put(2004, 0.0270f);
        COLA_GROWTH.put(2005, 0.0410f);
        COLA_GROWTH.put(2006, 0.0330f);
        COLA_GROWTH.put(2007, 0.0230f);
        COLA_GROWTH.put(2008, 0.0580f);
        // Both this year and the next are zero, while INFLATION shows a small negative value for
        // this year.
        COLA_GROWTH.put(2009, 0f);
        COLA_GROWTH.put(2010, 0f);
        COLA_GROWTH.put(2011, 0.0360f);
        COLA_GROWTH.put(2012, 0.0170f);
        COLA_GROWTH.put(2013, 0.0150f);
        COLA_GROWTH.put(2014, 0.0170f);
        COLA_GROWTH.put(2015, 0f);
        COLA_GROWTH.put(2016, 0.0030f);
        // The last entry is one year past LATEST_HISTORICAL_YEAR and has no counterpart in
        // STOCK_GROWTH, BOND_GROWTH or INFLATION.
        COLA_GROWTH.put(2017, 0f);
    }


    /**
     * Puts one value per year from 1872 through LATEST_HISTORICAL_YEAR, 145 entries in all, with
     * both positive and negative values.
     */
    private void populateStockGrowth() {
        STOCK_GROWTH.put(1872,0.15632f);
        STOCK_GROWTH.put(1873,0.11602f);
        STOCK_GROWTH.put(1874,-0.01725f);
        STOCK_GROWTH.put(1875,  0.04033f );
        STOCK_GROWTH.put(1876,  0.04964f );
        STOCK_GROWTH.put(1877,  -0.15051f );
        STOCK_GROWTH.put(1878,  -0.02912f );
        STOCK_GROWTH.put(1879,  0.15740f );
        STOCK_GROWTH.put(1880,  0.47825f );
        STOCK_GROWTH.put(1881,  0.26305f );
        STOCK_GROWTH.put(1882,  0.01044f );
        STOCK_GROWTH.put(1883,  0.03822f );
        STOCK_GROWTH.put(1884,  -0.04859f );
        STOCK_GROWTH.put(1885,  -0.12486f );
        STOCK_GROWTH.put(1886,  0.26872f );
        STOCK_GROWTH.put(1887,  0.11788f );
        STOCK_GROWTH.put(1888,  -0.00507f );
        STOCK_GROWTH.put(1889,  0.02880f );
        STOCK_GROWTH.put(1890,  0.06761f );
        STOCK_GROWTH.put(1891,  -0.05492f );
        STOCK_GROWTH.put(1892,  0.18199f );
        STOCK_GROWTH.put(1893,  0.06271f );
        STOCK_GROWTH.put(1894,  -0.18134f );
        STOCK_GROWTH.put(1895,  0.02850f );
        STOCK_GROWTH.put(1896,  0.04686f );
        STOCK_GROWTH.put(1897,  0.03094f );
        STOCK_GROWTH.put(1898,  0.19738f );
        STOCK_GROWTH.put(1899,  0.28044f );
        STOCK_GROWTH.put(1900,  0.05247f );
        STOCK_GROWTH.put(1901,  0.20428f );
        STOCK_GROWTH.put(1902,  0.18916f );
        STOCK_GROWTH.put(1903,  0.08324f );
        STOCK_GROWTH.put(1904,  -0.16399f );
        STOCK_GROWTH.put(1905,  0.30112f );
        STOCK_GROWTH.put(1906,  0.21135f );
        STOCK_GROWTH.put(1907,  0.01462f );
        STOCK_GROWTH.put(1908,  -0.22508f );
        STOCK_GROWTH.put(1909,  0.37119f );
        STOCK_GROWTH.put(1910,  0.15921f );
        STOCK_GROWTH.put(1911,  -0.02966f );
        STOCK_GROWTH.put(1912,  0.03645f );
        STOCK_GROWTH.put(1913,  0.07135f );
        STOCK_GROWTH.put(1914,  -0.04982f );
        STOCK_GROWTH.put(1915,  -0.04885f );
        STOCK_GROWTH.put(1916,  0.30735f );
        STOCK_GROWTH.put(1917,  0.09782f );
        STOCK_GROWTH.put(1918,  -0.16755f );
        STOCK_GROWTH.put(1919,  0.15628f );
        STOCK_GROWTH.put(1920,  0.18260f );
        STOCK_GROWTH.put(1921,  -0.13009f );
        STOCK_GROWTH.put(1922,  0.09659f );
        STOCK_GROWTH.put(1923,  0.27873f );
        STOCK_GROWTH.put(1924,  0.05442f );
        STOCK_GROWTH.put(1925,  0.25490f );
        STOCK_GROWTH.put(1926,  0.25020f );
        STOCK_GROWTH.put(1927,  0.11675f );
        STOCK_GROWTH.put(1928,  0.35670f );
        STOCK_GROWTH.put(1929,  0.45716f );
        STOCK_GROWTH.put(1930,  -0.08157f );
        STOCK_GROWTH.put(1931,  -0.21262f );
        STOCK_GROWTH.put(1932,  -0.42036f );
        STOCK_GROWTH.put(1933,  -0.08372f );
        STOCK_GROWTH.put(1934,  0.52930f );
        STOCK_GROWTH.put(1935,  -0.07069f );
        STOCK_GROWTH.put(1936,  0.53829f );
        STOCK_GROWTH.put(1937,  0.32382f );
        STOCK_GROWTH.put(1938,  -0.31193f );
        STOCK_GROWTH.put(1939,  0.15482f );
        STOCK_GROWTH.put(1940,  0.03847f );
        STOCK_GROWTH.put(1941,  -0.07498f );
        STOCK_GROWTH.put(1942,  -0.08749f );
        STOCK_GROWTH.put(1943,  0.19036f );
        STOCK_GROWTH.put(1944,  0.22844f );
        STOCK_GROWTH.put(1945,  0.18732f );
        STOCK_GROWTH.put(1946,  0.37520f );
        STOCK_GROWTH.put(1947,  -0.10071f );
        STOCK_GROWTH.put(1948,  0.03773f );
        STOCK_GROWTH.put(1949,  0.10996f );
        STOCK_GROWTH.put(1950,  0.18604f );
        STOCK_GROWTH.put(1951,  0.32299f );
        STOCK_GROWTH.put(1952,  0.19879f );
        STOCK_GROWTH.put(1953,  0.13765f );
        STOCK_GROWTH.put(1954,  0.03299f );
        STOCK_GROWTH.put(1955,  0.44434f );
        STOCK_GROWTH.put(1956,  0.27958f );
        STOCK_GROWTH.put(1957,  0.06839f );
        STOCK_GROWTH.put(1958,  -0.05231f );
        STOCK_GROWTH.put(1959,  0.38553f );
        STOCK_GROWTH.put(1960,  0.07693f );
        STOCK_GROWTH.put(1961,  0.06295f );
        STOCK_GROWTH.put(1962,  0.18740f );
        STOCK_GROWTH.put(1963,  -0.02301f );
        STOCK_GROWTH.put(1964,  0.20777f );
        STOCK_GROWTH.put(1965,  0.15807f );
        STOCK_GROWTH.put(1966,  0.11436f );
        STOCK_GROWTH.put(1967,  -0.06047f );
        STOCK_GROWTH.put(1968,  0.15770f );
        STOCK_GROWTH.put(1969,  0.10462f );
        STOCK_GROWTH.put(1970,  -0.08019f );
        STOCK_GROWTH.put(1971,  0.06805f );
        STOCK_GROWTH.put(1972,  0.13542f );
        STOCK_GROWTH.put(1973,  0.17491f );
        STOCK_GROWTH.put(1974,  -0.15094f );
        STOCK_GROWTH.put(1975,  -0.19432f );
        STOCK_GROWTH.put(1976,  0.37671f );
        STOCK_GROWTH.put(1977,  0.11674f );
        STOCK_GROWTH.put(1978,  -0.07445f );
        STOCK_GROWTH.put(1979,  0.16148f );
        STOCK_GROWTH.put(1980,  0.16749f );
        STOCK_GROWTH.put(1981,  0.24919f );
        STOCK_GROWTH.put(1982,  -0.05942f );
        STOCK_GROWTH.put(1983,  0.27928f );
        STOCK_GROWTH.put(1984,  0.19858f );
        STOCK_GROWTH.put(1985,  0.07741f );
        STOCK_GROWTH.put(1986,  0.25293f );
        STOCK_GROWTH.put(1987,  0.30383f );
        STOCK_GROWTH.put(1988,  -0.01412f );
        STOCK_GROWTH.put(1989,  0.17820f );
        STOCK_GROWTH.put(1990,  0.22673f );
        STOCK_GROWTH.put(1991,  -0.00508f );
        STOCK_GROWTH.put(1992,  0.30806f );
        STOCK_GROWTH.put(1993,  0.07493f );
        STOCK_GROWTH.put(1994,  0.11460f );
        STOCK_GROWTH.put(1995,  0.01328f );
        STOCK_GROWTH.put(1996,  0.34487f );
        STOCK_GROWTH.put(1997,  0.26729f );
        STOCK_GROWTH.put(1998,  0.27411f );
        STOCK_GROWTH.put(1999,  0.30963f );
        STOCK_GROWTH.put(2000,  0.15301f );
        STOCK_GROWTH.put(2001,  -0.05132f );
        STOCK_GROWTH.put(2002,  -0.13222f );
        STOCK_GROWTH.put(2003,  -0.19491f );
        STOCK_GROWTH.put(2004,  0.28136f );
        STOCK_GROWTH.put(2005,  0.06198f );
        STOCK_GROWTH.put(2006,  0.10183f );
        STOCK_GROWTH.put(2007,  0.13320f );
        STOCK_GROWTH.put(2008,  -0.01129f );
        STOCK_GROWTH.put(2009,  -0.34631f );
        STOCK_GROWTH.put(2010,  0.31830f );
        STOCK_GROWTH.put(2011,  0.16215f );
        STOCK_GROWTH.put(2012,  0.03803f );
        STOCK_GROWTH.put(2013,  0.16190f );
        STOCK_GROWTH.put(2014,  0.25263f );
        STOCK_GROWTH.put(2015,  0.13434f );
        // Last key, equal to LATEST_HISTORICAL_YEAR; a lookup for any later year returns null.
        STOCK_GROWTH.put(2016,  -0.03400f );
    }

    /**
     * Puts one value per year from 1871 through 2016, 146 entries. Every value is positive, so
     * unlike STOCK_GROWTH and INFLATION this series never goes below zero.
     */
    private void populateBondGrowth() {
        // The only entry for 1871 in any table, so iterating BOND_GROWTH alongside STOCK_GROWTH
        // lines up only from 1872 onward.
        BOND_GROWTH.put(1871,  0.0532f);
        BOND_GROWTH.put(1872,  0.0536f);
        BOND_GROWTH.put(1873,  0.0558f);
        BOND_GROWTH.put(1874,  0.0547f);
        BOND_GROWTH.put(1875,  0.0507f);
        BOND_GROWTH.put(1876,  0.0459f);
        BOND_GROWTH.put(1877,  0.0445f);
        BOND_GROWTH.put(1878,  0.0434f);
        BOND_GROWTH.put(1879,  0.0422f);
        BOND_GROWTH.put(1880,  0.0402f);
        BOND_GROWTH.put(1881,  0.0370f);
        BOND_GROWTH.put(1882,  0.0362f);
        BOND_GROWTH.put(1883,  0.0363f);
        BOND_GROWTH.put(1884,  0.0362f);
        BOND_GROWTH.put(1885,  0.0352f);
        BOND_GROWTH.put(1886,  0.0337f);
        BOND_GROWTH.put(1887,  0.0352f);
        BOND_GROWTH.put(1888,  0.0367f);
        BOND_GROWTH.put(1889,  0.0345f);
        BOND_GROWTH.put(1890,  0.0342f);
        BOND_GROWTH.put(1891,  0.0362f);
        BOND_GROWTH.put(1892,  0.0360f);
        BOND_GROWTH.put(1893,  0.0375f);
        BOND_GROWTH.put(1894,  0.0370f);
        BOND_GROWTH.put(1895,  0.0346f);
        BOND_GROWTH.put(1896,  0.0360f);
        BOND_GROWTH.put(1897,  0.0340f);
        BOND_GROWTH.put(1898,  0.0335f);
        BOND_GROWTH.put(1899,  0.0310f);
        BOND_GROWTH.put(1900,  0.0315f);
        BOND_GROWTH.put(1901,  0.0310f);
        BOND_GROWTH.put(1902,  0.0318f);
        BOND_GROWTH.put(1903,  0.0330f);
        BOND_GROWTH.put(1904,  0.0340f);
        BOND_GROWTH.put(1905,  0.0348f);
        BOND_GROWTH.put(1906,  0.0343f);
        BOND_GROWTH.put(1907,  0.0367f);
        BOND_GROWTH.put(1908,  0.0387f);
        BOND_GROWTH.put(1909,  0.0376f);
        BOND_GROWTH.put(1910,  0.0391f);
        BOND_GROWTH.put(1911,  0.0398f);
        BOND_GROWTH.put(1912,  0.0401f);
        BOND_GROWTH.put(1913,  0.0445f);
        BOND_GROWTH.put(1914,  0.0416f);
        BOND_GROWTH.put(1915,  0.0424f);
        BOND_GROWTH.put(1916,  0.0405f);
        BOND_GROWTH.put(1917,  0.0423f);
        BOND_GROWTH.put(1918,  0.0457f);
        BOND_GROWTH.put(1919,  0.0450f);
        BOND_GROWTH.put(1920,  0.0497f);
        BOND_GROWTH.put(1921,  0.0509f);
        BOND_GROWTH.put(1922,  0.0430f);
        BOND_GROWTH.put(1923,  0.0436f);
        BOND_GROWTH.put(1924,  0.0406f);
        BOND_GROWTH.put(1925,  0.0386f);
        BOND_GROWTH.put(1926,  0.0368f);
        BOND_GROWTH.put(1927,  0.0334f);
        BOND_GROWTH.put(1928,  0.0333f);
        BOND_GROWTH.put(1929,  0.0360f);
        BOND_GROWTH.put(1930,  0.0329f);
        BOND_GROWTH.put(1931,  0.0334f);
        BOND_GROWTH.put(1932,  0.0368f);
        BOND_GROWTH.put(1933,  0.0331f);
        BOND_GROWTH.put(1934,  0.0312f);
        BOND_GROWTH.put(1935,  0.0279f);
        BOND_GROWTH.put(1936,  0.0265f);
        BOND_GROWTH.put(1937,  0.0268f);
        BOND_GROWTH.put(1938,  0.0256f);
        BOND_GROWTH.put(1939,  0.0236f);
        BOND_GROWTH.put(1940,  0.0221f);
        BOND_GROWTH.put(1941,  0.0195f);
        BOND_GROWTH.put(1942,  0.0246f);
        BOND_GROWTH.put(1943,  0.0247f);
        BOND_GROWTH.put(1944,  0.0248f);
        BOND_GROWTH.put(1945,  0.0237f);
        BOND_GROWTH.put(1946,  0.0219f);
        BOND_GROWTH.put(1947,  0.0225f);
        BOND_GROWTH.put(1948,  0.0244f);
        BOND_GROWTH.put(1949,  0.0231f);
        BOND_GROWTH.put(1950,  0.0232f);
        BOND_GROWTH.put(1951,  0.0257f);
        BOND_GROWTH.put(1952,  0.0268f);
        BOND_GROWTH.put(1953,  0.0283f);
        BOND_GROWTH.put(1954,  0.0248f);
        BOND_GROWTH.put(1955,  0.0261f);
        BOND_GROWTH.put(1956,  0.0290f);
        BOND_GROWTH.put(1957,  0.0346f);
        BOND_GROWTH.put(1958,  0.0309f);
        BOND_GROWTH.put(1959,  0.0402f);
        BOND_GROWTH.put(1960,  0.0472f);
        BOND_GROWTH.put(1961,  0.0384f);
        BOND_GROWTH.put(1962,  0.0408f);
        BOND_GROWTH.put(1963,  0.0383f);
        BOND_GROWTH.put(1964,  0.0417f);
        BOND_GROWTH.put(1965,  0.0419f);
        BOND_GROWTH.put(1966,  0.0461f);
        BOND_GROWTH.put(1967,  0.0458f);
        BOND_GROWTH.put(1968,  0.0553f);
        BOND_GROWTH.put(1969,  0.0604f);
        BOND_GROWTH.put(1970,  0.0779f);
        BOND_GROWTH.put(1971,  0.0624f);
        BOND_GROWTH.put(1972,  0.0595f);
        BOND_GROWTH.put(1973,  0.0646f);
        BOND_GROWTH.put(1974,  0.0699f);
        BOND_GROWTH.put(1975,  0.0750f);
        BOND_GROWTH.put(1976,  0.0774f);
        BOND_GROWTH.put(1977,  0.0721f);
        BOND_GROWTH.put(1978,  0.0796f);
        BOND_GROWTH.put(1979,  0.0910f);
        BOND_GROWTH.put(1980,  0.1080f);
        BOND_GROWTH.put(1981,  0.1257f);
        BOND_GROWTH.put(1982,  0.1459f);
        BOND_GROWTH.put(1983,  0.1046f);
        BOND_GROWTH.put(1984,  0.1167f);
        BOND_GROWTH.put(1985,  0.1138f);
        BOND_GROWTH.put(1986,  0.0919f);
        BOND_GROWTH.put(1987,  0.0708f);
        BOND_GROWTH.put(1988,  0.0867f);
        BOND_GROWTH.put(1989,  0.0909f);
        BOND_GROWTH.put(1990,  0.0821f);
        BOND_GROWTH.put(1991,  0.0809f);
        BOND_GROWTH.put(1992,  0.0703f);
        BOND_GROWTH.put(1993,  0.0660f);
        BOND_GROWTH.put(1994,  0.0575f);
        BOND_GROWTH.put(1995,  0.0778f);
        BOND_GROWTH.put(1996,  0.0565f);
        BOND_GROWTH.put(1997,  0.0658f);
        BOND_GROWTH.put(1998,  0.0554f);
        BOND_GROWTH.put(1999,  0.0472f);
        BOND_GROWTH.put(2000,  0.0666f);
        BOND_GROWTH.put(2001,  0.0516f);
        BOND_GROWTH.put(2002,  0.0504f);
        BOND_GROWTH.put(2003,  0.0405f);
        BOND_GROWTH.put(2004,  0.0415f);
        BOND_GROWTH.put(2005,  0.0422f);
        BOND_GROWTH.put(2006,  0.0442f);
        BOND_GROWTH.put(2007,  0.0476f);
        BOND_GROWTH.put(2008,  0.0374f);
        BOND_GROWTH.put(2009,  0.0252f);
        BOND_GROWTH.put(2010,  0.0373f);
        BOND_GROWTH.put(2011,  0.0339f);
        BOND_GROWTH.put(2012,  0.0197f);
        BOND_GROWTH.put(2013,  0.0191f);
        BOND_GROWTH.put(2014,  0.0286f);
        BOND_GROWTH.put(2015,  0.0188f);
        BOND_GROWTH.put(2016,  0.0209f);
    }

    /**
     * Puts one value per year from 1881 through 2017, 137 entries. Every value is positive, and
     * PE_TEN_AVERAGE is kept separately rather than derived from these entries.
     */
    private void populatePeTenAbsolute() {
        // 10-year average real earnings Price/Earnings ratio (real stock price index divided by the average of the previous 10 years of real earnings)
        PE_TEN_ABSOLUTE.put(1881,  18.215f);
        PE_TEN_ABSOLUTE.put(1882,  15.615f);
        PE_TEN_ABSOLUTE.put(1883,  15.216f);
        PE_TEN_ABSOLUTE.put(1884,  14.453f);
        PE_TEN_ABSOLUTE.put(1885,  13.275f);
        PE_TEN_ABSOLUTE.put(1886,  16.837f);
        PE_TEN_ABSOLUTE.put(1887,  17.362f);
        PE_TEN_ABSOLUTE.put(1888,  15.370f);
        PE_TEN_ABSOLUTE.put(1889,  16.081f);
        PE_TEN_ABSOLUTE.put(1890,  17.278f);
        PE_TEN_ABSOLUTE.put(1891,  15.736f);
        PE_TEN_ABSOLUTE.put(1892,  18.924f);
        PE_TEN_ABSOLUTE.put(1893,  17.705f);
        PE_TEN_ABSOLUTE.put(1894,  15.931f);
        PE_TEN_ABSOLUTE.put(1895,  16.913f);
        PE_TEN_ABSOLUTE.put(1896,  16.587f);
        PE_TEN_ABSOLUTE.put(1897,  17.269f);
        PE_TEN_ABSOLUTE.put(1898,  19.219f);
        PE_TEN_ABSOLUTE.put(1899,  22.471f);
        PE_TEN_ABSOLUTE.put(1900,  18.309f);
        PE_TEN_ABSOLUTE.put(1901,  20.523f);
        PE_TEN_ABSOLUTE.put(1902,  22.164f);
        PE_TEN_ABSOLUTE.put(1903,  19.948f);
        PE_TEN_ABSOLUTE.put(1904,  15.643f);
        PE_TEN_ABSOLUTE.put(1905,  18.121f);
        PE_TEN_ABSOLUTE.put(1906,  19.723f);
        PE_TEN_ABSOLUTE.put(1907,  16.766f);
        PE_TEN_ABSOLUTE.put(1908,  11.737f);
        PE_TEN_ABSOLUTE.put(1909,  14.743f);
        PE_TEN_ABSOLUTE.put(1910,  14.487f);
        PE_TEN_ABSOLUTE.put(1911,  13.951f);
        PE_TEN_ABSOLUTE.put(1912,  13.844f);
        PE_TEN_ABSOLUTE.put(1913,  13.182f);
        PE_TEN_ABSOLUTE.put(1914,  11.643f);
        PE_TEN_ABSOLUTE.put(1915,  10.394f);
        PE_TEN_ABSOLUTE.put(1916,  12.495f);
        PE_TEN_ABSOLUTE.put(1917,  10.722f);
        PE_TEN_ABSOLUTE.put(1918,  6.619f);
        PE_TEN_ABSOLUTE.put(1919,  6.153f);
        PE_TEN_ABSOLUTE.put(1920,  6.144f);
        PE_TEN_ABSOLUTE.put(1921,  5.288f);
        PE_TEN_ABSOLUTE.put(1922,  6.543f);
        PE_TEN_ABSOLUTE.put(1923,  8.411f);
        PE_TEN_ABSOLUTE.put(1924,  8.187f);
        PE_TEN_ABSOLUTE.put(1925,  9.773f);
        PE_TEN_ABSOLUTE.put(1926,  11.567f);
        PE_TEN_ABSOLUTE.put(1927,  13.896f);
        PE_TEN_ABSOLUTE.put(1928,  19.346f);
        PE_TEN_ABSOLUTE.put(1929,  26.701f);
        PE_TEN_ABSOLUTE.put(1930,  21.502f);
        PE_TEN_ABSOLUTE.put(1931,  16.494f);
        PE_TEN_ABSOLUTE.put(1932,  9.143f);
        PE_TEN_ABSOLUTE.put(1933,  8.786f);
        PE_TEN_ABSOLUTE.put(1934,  13.259f);
        PE_TEN_ABSOLUTE.put(1935,  11.649f);
        PE_TEN_ABSOLUTE.put(1936,  17.501f);
        PE_TEN_ABSOLUTE.put(1937,  21.839f);
        PE_TEN_ABSOLUTE.put(1938,  13.577f);
        PE_TEN_ABSOLUTE.put(1939,  16.185f);
        PE_TEN_ABSOLUTE.put(1940,  16.943f);
        PE_TEN_ABSOLUTE.put(1941,  13.967f);
        PE_TEN_ABSOLUTE.put(1942,  10.032f);
        PE_TEN_ABSOLUTE.put(1943,  10.016f);
        PE_TEN_ABSOLUTE.put(1944,  11.041f);
        PE_TEN_ABSOLUTE.put(1945,  11.972f);
        PE_TEN_ABSOLUTE.put(1946,  15.699f);
        PE_TEN_ABSOLUTE.put(1947,  11.642f);
        PE_TEN_ABSOLUTE.put(1948,  10.499f);
        PE_TEN_ABSOLUTE.put(1949,  9.911f);
        PE_TEN_ABSOLUTE.put(1950,  10.568f);
        PE_TEN_ABSOLUTE.put(1951,  11.646f);
        PE_TEN_ABSOLUTE.put(1952,  12.416f);
        PE_TEN_ABSOLUTE.put(1953,  12.874f);
        PE_TEN_ABSOLUTE.put(1954,  11.775f);
        PE_TEN_ABSOLUTE.put(1955,  15.589f);
        PE_TEN_ABSOLUTE.put(1956,  17.570f);
        PE_TEN_ABSOLUTE.put(1957,  16.267f);
        PE_TEN_ABSOLUTE.put(1958,  13.541f);
        PE_TEN_ABSOLUTE.put(1959,  17.992f);
        PE_TEN_ABSOLUTE.put(1960,  18.288f);
        PE_TEN_ABSOLUTE.put(1961,  18.540f);
        PE_TEN_ABSOLUTE.put(1962,  21.023f);
        PE_TEN_ABSOLUTE.put(1963,  19.012f);
        PE_TEN_ABSOLUTE.put(1964,  21.284f);
        PE_TEN_ABSOLUTE.put(1965,  22.916f);
        PE_TEN_ABSOLUTE.put(1966,  23.807f);
        PE_TEN_ABSOLUTE.put(1967,  20.088f);
        PE_TEN_ABSOLUTE.put(1968,  21.174f);
        PE_TEN_ABSOLUTE.put(1969,  20.794f);
        PE_TEN_ABSOLUTE.put(1970,  16.877f);
        PE_TEN_ABSOLUTE.put(1971,  16.372f);
        PE_TEN_ABSOLUTE.put(1972,  17.131f);
        PE_TEN_ABSOLUTE.put(1973,  18.568f);
        PE_TEN_ABSOLUTE.put(1974,  13.374f);
        PE_TEN_ABSOLUTE.put(1975,  8.888f);
        PE_TEN_ABSOLUTE.put(1976,  11.262f);
        PE_TEN_ABSOLUTE.put(1977,  11.466f);
        PE_TEN_ABSOLUTE.put(1978,  9.224f);
        PE_TEN_ABSOLUTE.put(1979,  9.215f);
        PE_TEN_ABSOLUTE.put(1980,  8.784f);
        PE_TEN_ABSOLUTE.put(1981,  9.186f);
        PE_TEN_ABSOLUTE.put(1982,  7.368f);
        PE_TEN_ABSOLUTE.put(1983,  8.852f);
        PE_TEN_ABSOLUTE.put(1984,  10.023f);
        PE_TEN_ABSOLUTE.put(1985,  10.064f);
        PE_TEN_ABSOLUTE.put(1986,  11.825f);
        PE_TEN_ABSOLUTE.put(1987,  15.178f);
        PE_TEN_ABSOLUTE.put(1988,  14.020f);
        PE_TEN_ABSOLUTE.put(1989,  15.110f);
        PE_TEN_ABSOLUTE.put(1990,  17.235f);
        PE_TEN_ABSOLUTE.put(1991,  15.739f);
        PE_TEN_ABSOLUTE.put(1992,  20.231f);
        PE_TEN_ABSOLUTE.put(1993,  20.431f);
        PE_TEN_ABSOLUTE.put(1994,  21.484f);
        PE_TEN_ABSOLUTE.put(1995,  19.948f);
        PE_TEN_ABSOLUTE.put(1996,  24.288f);
        PE_TEN_ABSOLUTE.put(1997,  27.494f);
        PE_TEN_ABSOLUTE.put(1998,  32.290f);
        PE_TEN_ABSOLUTE.put(1999,  40.437f);
        PE_TEN_ABSOLUTE.put(2000,  42.537f);
        PE_TEN_ABSOLUTE.put(2001,  36.109f);
        PE_TEN_ABSOLUTE.put(2002,  30.139f);
        PE_TEN_ABSOLUTE.put(2003,  22.887f);
        PE_TEN_ABSOLUTE.put(2004,  26.967f);
        PE_TEN_ABSOLUTE.put(2005,  26.128f);
        PE_TEN_ABSOLUTE.put(2006,  25.755f);
        PE_TEN_ABSOLUTE.put(2007,  26.420f);
        PE_TEN_ABSOLUTE.put(2008,  23.910f);
        PE_TEN_ABSOLUTE.put(2009,  15.942f);
        PE_TEN_ABSOLUTE.put(2010,  20.565f);
        PE_TEN_ABSOLUTE.put(2011,  22.512f);
        PE_TEN_ABSOLUTE.put(2012,  20.266f);
        PE_TEN_ABSOLUTE.put(2013,  21.593f);
        PE_TEN_ABSOLUTE.put(2014,  25.160f);
        PE_TEN_ABSOLUTE.put(2015,  25.490f);
        PE_TEN_ABSOLUTE.put(2016,  26.590f);
        // Last key, one year past LATEST_HISTORICAL_YEAR, like the final COLA_GROWTH entry.
        PE_TEN_ABSOLUTE.put(2017,  28.460f);
    }


    /**
     * Puts one value per year from 1872 through 2016, 145 entries, ending at
     * LATEST_HISTORICAL_YEAR. Zero values such as 1887 and 1906 are real entries, not gaps.
     */
    private void populateInflation() {
        // Same first key and value as COLA_GROWTH, which shares this year's value.
        INFLATION.put(1872,	0.0153f);
        INFLATION.put(1873,	0.0226f);
        INFLATION.put(1874,	-0.0441f);
        INFLATION.put(1875,	-0.0692f);
        INFLATION.put(1876,	-0.0579f);
        INFLATION.put(1877,	0.0088f);
        INFLATION.put(1878,	-0.1565f);
        INFLATION.put(1879,	-0.1031f);
        INFLATION.put(1880,	0.2069f);
        INFLATION.put(1881,	-0.0571f);
        INFLATION.put(1882,	0.0808f);
        INFLATION.put(1883,	-0.0187f);
        INFLATION.put(1884,	-0.0762f);
        INFLATION.put(1885,	-0.1031f);
        INFLATION.put(1886,	-0.0345f);
        INFLATION.put(1887,	0.0f);
        INFLATION.put(1888,	0.0476f);
        INFLATION.put(1889,	-0.0455f);
        INFLATION.put(1890,	-0.0476f);
        INFLATION.put(1891,	0.0250f);
        INFLATION.put(1892,	-0.0610f);
        INFLATION.put(1893,	0.0779f);
        INFLATION.put(1894,	-0.1325f);
        INFLATION.put(1895,	-0.0417f);
        INFLATION.put(1896,	0.0145f);
        INFLATION.put(1897,	-0.0286f);
        INFLATION.put(1898,	0.0294f);
        INFLATION.put(1899,	0.0143f);
        INFLATION.put(1900,	0.1690f);
        INFLATION.put(1901,	-0.0241f);
        INFLATION.put(1902,	0.0247f);
        INFLATION.put(1903,	0.0964f);
        INFLATION.put(1904,	-0.0440f);
        INFLATION.put(1905,	0.0230f);
        INFLATION.put(1906,	0.0f);
        INFLATION.put(1907,	0.0449f);
        INFLATION.put(1908,	-0.0215f);
        INFLATION.put(1909,	0.0330f);
        INFLATION.put(1910,	0.1064f);
        INFLATION.put(1911,	-0.0673f);
        INFLATION.put(1912,	-0.0103f);
        INFLATION.put(1913,	0.0729f);
        INFLATION.put(1914,	0.0204f);
        INFLATION.put(1915,	0.0100f);
        INFLATION.put(1916,	0.0297f);
        INFLATION.put(1917,	0.1250f);
        INFLATION.put(1918,	0.1966f);
        INFLATION.put(1919,	0.1786f);
        INFLATION.put(1920,	0.1697f);
        INFLATION.put(1921,	-0.0155f);
        INFLATION.put(1922,	-0.1105f);
        INFLATION.put(1923,	-0.0059f);
        INFLATION.put(1924,	0.0298f);
        INFLATION.put(1925,	0.0f);
        INFLATION.put(1926,	0.0347f);
        INFLATION.put(1927,	-0.0223f);
        INFLATION.put(1928,	-0.0114f);
        INFLATION.put(1929,	-0.0116f);
        INFLATION.put(1930,	0.0f);
        INFLATION.put(1931,	-0.0702f);
        INFLATION.put(1932,	-0.1006f);
        INFLATION.put(1933,	-0.0979f);
        INFLATION.put(1934,	0.0233f);
        INFLATION.put(1935,	0.0303f);
        INFLATION.put(1936,	0.0147f);
        INFLATION.put(1937,	0.0217f);
        INFLATION.put(1938,	0.0071f);
        INFLATION.put(1939,	-0.0141f);
        INFLATION.put(1940,	-0.0071f);
        INFLATION.put(1941,	0.0144f);
        INFLATION.put(1942,	0.1135f);
        INFLATION.put(1943,	0.0764f);
        INFLATION.put(1944,	0.0296f);
        INFLATION.put(1945,	0.0230f);
        INFLATION.put(1946,	0.0225f);
        INFLATION.put(1947,	0.1813f);
        INFLATION.put(1948,	0.1023f);
        INFLATION.put(1949,	0.0127f);
        INFLATION.put(1950,	-0.0208f);
        INFLATION.put(1951,	0.0809f);
        INFLATION.put(1952,	0.0433f);
        INFLATION.put(1953,	0.0038f);
        INFLATION.put(1954,	0.0113f);
        INFLATION.put(1955,	-0.0074f);
        INFLATION.put(1956,	0.0037f);
        INFLATION.put(1957,	0.0299f);
        INFLATION.put(1958,	0.0362f);
        INFLATION.put(1959,	0.0140f);
        INFLATION.put(1960,	0.0103f);
        INFLATION.put(1961,	0.0171f);
        INFLATION.put(1962,	0.0067f);
        INFLATION.put(1963,	0.0133f);
        INFLATION.put(1964,	0.0164f);
        INFLATION.put(1965,	0.0097f);
        INFLATION.put(1966,	0.0192f);
        INFLATION.put(1967,	0.0346f);
        INFLATION.put(1968,	0.0365f);
        INFLATION.put(1969,	0.0440f);
        INFLATION.put(1970,	0.0618f);
        INFLATION.put(1971,	0.0529f);
        INFLATION.put(1972,	0.0327f);
        INFLATION.put(1973,	0.0365f);
        INFLATION.put(1974,	0.0939f);
        INFLATION.put(1975,	0.1180f);
        INFLATION.put(1976,	0.0672f);
        INFLATION.put(1977,	0.0522f);
        INFLATION.put(1978,	0.0684f);
        INFLATION.put(1979,	0.0928f);
        INFLATION.put(1980,	0.1391f);
        INFLATION.put(1981,	0.1183f);
        INFLATION.put(1982,	0.0839f);
        INFLATION.put(1983,	0.0371f);
        INFLATION.put(1984,	0.0419f);
        INFLATION.put(1985,	0.0353f);
        INFLATION.put(1986,	0.0389f);
        INFLATION.put(1987,	0.0146f);
        INFLATION.put(1988,	0.0405f);
        INFLATION.put(1989,	0.0467f);
        INFLATION.put(1990,	0.0520f);
        INFLATION.put(1991,	0.0565f);
        INFLATION.put(1992,	0.0260f);
        INFLATION.put(1993,	0.0326f);
        INFLATION.put(1994,	0.0252f);
        INFLATION.put(1995,	0.0280f);
        INFLATION.put(1996,	0.0273f);
        INFLATION.put(1997,	0.0304f);
        INFLATION.put(1998,	0.0157f);
        INFLATION.put(1999,	0.0167f);
        INFLATION.put(2000,	0.0274f);
        INFLATION.put(2001,	0.0373f);
        INFLATION.put(2002,	0.0114f);
        INFLATION.put(2003,	0.0260f);
        INFLATION.put(2004,	0.0193f);
        INFLATION.put(2005,	0.0297f);
        INFLATION.put(2006,	0.0399f);
        INFLATION.put(2007,	0.0208f);
        INFLATION.put(2008,	0.0433f);
        INFLATION.put(2009,	-0.0002f);
        INFLATION.put(2010,	0.0263f);
        INFLATION.put(2011,	0.0163f);
        INFLATION.put(2012,	0.0293f);
        INFLATION.put(2013,	0.0159f);
        INFLATION.put(2014,	0.0158f);
        // Small negative value; COLA_GROWTH holds 0 for the same year.
        INFLATION.put(2015, -0.0009f);
        INFLATION.put(2016, 0.0128f);
    }
}
