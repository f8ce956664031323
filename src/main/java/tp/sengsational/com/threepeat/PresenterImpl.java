/*
 * Connects the results view to an interactor. Each getModelResults call builds a fresh interactor,
 * hands it the one listener made around the view, and sets the view's status. stopSimulation and
 * isRunning treat the current interactor as an AsyncTask. Once onDestroy clears the view,
 * onSuccess does nothing.
 */
package tp.sengsational.com.threepeat;

import android.os.AsyncTask;
import android.util.Log;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;

// Implementation for UI/WEB/SIMULATION interface

public class PresenterImpl implements Presenter {
    private static final String TAG = PresenterImpl.class.getSimpleName();
    private DataView dataView;
    private Interactor mInteractor;
    private WebResultListener webResultListener;

    public PresenterImpl(DataView dataView) {
        this.dataView = dataView;
        // Built once around the view and reused by every run, so all results reach the same view.
        webResultListener = new WebResultListenerImpl(dataView);
    }

    @Override
    public void getModelResults(ArrayList<BasicNameValuePair> parameters, int startingYear, boolean testSimulationRun) {

        boolean isValid = true;  // TODO add input tests...
        
        if(isValid) {
            if (!testSimulationRun) {
                // A new interactor for each call, because an AsyncTask instance can be executed
                // only once.
                mInteractor = new InteractorImpl();
            } else {
                mInteractor = new InteractorTestImpl();
            }
            mInteractor.getModelResultsFromWeb(parameters, startingYear, webResultListener);
            // The status is set only after the run has been started.
            if (dataView != null)
                dataView.setViewStatus(ResultsActivity.RUNNING_PROCESS);
            else
                Log.v(TAG, "The dataView was null");
        } else {
            if(dataView != null) {
                dataView.setViewStatus(ResultsActivity.NO_DATA_PRESENT);
            } else Log.v(TAG, "The dataView was null");
        }
    }

    /**
     * Needs getModelResults to have run first, since mInteractor is null until then; cancel(true)
     * may also interrupt the worker thread.
     */
    @Override
    public void stopSimulation() {
        ((AsyncTask) mInteractor).cancel(true);
    }



    /**
     * PENDING counts too, so a task that has been started but has not yet begun its background
     * work reports as running.
     */
    @Override
    public boolean isRunning() {
        return ((AsyncTask) mInteractor).getStatus() == AsyncTask.Status.RUNNING ||
                ((AsyncTask) mInteractor).getStatus() == AsyncTask.Status.PENDING;
    }

    @Override
    public void onDestroy() {
        // With the view cleared, onSuccess does nothing instead of touching a destroyed activity,
        // and the run, whose listener holds that activity, is cancelled.
        dataView = null;
        stopSimulation();
    }

    @Override
    public void onSuccess() {
        if(dataView != null) {
            Log.v("sengsational", "TLPI.onSuccess()");
            dataView.setViewStatus(ResultsActivity.DATA_PRESENT);
            // Both strings are placeholders; the first is well under 400 characters, so
            // navigateToHome stores it but shows no dialog.
            dataView.navigateToHome("PresenterImpl.onSuccess() had nothing to say.", "There is no plan information.");
        }
    }
}
