/*
 * Checks that getFormParams builds the plan request from the form alone, in form order, letting
 * run inputs replace same-named defaults and appending the rest.
 */
package tp.sengsational.com.threepeat;

import static org.junit.Assert.assertEquals;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class LoadDataHelperTest {
    @Test
    public void formParamsKeepFormOrderTakeInputsInPlaceAndAddTheRest() {
        // The input before the FORM tag lies outside the form and is dropped, the unnamed submit
        // input is skipped, and termr has no value so it gets an empty one.
        String page = "<input name=\"outside\" value=\"x\"><FORM METHOD=\"POST\">\n<INPUT TYPE=hidden NAME=first VALUE='1'>\n"
                + "<input name=\"currage\" value=\"65\"><input type=\"text\" name=\"termr\"><input type=\"submit\" value=\"Plan\"></form>";
        ArrayList<BasicNameValuePair> inputs = new ArrayList<>(Arrays.asList(
                new BasicNameValuePair("currage", "60"), new BasicNameValuePair("inflatn", "2.5")));
        assertEquals("[first=1, currage=60, termr=, inflatn=2.5]", LoadDataHelper.getInstance().getFormParams(page, inputs).toString());
    }
}
