/*
 * Starts the app against the local update server with the newer SQL and prints the page title, the
 * titles of the visible buttons among the first three, and any dialog message, such as the offer
 * of new diagnoses.
 */
package jp.elletor.brainmaker001;

import android.view.View;
import android.widget.Button;

import org.junit.Test;

/** Starts the app with the update server stand-in and prints what its first screen shows. */
public class Launcher extends AppTestBase {
    @Test
    public void showFirstScreen() throws Exception {
        startServer("src/main/sql/database.sql", "stubs/updateserver/newer.sql");
        start();
        System.out.println(text(R.id.textselect01));
        for (int id : new int[] {R.id.start01, R.id.start02, R.id.start03}) {
            Button button = view(id);
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("[" + button.getText() + "]");
            }
        }
        if (dialogMessage() != null) {
            System.out.println(dialogMessage());
        }
    }
}
