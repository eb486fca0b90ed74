package jp.elletor.brainmaker001;

/**
 * The brain patterns for Fragment003 and the share link for Fragment002. Every pattern is 36
 * characters, one per cell brain01 to brain36, drawn from the characters that
 * Fragment003.setColor colours. A pattern fills the brain mostly with one leading character and
 * mixes in the others; the same index always gives the same pattern.
 */
public class Data {

    // 脳内診断と今日の脳内診断（getData）で使う文字
    private static final String WORDS = "休信働勉友嘘夢好妄怒悩悪悲愛望楽欲死殺狂疲私迷遊金闇食Ｈ";
    // 相性脳内診断（getData2）で使う、相手に向ける気持ちの文字
    private static final String WORDS2 = "愛好友信嘘悪怒悩迷夢妄欲Ｈ金遊私闇";

    private static final String[] DATA = build(WORDS, 295);
    private static final String[] DATA2 = build(WORDS2, WORDS2.length() * 6);

    private static String[] build(String words, int count) {
        String[] patterns = new String[count];
        for (int i = 0; i < count; i++) {
            long seed = i * 2654435761L + 12345;
            StringBuilder sb = new StringBuilder();
            char lead = words.charAt(i % words.length());
            for (int cell = 0; cell < 36; cell++) {
                seed = (seed * 6364136223846793005L + 1442695040888963407L);
                int r = (int) ((seed >>> 33) % (words.length() * 2));
                // 半分ほどのセルを主となる文字で埋める
                sb.append(r < words.length() ? lead : words.charAt(r - words.length()));
            }
            patterns[i] = sb.toString();
        }
        return patterns;
    }

    public String getData(int number) {
        return DATA[number];
    }

    public String getData2(int number) {
        return DATA2[number];
    }

    public int getLengthData2() {
        return DATA2.length;
    }

    // 共有するリンクの先頭（診断番号7桁をつなげる）
    public String getURL() {
        return "https://app.example/diagnosis/?no=";
    }
}
