/*
 * Checks that the three brain diagnoses on list page 1 fill the 36 cells with the Data pattern
 * chosen from the typed names' scores, and that SETTING01 swaps one character in what is shown.
 * Each test works out the expected index with the same score and date sums the app uses, then
 * compares that pattern with the cells read back in order.
 */
package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;


public class BrainTest extends AppTestBase {
    private static final int DEFAULT_COLOR = 0xFF536DFE;

    /**
     * Reads brain01 to brain36 by resource name, so the returned string lines up with a pattern
     * character by character.
     */
    private String cells() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 36; i++) {
            TextView cell = view(activity.getResources().getIdentifier(String.format("brain%02d", i), "id", activity.getPackageName()));
            // every character of a pattern is one that setColor colours
            assertNotEquals(DEFAULT_COLOR, cell.getCurrentTextColor());
            sb.append(cell.getText());
        }
        return sb.toString();
    }

    @Test
    public void brainDiagnosisFillsTheCellsWithTheNamesPattern() {
        start();
        diagnose(1, R.id.start01, "たろう", "");
        assertEquals("脳内診断", text(R.id.texttitle01));
        // A single name picks from 295 patterns by its score; a score of 300, say, gives 300 % 295
        // = 5.
        assertEquals(new Data().getData(score("たろう") % 295), cells());
    }

    @Test
    public void pairBrainNeedsBothNamesAndUsesTheSecondList() {
        start();
        diagnose(1, R.id.start02, "たろう", "");
        assertEquals("名前を入力してください", dialogMessage());
        type(R.id.kaitou02, "はな");
        click(R.id.start01);
        Data data = new Data();
        // The second name counts twice and this list has 17 * 6 = 102 patterns, so scores of 10
        // and 50 give (10 + 100) % 102 = 8.
        assertEquals(data.getData2((score("たろう") + 2 * score("はな")) % data.getLengthData2()), cells());
    }

    @Test
    public void todaysBrainAddsTheDate() {
        start();
        diagnose(1, R.id.start03, "たろう", "");
        int sum = score("たろう") + dateNumber();
        assertEquals(new Data().getData(sum % 295), cells());
    }

    @Test
    public void setting01TurnsHIntoDesire() {
        start();
        // The settings menu opens only from the third start on; earlier starts show the locked
        // message instead.
        start();
        start();
        // saving the settings keeps SETTING01 on
        click(R.id.setting01);
        clickDialogItem(0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // a letter whose pattern holds Ｈ
        String letter = "";
        // Stops at the first capital letter whose pattern holds Ｈ; if none does, letter stays
        // empty.
        for (char c = 'A'; c <= 'Z' && letter.isEmpty(); c++) {
            if (new Data().getData(score("" + c) % 295).contains("Ｈ")) {
                letter = "" + c;
            }
        }
        diagnose(1, R.id.start01, letter, "");
        String cells = cells();
        assertEquals(new Data().getData(score(letter) % 295).replace("Ｈ", "欲"), cells);
        assertTrue(cells.contains("欲"));
    }
}
