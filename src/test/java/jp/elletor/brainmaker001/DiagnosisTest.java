/*
 * Drives the name diagnoses on list pages 2 to 4 and checks the result text against the item table
 * in the copied database, then the share, bookmark, ad count and rating prompt that follow a
 * start. Expected results are rebuilt with candidate, which picks an item's candidate from a
 * score, and the saved counters are read from the DataSave preferences the app writes.
 */
package jp.elletor.brainmaker001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisTest extends AppTestBase {

    /**
     * Each item000001 row keeps its candidate count in column 1 and the candidates from column 2
     * on, so the score wraps over that count: a count of 8 and a score of 20 give column 20 % 8 +
     * 2 = 6.
     */
    private String candidate(int item, int number) {
        String[] row = query("select * from item000001 where number = ?;", "" + item).get(0);
        return row[number % Integer.parseInt(row[1]) + 2];
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    @Test
    public void oneNameDiagnosisBuildsTheTextFromTheTemplateAndItems() {
        start();
        open(2, R.id.start04);
        assertEquals("天職診断", text(R.id.texttitle01));
        type(R.id.kaitou01, "たろう");
        click(R.id.start01);
        int score = score("たろう");
        assertEquals("たろうさんの天職は" + candidate(6, score) + "です。\n才能は" + candidate(11, score) + "にあります。",
                text(R.id.brain01));
        // After a result the start button hides and the copy button shows.
        assertEquals(View.INVISIBLE, view(R.id.start01).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.copyword001).getVisibility());

        click(R.id.return01);
        // Returning leaves the list on the page the diagnosis was opened from.
        assertEquals("(2/7ページ)\n名前診断(1)", text(R.id.textselect01));
    }

    @Test
    public void directionalTwoNameDiagnosisCountsTheSecondNameTwiceAndSwaps() {
        start();
        diagnose(2, R.id.start07, "はな", "AB");
        // Swapped names give another score, since only the second name is doubled.
        int score = score("はな") + 2 * score("AB");
        assertEquals("はなさんはABさんのことが" + candidate(10, score) + "です。", text(R.id.brain01));

        // change01 swaps the two name fields and brings the start button back for another run.
        click(R.id.change01);
        assertEquals("AB", text(R.id.kaitou01));
        assertEquals("はな", text(R.id.kaitou02));
        assertEquals(View.VISIBLE, view(R.id.start01).getVisibility());
    }

    @Test
    public void pairDiagnosisPutsBothNamesIntoTheCandidates() {
        start();
        diagnose(2, R.id.start06, "はな", "たろう");
        int score = score("はな") + score("たろう");
        // Candidates of this item hold name2 where the second name goes.
        String expected = candidate(9, score).replace("name2", "たろう");
        assertEquals("はなさんとたろうさんは" + expected + "です。", text(R.id.brain01));
    }

    @Test
    public void dailyDiagnosisAddsTheDate() {
        start();
        diagnose(3, R.id.start02, "たろう", "");
        // The day's number joins the name score, so the same name can give another colour on
        // another day.
        int number = score("たろう") + dateNumber();
        assertEquals("今日のたろうさんのラッキーカラーは" + candidate(2, number) + "です。", text(R.id.brain01));
    }

    @Test
    public void randomPerItemDiagnosisDrawsEachItemFromItsCandidates() {
        start();
        diagnose(4, R.id.start03, "たろう", "");
        String result = text(R.id.brain01);
        // Each item is drawn on its own, so the test accepts any candidate in each slot rather
        // than one fixed text.
        assertTrue(result, result.matches("たろうさんの前世は(王様|忍者|猫|海賊|魔法使い|農家|吟遊詩人|騎士)で、好物は"
                + "(カレー|ラーメン|寿司|パン|ケーキ|おにぎり)でした。"));
    }

    @Test
    public void anEmptyNameOrNoNetworkGivesADialogInsteadOfAResult() {
        start();
        open(2, R.id.start06);
        type(R.id.kaitou01, "はな");
        // With only one name filled the pair diagnosis stops at a dialog.
        click(R.id.start01);
        assertEquals("名前を入力してください", dialogMessage());

        type(R.id.kaitou02, "たろう");
        // No active network makes the start show a network dialog and leave the result empty.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.start01);
        assertEquals("ネットワークに接続してください", dialogTitle());
        assertEquals("", text(R.id.brain01));
    }

    @Test
    public void shareCopiesTheResultWithTitleAndLinkAndTweets() {
        start();
        diagnose(2, R.id.start01, "たろう", "");
        String result = text(R.id.brain01);
        click(R.id.copyword001);
        // The shared text is the result, a hashtag of the diagnosis title and the link ending in
        // the seven-digit number of this diagnosis, 0000001 here.
        String expected = result + "\n#前世診断\n\n" + new Data().getURL() + "0000001";
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.twitter01);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("twitter.com", intent.getData().getHost());
        // The post intent carries the same text as its query.
        assertEquals("text=" + expected, intent.getData().getQuery());
    }

    @Test
    public void bookmarkTogglesTheFlagAndItStaysWhenReopened() {
        start();
        open(2, R.id.start03);
        click(R.id.bookmark01);
        // Bookmarking stores "001" under BOOKMARK01 and swaps the icon; a second press stores
        // "000".
        assertEquals("001", prefs().getString("BOOKMARK01", ""));
        assertEquals(R.drawable.markon, shadowOf(((ImageButton) view(R.id.bookmark01)).getDrawable()).getCreatedFromResId());

        click(R.id.return01);
        // Reopening the diagnosis reads the saved flag, so the icon is still on.
        click(R.id.start03);
        assertEquals(R.drawable.markon, shadowOf(((ImageButton) view(R.id.bookmark01)).getDrawable()).getCreatedFromResId());
        click(R.id.bookmark01);
        assertEquals("000", prefs().getString("BOOKMARK01", ""));
        assertEquals(R.drawable.markoff, shadowOf(((ImageButton) view(R.id.bookmark01)).getDrawable()).getCreatedFromResId());
    }

    /** Starts ガチャ診断 (its start button stays) until the rating prompt comes at an 8th count; a 50% draw. */
    private void startUntilTheRatingPrompt() {
        // The check runs before each press; the count cycles 1 to 9 and 0, so 300 presses give 30
        // passes through 8, and a 50% draw misses all of them with a chance of 2^-30, about one in
        // a billion.
        for (int press = 1; press <= 300 && !(prefs().getInt("ADSCOUNT", -1) == 8 && latestDialog() != null
                && latestDialog().isShowing()); press++) {
            click(R.id.start01);
        }
        assertEquals(8, prefs().getInt("ADSCOUNT", -1));
    }

    private void rate(float stars) {
        ((RatingBar) latestDialog().findViewById(R.id.dialog_ratingbar)).setRating(stars);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void everyStartCountsTowardsTheAdAndTheRatingPrompt() {
        start();
        open(4, R.id.start01);
        type(R.id.kaitou01, "たろう");
        List<Integer> counts = new ArrayList<>();
        for (int press = 1; press <= 10; press++) {
            click(R.id.start01);
            counts.add(prefs().getInt("ADSCOUNT", -1));
        }
        // the interstitial is shown at inter_limit (10), and the count starts again
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 0), counts);
        startUntilTheRatingPrompt();
        rate(5);
        // Five stars mark the rating as done in HYOKA and open the app's store page.
        assertEquals(1, prefs().getInt("HYOKA", 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("details", intent.getData().getLastPathSegment());
    }

    @Test
    public void noStarsAsksAgainLaterAndFewStarsOnlyThank() {
        start();
        open(4, R.id.start01);
        type(R.id.kaitou01, "たろう");
        startUntilTheRatingPrompt();
        // Zero stars leave HYOKA at 0 with a reminder toast, so the prompt can come back.
        rate(0);
        assertEquals("次の機会に評価をお願いします。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("HYOKA", 0));

        // One press takes the count off 8 before looking for the next prompt.
        click(R.id.start01);
        startUntilTheRatingPrompt();
        rate(3);
        assertEquals("ありがとうございました。", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs().getInt("HYOKA", 0));
        // Three stars only thank: HYOKA is set but no page is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
