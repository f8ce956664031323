package tp.sengsational.com.threepeat;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

// Interface for WEB/SIMULATION part of the model results query
interface Interactor {
    /**
     * Results arrive through webResultListener rather than as a return value, so callers must not
     * expect data when this call returns.
     */
    public void getModelResultsFromWeb(ArrayList<BasicNameValuePair> parameters, int modelHistoryStartingYear, WebResultListener webResultListener);
}
