package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(1, activity.getBootCount());
    }
}
