/*
 * Walks the diagnosis list: seven pages, a name page split into sub-pages of 18, the sort spinner,
 * the search page, favourites and the settings menu with its SETTING01 filter. Each test reads
 * button titles and visibility after clicks; a button with no diagnosis behind it is invisible.
 */
package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class ListTest extends AppTestBase {

    private void search(String word) {
        ((EditText) view(R.id.search01)).setText(word);
        click(R.id.searchbutton01);
    }

    /**
     * Menu item 0 is the settings dialog, 1 feedback, 2 quit and 3 close, as the tests below use
     * them.
     */
    private void openMenuItem(int item) {
        click(R.id.setting01);
        clickDialogItem(item);
    }

    /**
     * Flips the first setting, SETTING01, and saves it with the positive button.
     */
    private void toggleFilter() {
        openMenuItem(0);
        clickDialogItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void browsingWalksTheCategoriesAndTheirSubPages() {
        start();
        // Left from page 1 wraps round to page 7, and two presses right come back through page 1
        // to page 2.
        click(R.id.left01);
        assertEquals("(7/7ページ)\nお気に入り", text(R.id.textselect01));
        click(R.id.right01);
        click(R.id.right01);
        // 21 name diagnoses, two of them hidden by SETTING01: 18 on the first sub-page
        assertEquals("(2/7ページ)\n名前診断(1)", text(R.id.textselect01));
        assertEquals("前世診断", text(R.id.start01));
        assertEquals("ひみつ診断", text(R.id.start12));
        assertEquals("休日診断", text(R.id.start13));
        assertEquals(View.VISIBLE, view(R.id.subdown01).getVisibility());
        click(R.id.subdown01);
        assertEquals("旅行先診断", text(R.id.start01));
        // The second sub-page holds the one row left over, 19 - 18.
        assertEquals(View.INVISIBLE, view(R.id.start02).getVisibility());
        click(R.id.subup01);
        assertEquals("前世診断", text(R.id.start01));

        ((Spinner) view(R.id.sort01)).setSelection(1);
        idle();
        assertEquals("旅行先診断", text(R.id.start01));

        click(R.id.right01);
        assertEquals("今日の一日診断", text(R.id.start01));
        click(R.id.right01);
        assertEquals("ころころ相性診断", text(R.id.start01));
        click(R.id.right01);
        assertEquals("今年のふたり診断", text(R.id.start01));
        // Page 5 lists three diagnoses.
        assertEquals(View.INVISIBLE, view(R.id.start04).getVisibility());
    }

    @Test
    public void searchFindsTitlesAndAnEmptyFieldShowsNothing() {
        start();
        page(6);
        // Page 6 is the search page.
        assertEquals(View.VISIBLE, view(R.id.search01).getVisibility());
        search("前世");
        assertEquals("前世診断", text(R.id.start01));
        assertEquals("前世の関係診断", text(R.id.start02));
        assertEquals("ころころ前世診断", text(R.id.start03));
        assertEquals(View.INVISIBLE, view(R.id.start04).getVisibility());
        // A quote in the word matches no title and the list stays empty rather than failing.
        search("前世'");
        assertEquals(View.INVISIBLE, view(R.id.start01).getVisibility());
        // An empty word lists nothing rather than every diagnosis.
        search("");
        assertEquals(View.INVISIBLE, view(R.id.start01).getVisibility());
    }

    @Test
    public void aBookmarkedDiagnosisIsListedInFavourites() {
        start();
        open(2, R.id.start03);
        click(R.id.bookmark01);
        click(R.id.return01);
        // Five presses right go from page 2 to page 7.
        for (int i = 0; i < 5; i++) {
            click(R.id.right01);
        }
        assertEquals("(7/7ページ)\nお気に入り", text(R.id.textselect01));
        assertEquals("動物診断", text(R.id.start01));
        assertEquals(View.INVISIBLE, view(R.id.start02).getVisibility());
    }

    @Test
    public void menuSettingsUnlockAfterTwoStartsAndToggleTheFilter() {
        start();
        openMenuItem(0);
        // On the first boot the settings are still locked.
        assertEquals("本機能はまだ解放されていません", dialogMessage());
        // Two more starts bring the boot count to 3, which unlocks them.
        start();
        start();
        click(R.id.right01);
        openMenuItem(0);
        assertEquals("設定", dialogTitle());
        clickDialogItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE).getBoolean("SETTING01", true));
        // the two tagged rows are listed again
        assertEquals("H度診断", text(R.id.start13));
        assertEquals("(2/7ページ)\n名前診断(1)", text(R.id.textselect01));
    }

    @Test
    public void togglingTheFilterCountsTheSubPagesAgain() {
        start();
        // one name diagnosis less: 18 with the filter, one sub-page; 20 without, two
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Rows with filename 1 are removed from the copy; the next starts keep it as it is, since
        // its version is unchanged.
        db.delete("data001", "filename = ?", new String[] {"1"});
        db.close();
        start();
        start();
        click(R.id.right01);
        // A title without "(1)" shows the page has a single sub-page.
        assertEquals("(2/7ページ)\n名前診断", text(R.id.textselect01));
        toggleFilter();
        assertEquals("(2/7ページ)\n名前診断(1)", text(R.id.textselect01));
        click(R.id.subdown01);
        // With the filter off the second sub-page holds two rows, 20 - 18.
        assertEquals("旅行先診断", text(R.id.start02));

        // back to one sub-page: the second one is left for the first
        toggleFilter();
        assertEquals("(2/7ページ)\n名前診断", text(R.id.textselect01));
        assertEquals("好きな色診断", text(R.id.start01));
    }

    @Test
    public void menuOpensFeedbackQuitsAndCloses() {
        start();
        openMenuItem(1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Feedback asks first and opens the form only on the positive button.
        assertEquals("https://forms.example/feedback", intent.getDataString());

        openMenuItem(3);
        // Item 3 just closes the menu.
        assertFalse(latestDialog().isShowing());

        openMenuItem(2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Quit also asks first, then finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
