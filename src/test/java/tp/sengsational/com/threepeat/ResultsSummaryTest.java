/*
 * Checks ResultsSummary.getSpendCutFactor after a 60% equity split in all three accounts. The
 * expected result is -1 for 1982, for only 5 years, and with no equities. With 11 years the test
 * expects a scaled fraction, and with 40 years it expects the 0.5 ceiling.
 */
package tp.sengsational.com.threepeat;

import static org.junit.Assert.assertEquals;

import cz.msebera.android.httpclient.NameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultsSummaryTest {
    @Test
    public void spendCutNeedsHighPe10AndYearsLeftAndIsKeptBetweenThreeAndFiftyPercent() {
        ResultsSummary summary = new ResultsSummary(2000);
        summary.setEquitySplit(60, 60, 60);
        summary.recordRunParameters(65, new ArrayList<NameValuePair>(), 2000, 1000, 0, 0, 0);
        assertEquals(-1f, summary.getSpendCutFactor(1982, 30, 65), 0);
        assertEquals(-1f, summary.getSpendCutFactor(2000, 5, 65), 0);
        // PE10 42.537 in 2000, 6 years past the first five: 1.015^6 * 0.26127 * 0.15 * 6 * 0.6 equities
        assertEquals(0.15427f, summary.getSpendCutFactor(2000, 11, 65), 1e-4);
        // The formula would give 1.015^35 * 0.26127 * 0.15 * 35 * 0.6 ≈ 1.39 here, so the expected
        // value is the 0.5 cap.
        assertEquals(0.5f, summary.getSpendCutFactor(2000, 40, 65), 0);
        summary.setEquitySplit(0, 0, 0);
        assertEquals(-1f, summary.getSpendCutFactor(2000, 11, 65), 0);
    }
}
