/*
 * Results screen for a model run. It reads the run parameters from its launch intent and starts
 * the run through a PresenterImpl. Results then come back through the view methods: addItem
 * appends a row to the RecyclerView, updateFirstYear fills the header fields, and navigateToHome
 * stores the results CSV. setViewStatus turns the stop and email buttons on or off. emailResults
 * zips that CSV and offers it to an email app.
 */
package tp.sengsational.com.threepeat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ResultsActivity extends AppCompatActivity implements DataView {
    private static final String TAG = ResultsActivity.class.getSimpleName();
    /**
     * Status codes understood by setViewStatus; any other value changes nothing.
     */
    public static final int NO_DATA_PRESENT = 1;
    public static final int DATA_PRESENT = 2;
    public static final int RUNNING_PROCESS = 3;
    /**
     * Set only by navigateToHome, so it stays null until a run reports its results.
     */
    private String mResultsCsv;
    private Presenter presenter;
    /**
     * Request code for the email chooser; onActivityResult only logs the result.
     */
    private static final int EMAIL_COMPLETE = 1959;
    private ArrayList<BasicNameValuePair> mValuesList = new ArrayList<BasicNameValuePair>();
    /**
     * Stays 0 if the intent extras cannot be read.
     */
    private int mStartingYear = 0;
    /**
     * The same list object is given to the adapter, so rows appended here are what the adapter
     * shows.
     */
    private ArrayList<OrpResults> mResultsList = new ArrayList<OrpResults>();
    private ResultsAdapter mResultsAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        // Setup runs on a fresh start and after a restore alike. A restored screen runs the
        // simulation again, because the run of the screen it replaces was cancelled at onDestroy.
        try {
            // The extra looks like "a=1,b=2" and becomes the pairs (a,1) and (b,2); the -1 limit
            // keeps empty values, so "c=" gives ("c","").
            String nvpString = (String) getIntent().getExtras().get("nvpString");
            String parameterNvpArray[] = nvpString.split(",");
            for (String nvp : parameterNvpArray) {
                String nameValueArray[] = nvp.split("=", -1);
                // A piece without "=" has no second part and throws; the catch below then stops
                // parsing, and only the pairs already added are kept.
                mValuesList.add(new BasicNameValuePair(nameValueArray[0], nameValueArray[1]));
            }
            mStartingYear = (Integer) getIntent().getExtras().get("orpStartingYear");
        } catch (Exception e) {
            // Setup goes on with whatever parameters were parsed.
            Log.e(TAG, "Failed to get parameters. " + e.getMessage());
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView1);
        mResultsAdapter = new ResultsAdapter(this, mResultsList);
        mRecyclerView.setAdapter(mResultsAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        presenter = new PresenterImpl(this);
        // With testRun fixed at false, the web interactor is always chosen here.
        boolean testRun = false;
        if (!testRun) {
            presenter.getModelResults(mValuesList, mStartingYear, false);
        } else {
            presenter.getModelResults(mValuesList, mStartingYear, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the run, which would otherwise go on updating this destroyed screen.
        presenter.onDestroy();
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult fired <<<<<<<<<< resultCode:" + resultCode);
	}

    @Override
    public void getModelResults() {
        Log.v(TAG, ">>>>>>>>>>> getModelResults <<<<<<<<<<<<<<<<<<                Interaction with web site starting");
        // Starts a new web run with the same parameters and starting year.
        presenter.getModelResults(mValuesList, mStartingYear, false);
    }

    @Override
    public void setViewStatus(int status) {
        // The buttons are looked up on every call rather than cached.
        View emailFab = findViewById(R.id.email_results_fab);
        View stopFab = findViewById(R.id.stop_request_fab);
        switch(status) {
            case NO_DATA_PRESENT:
                stopFab.setVisibility(View.GONE);
                emailFab.setEnabled(false);
                break;
            case DATA_PRESENT:
                emailFab.setEnabled(true);
                stopFab.setVisibility(View.GONE);
                break;
            // The email button is left enabled during a run, when mResultsCsv may still be null;
            // emailResults handles that case.
            case RUNNING_PROCESS:
                emailFab.setEnabled(true);
                stopFab.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        Log.v(TAG, "showMessage(" + message + ")");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void navigateToHome(String resultsCsv, String resultingPlanGrade) {
        // The CSV is stored even when it is too short for the dialog, or null.
        mResultsCsv = resultsCsv;
        // The dialog appears only for results of at least 400 characters.
        if(resultsCsv != null && resultsCsv.length() >= 400) {
            try {
                new AlertDialog.Builder(this)
                        .setTitle("Plan Results")
                        .setMessage(resultingPlanGrade)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            } catch (Throwable t) {
                Log.e(TAG, "Failed to display alert. " + t.getMessage());
            }

        }
    }

    @Override
    public void addItem(OrpResults orpResults) {
        Log.v(TAG, "addItem() ");
        mResultsList.add(orpResults);
        // The new row is at the last index, e.g. index 2 for the third item; the adapter is told
        // about that one insert and the list scrolls to it.
        mResultsAdapter.notifyItemInserted(mResultsList.size() - 1);
        mRecyclerView.scrollToPosition(mResultsList.size() - 1);
    }

    @Override
    public void updateFirstYear(OrpResults firstYearResults) {
        Log.v(TAG, "updateFirstYear() ");
        TextView t = (TextView) findViewById(R.id.fy_model_year);
        // Adding to "" turns the year into text for setText.
        t.setText("" + firstYearResults.mOriginalHistoryYear);
        t = (TextView) findViewById(R.id.fy_spend_amount);
        double d = firstYearResults.getPlanSpendDollarsWithLimit();
        // Uses the adapter's shared DFK formatter, so the header matches the rows.
        String s = ResultsAdapter.DFK.format(d);
        t.setText(s);

    }

    /**
     * Asks before stopping; yes calls presenter.stopSimulation, and no does nothing.
     */
    public void stopSimulationAlert(View view) {

        new AlertDialog.Builder(this)
                .setTitle("Stop Now?")
                .setMessage("Would you like to stop the calculations now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        presenter.stopSimulation();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Asks before sending; only yes goes on to emailResults.
     */
    public void emailResultsAlert(View view) {
        new AlertDialog.Builder(this)
                .setTitle("Email Results")
                .setMessage("Would you like to email the results now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        emailResults();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void emailResults() {
        try {
            File mTempFile, mTempZip;
            // getExternalCacheDir returns null when external storage is not available, and
            // createTempFile then uses the default temporary directory.
            File tempDir = getApplicationContext().getExternalCacheDir();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-mmss");
            Date now = new Date();
            // One timestamp names both files and the email subject.
            String timeStamp = formatter.format(now);
            // createTempFile puts random characters between the prefix and the suffix, so repeated
            // sends get distinct files.
            mTempFile = File.createTempFile("WithdrawalSim-" + timeStamp, ".csv", tempDir);
            // If navigateToHome has not run yet, mResultsCsv is null, so this throws, the writer is
            // closed, and the outer catch shows a toast.
            try (FileWriter out = new FileWriter(mTempFile)) {
                out.write(mResultsCsv);
            }
            // first run parameters are the text between the first pair of brackets
            String firstRunParameters = "";
            try {
                // The first "[...]" pair gives the parameters, e.g. "x[a=1,b=2]y" gives "a=1,b=2";
                // if no "]" follows, the string stays empty.
                int bracketLoc = mResultsCsv.indexOf("[");
                int endBracketLoc = mResultsCsv.indexOf("]", bracketLoc);
                if (endBracketLoc > bracketLoc) {
                    firstRunParameters = mResultsCsv.substring(bracketLoc + 1, endBracketLoc);
                }
            } catch (Throwable t) {
                // ignore failure to parse
            }

            Log.v(TAG, mResultsCsv);

            int BUFFER_SIZE = 1024;
            int count;
            byte data[] = new byte[BUFFER_SIZE];
            // The zip entry gets this plain name, without the random part of the temporary CSV's
            // name.
            String tempZipName = "WithdrawalSim-" + timeStamp + ".csv";
            mTempZip = File.createTempFile(tempZipName, ".zip", tempDir);
            ZipOutputStream outz = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(mTempZip)));
            FileInputStream fi = new FileInputStream(mTempFile);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
            try {
                ZipEntry entry = new ZipEntry(tempZipName);
                outz.putNextEntry(entry);
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    // Copies the CSV into the entry 1 KB at a time until read returns -1.
                    outz.write(data, 0, count);
                }
            }
            finally {
                // Closing the zip stream finishes the entry and the archive, and this has to
                // happen before the file is attached.
                outz.close();
                origin.close();
            }

            Uri contentUri = Uri.fromFile(mTempZip);

            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            mailIntent.setType("message/rfc822");

            // Fixed recipient, subject with the timestamp, and a body that includes the first-year
            // parameters, which may be empty.
            mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"simresults@mail.example"});
            mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "i-orp simulation results " + timeStamp);
            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "The attachment contains results from an i-orp multi-year simulation.\n\nFirst year run parameters:\n" + firstRunParameters + "\n");

            mailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            try {
                // The chooser's result comes back to onActivityResult under EMAIL_COMPLETE.
                startActivityForResult(Intent.createChooser(mailIntent, "Send email.."), EMAIL_COMPLETE);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "NO EMAIL SERVICE AVAILABLE", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable t) {
            Log.v("sengsational", "Failed to manage results csv file send. " + t.getMessage());
            // Any failure in building or sending is shown to the user as the exception's text.
            Toast.makeText(getApplicationContext(), t.toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
