/*
 * Checks the first start and later ones: the bundled database is copied into the app's database
 * path, page 1 lists its three fixed diagnoses, and the copy is replaced only when its version
 * differs. The boot count rises by one per start.
 */
package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startCopiesTheDatabaseAndListsTheFixedDiagnoses() {
        start();
        assertTrue(activity.getDatabasePath(activity.getString(R.string.db_insert)).exists());
        assertEquals("(1/7ページ)\nおすすめ診断", text(R.id.textselect01));
        assertEquals("脳内診断", text(R.id.start01));
        assertEquals("相性脳内診断", text(R.id.start02));
        assertEquals("今日の脳内診断", text(R.id.start03));
        assertEquals(View.INVISIBLE, view(R.id.start04).getVisibility());
        Rect shown = new Rect();
        assertTrue(view(R.id.start01).getGlobalVisibleRect(shown));
        // The whole first button is on screen: its visible height equals its own height.
        assertEquals(view(R.id.start01).getHeight(), shown.height());
        assertEquals(1, activity.getBootCount());
    }

    @Test
    public void aDatabaseOfAnotherVersionIsCopiedAgainAtStart() {
        start();
        String path = databasePath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("delete from data001;");
        db.close();
        // Same version: the emptied copy is kept, not copied again.
        start();
        assertEquals(0, query("select * from data001;").size());

        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.setVersion(1);
        db.close();
        // A copy of version 1 is replaced at the next start, bringing back all 32 rows.
        start();
        assertEquals(32, query("select * from data001;").size());
        assertEquals(3, activity.getBootCount());
    }
}
