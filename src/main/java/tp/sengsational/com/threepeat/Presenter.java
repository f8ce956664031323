/*
 * Contract the results screen uses to start a model run, either local test or web, to stop or
 * check it, and to detach on destroy.
 */
package tp.sengsational.com.threepeat;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

// Interface between UI and Web/Simulation
interface Presenter {
    public void getModelResults(ArrayList<BasicNameValuePair> parameters, int startingYear, boolean testSimulationRun);
    void onDestroy();

    void onSuccess();
    void stopSimulation();

    boolean isRunning();
}
