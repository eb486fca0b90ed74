/*
 * Runs the start-up update check against a local HTTPS server that serves the bundled SQL plus any
 * newer files, and checks the prompt, the rows added, the rebuild from the trouble menu and the
 * report for a broken row. AppTestBase points the proxy at that server and has HTTPS trust it;
 * without startServer requests are refused and no prompt comes.
 */
package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UpdateTest extends AppTestBase {
    private static final String BUNDLED = "src/main/sql/database.sql";

    @Test
    public void startOffersTheNewDiagnosesAndAddsThemOnYes() throws Exception {
        startServer(BUNDLED, "stubs/updateserver/newer.sql");
        start();
        assertEquals("新しい診断があります。診断を追加しますか？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("新たに診断が追加されました。", ShadowToast.getTextOfLatestToast());
        // The newer file adds two diagnoses to the 32 bundled ones, plus their items, and getcount
        // grows with them.
        assertEquals(34, query("select * from data001;").size());
        assertEquals(18, query("select * from item000001;").size());
        assertEquals(34, activity.getcount().size());

        click(R.id.right01);
        click(R.id.subdown01);
        // On the second sub-page the title ends in (2).
        assertEquals("(2/7ページ)\n名前診断(2)", text(R.id.textselect01));
        assertEquals("天気診断", text(R.id.start02));
    }

    @Test
    public void troubleMenuRebuildsTheDatabaseThroughTheServer() throws Exception {
        start();
        open(2, R.id.start01);
        click(R.id.return01);
        // The server starts only after the first start, so no prompt has come before the menu is
        // used.
        startServer(BUNDLED, "stubs/updateserver/newer.sql");
        // both options rebuild, and a second rebuild runs the whole chain again
        for (int option : new int[] {0, 1}) {
            click(R.id.comment);
            clickDialogItem(option);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("情報を再構築しました", dialogTitle());
            assertEquals(34, query("select * from data001;").size());
            assertEquals(34, activity.getcount().size());
            // Closing the dialog before the next round lets the second option start from a fresh
            // menu.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }

        // the new diagnosis is listed and opens
        click(R.id.subdown01);
        // The rebuilt list includes the new diagnosis, and it opens with its own title.
        assertEquals("天気診断", text(R.id.start02));
        click(R.id.start02);
        assertEquals("天気診断", text(R.id.texttitle01));
    }

    @Test
    public void troubleMenuOpensTheFeedbackForm() {
        start();
        click(R.id.comment);
        clickDialogItem(2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://forms.example/feedback", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerThatFailsTheHandshakeGetsNoPlainRequest() throws Exception {
        startServer(BUNDLED, "stubs/updateserver/newer.sql");
        // Trust goes back to the system certificates, so the handshake fails; no prompt comes and
        // getcount stays empty.
        distrustServer();
        start();
        assertNull(dialogMessage());
        assertEquals(0, activity.getcount().size());
    }

    @Test
    public void nothingNewGivesNoPrompt() throws Exception {
        // With only the bundled file there is nothing new: no prompt and the 32 rows.
        startServer(BUNDLED);
        start();
        assertNull(dialogMessage());
        assertEquals(32, activity.getcount().size());
    }

    @Test
    public void aRowWhoseItemDidNotComeIsReportedAndNotOffered() throws Exception {
        startServer(BUNDLED, "src/test/resources/missing-item.sql");
        // a report whose answer ran the check again would be sent again and again
        int[] runs = {0};
        // Tasks past the tenth are dropped, so a chain of repeated checks ends instead of running
        // forever, and the recordings would then show more than one report.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (++runs[0] <= 10) {
                task.run();
            }
        });
        start();
        assertNull(dialogMessage());
        // One report is recorded, and the row whose item is missing is not added.
        assertEquals(List.of("1"), server.getRecordings());
        assertEquals(32, query("select * from data001;").size());
    }
}
