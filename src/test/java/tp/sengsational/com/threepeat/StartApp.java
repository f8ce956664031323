/*
 * Drives the app in Robolectric and prints what a user would see: startup dialogs, toasts, and,
 * when fields are given, the results screen's first year and rows. Field values are typed into
 * MainActivity's f_ views before run_simulation is clicked. The intent that click starts is handed
 * to ResultsRun. Whichever screen was reached last is drawn into a bitmap and written as a PNG.
 * The two fields record what has already been printed, so repeated print calls report only new
 * toasts and dialogs.
 */
package tp.sengsational.com.threepeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a user would: mvn -q test -Dtest=StartApp
 * [-Dfields=currage=65,for_termr=30,taxdef=1000,for_startingyear=2000,...] [-Diorp.site=http://localhost:PORT]
 * Field names are those of MainActivity.getAllFields. The last screen is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Toasts already reported, compared against Robolectric's running count.
     */
    private int toastsShown;
    /**
     * Last dialog printed, so a second printDialog call skips it.
     */
    private Dialog dialogShown;

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.setupActivity(MainActivity.class);
        printDialog();
        String fields = System.getProperty("fields", "");
        if (!fields.isEmpty()) {
            for (String pair : fields.split(",")) {
                // The limit of 2 keeps any later '=' in the value, but every pair must contain '='
                // or nameValue[1] fails.
                String[] nameValue = pair.split("=", 2);
                // Each name must match a view id with the f_ prefix, for example currage to
                // f_currage.
                int id = screen.getResources().getIdentifier("f_" + nameValue[0].trim(), "id", screen.getPackageName());
                ((EditText) screen.findViewById(id)).setText(nameValue[1]);
            }
            screen.findViewById(R.id.run_simulation).performClick();
            printToasts();
            // Null when the click started no activity, and then the main screen is the one saved.
            Intent results = shadowOf(screen).getNextStartedActivity();
            if (results != null) {
                ResultsActivity resultsScreen = ResultsRun.run(results, activity -> printToasts());
                System.out.println("First year: " + ((TextView) resultsScreen.findViewById(R.id.fy_model_year)).getText()
                        + " spending " + ((TextView) resultsScreen.findViewById(R.id.fy_spend_amount)).getText());
                for (String row : ResultsRun.rows(resultsScreen)) System.out.println(row);
                printDialog();
                // Switches the screenshot target to the results screen.
                screen = resultsScreen;
            }
        }
        View root = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size, and NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Opening the stream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    private void printToasts() {
        // Only the newest toast's text is printed, even if several appeared since the last call.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            // Expects the appcompat AlertDialog layout, whose title and message views these ids
            // name.
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("Dialog: " + title.getText() + "\n" + message.getText());
        }
    }
}
