package jp.elletor.brainmaker001;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import updates.UpdateServer;

/** Starts the app as its host does and drives it through its real views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected UpdateServer server;

    @Before
    public void runTasksInOrder() throws IOException {
        // ExecTask's work runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With no update server, the requests are refused at once.
        try (ServerSocket unused = new ServerSocket(0)) {
            pointProxyAt(unused.getLocalPort());
        }
    }

    @After
    public void stopServer() throws IOException {
        distrustServer();
        if (server != null) {
            server.close();
        }
    }

    /** Starts the stand-in and has https trust its certificate. */
    protected void startServer(String... sqlFiles) throws Exception {
        Path[] files = new Path[sqlFiles.length];
        for (int i = 0; i < sqlFiles.length; i++) {
            files[i] = Path.of(sqlFiles[i]);
        }
        server = new UpdateServer(0, files);
        pointProxyAt(server.getPort());
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
    }

    /** https trusts only the system's certificates again. */
    protected static void distrustServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    static void pointProxyAt(int port) {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "" + port);
        }
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Goes from list page 1 to the given page. */
    protected void page(int page) {
        for (int i = 1; i < page; i++) {
            click(R.id.right01);
        }
    }

    /** Opens the diagnosis behind button on list page. */
    protected void open(int page, int button) {
        page(page);
        click(button);
    }

    protected void type(int id, String name) {
        ((EditText) view(id)).setText(name);
    }

    /** Opens a diagnosis, types the names and starts it. */
    protected void diagnose(int page, int button, String name1, String name2) {
        open(page, button);
        type(R.id.kaitou01, name1);
        type(R.id.kaitou02, name2);
        click(R.id.start01);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected String dialogTitle() {
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }

    protected void clickDialogItem(int position) {
        latestDialog().getListView().performItemClick(null, position, position);
        idle();
    }

    /** Where the app keeps its copied database. */
    protected String databasePath() {
        return activity.getDatabasePath(activity.getString(R.string.db_insert)).getPath();
    }

    /** Rows of the app's copied database; values go in as arguments. */
    protected List<String[]> query(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** What the date rule adds today: year + month * 31 + day. */
    protected int dateNumber() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        return Integer.parseInt(today.substring(0, 4)) + Integer.parseInt(today.substring(4, 6)) * 31
                + Integer.parseInt(today.substring(6, 8));
    }

    /** A name's score: the sum of its letters' namescore rows. */
    protected int score(String name) {
        int sum = 0;
        for (String letter : name.split("")) {
            sum += Integer.parseInt(query("select score from namescore where name = ?;", letter).get(0)[0]);
        }
        return sum;
    }
}
