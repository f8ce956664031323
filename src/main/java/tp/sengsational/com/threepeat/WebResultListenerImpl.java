/*
 * Passes plan-run callbacks to a DataView, posting each to the UI thread of the activity that the
 * view must also be. Success and completion mark data as present; errors mark no data and show the
 * message. The class also serves as a loader callback that queries the device owner's profile for
 * email rows, though it discards the loaded cursor.
 */
package tp.sengsational.com.threepeat;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class WebResultListenerImpl implements WebResultListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = WebResultListenerImpl.class.getSimpleName();
    /**
     * Receives every callback; the activity below is the same object when the view is an
     * AppCompatActivity.
     */
    private final DataView aView;
    private AppCompatActivity aActivity;

    public WebResultListenerImpl(DataView aView) {
        this.aView = aView;
        // Otherwise aActivity stays null and the checked callbacks do nothing.
        if (aView instanceof AppCompatActivity)
            this.aActivity = (AppCompatActivity) aView;
    }

    /**
     * Shows a fixed message and sets the view status to DATA_PRESENT, both on the UI thread.
     */
    @Override
    public void onIorpSuccess() {
        if (aActivity != null && aView != null) {
            aActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aView.showMessage("You've got your result!");
                    aView.setViewStatus(ResultsActivity.DATA_PRESENT);
                 }
            });

        }

    }

    @Override
    public void onUpdate(final OrpResults orpResults) {
        Log.v(TAG, "onUpdate fired <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        aActivity.runOnUiThread(new Runnable() {
           @Override
           public void run() {
               aView.addItem(orpResults);
            }
        });
    }

    @Override
    public void onFirstYearResults(final OrpResults orpResults) {
        Log.v(TAG, "onFirstYearResults fired <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        aActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                   aView.updateFirstYear(orpResults);
            }
        });
    }

    @Override
    public void onFinished(final String resultsCsv, final String resultingPlanGrade) {
         if (aActivity != null && aView != null) {
            aActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "WebResultListener.onFinished.");
                    aView.setViewStatus(ResultsActivity.DATA_PRESENT);
                    aView.navigateToHome(resultsCsv, resultingPlanGrade);
                }
            });
        }
   }

    /**
     * Sets NO_DATA_PRESENT before showing the message; skipped when the view is not an activity.
     */
    private void handleError(final String errorMessage) {
        if (aActivity != null && aView != null) {
            aActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aView.setViewStatus(ResultsActivity.NO_DATA_PRESENT);
                    aView.showMessage(errorMessage);
                }
            });
        }
    }

    @Override
    public void onError(final String message) {
        handleError(message);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        String[] projection = null;

        // Sort order of "is_primary DESC"
        String mSortOrder = ContactsContract.Data.IS_PRIMARY + " DESC";

        // Defines a string that specifies a "where" clause for the query.
        String mWhereClause = ContactsContract.Contacts.Data.MIMETYPE + " = ?";

        // Selection argument: the email item mime type.
        String[] mWhereArgs = {ContactsContract.Contacts.Data.MIMETYPE};
        // Replaces the initializer's value, so the email content item type is the value bound to
        // the ? placeholder.
        mWhereArgs[0] = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

        // Loads the email rows of the device owner's profile
        return new CursorLoader(
                    ThreePeatApplication.getContext(),
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    projection,
                    mWhereClause,
                    mWhereArgs,
                    mSortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }
}
