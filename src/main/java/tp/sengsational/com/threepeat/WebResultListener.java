/*
 * Callbacks that a plan run uses to report success, each new row, the first year, completion and
 * errors.
 */
package tp.sengsational.com.threepeat;

interface WebResultListener {
    void onIorpSuccess();
    void onUpdate(final OrpResults orpResults);
    void onFirstYearResults(final OrpResults orpResults);
    void onFinished(final String serverData, final String gradeText);
    void onError(final String message);
}
