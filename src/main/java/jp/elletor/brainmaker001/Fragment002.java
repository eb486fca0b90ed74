/*
 * Builds a name-based result screen from a string array passed in the fragment's arguments and
 * from a bundled SQLite database. onViewCreated restores saved names from the "DataSave"
 * preferences, sets the labels for the reading type in list[3], syncs the bookmark flag from a
 * per-item character string, and wires every button. The start handler adds up per-character
 * scores of the entered names from the namescore table, then adds a date-based or random part
 * chosen by list[2]. It uses that sum to pick one candidate phrase from each referenced item000001
 * row, and joins those phrases with the literal text pieces of the array. The copy and share
 * handlers reuse the resultText from the last start press, and shareWith targets installed apps by
 * package name, with a web fallback.
 */
package jp.elletor.brainmaker001;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

// 2つ目のフラグメント
public class Fragment002 extends Fragment {

    /**
     * Supplies the base URL that the copy and share handlers append the zero-padded item number
     * to.
     */
    Data mon = new Data();

    ImageView image001;
    EditText kaitou01;//名前入力1
    TextView texttitle01;
    TextView texttitle02;
    TextView texttitle03;
    EditText kaitou02;//名前入力2
    Button start01;//スタートボタン
    Button change01;//名前切り替え
    TextView brain01;
    ImageButton copyword001;//クリップボードへコピー
    ImageButton twitter01;//ツイッター投稿
    ImageButton bookmark01;//お気に入りに登録
    ImageButton return01;//フラグメント1へ戻る

    int adscount = 0;

    private int DBversion;//データベースのバージョン
    String DBasset;//assetのデータベース名
    String DBinsert; //インサートSQLファイル名
    private SQLiteDatabase db;//データベースクラス
    /**
     * Created on the first start press and reused for every later query.
     */
    private DBHelper helper;//データベースオープンクラス
    SharedPreferences data;//変数保存用
    /**
     * One editor shared by all handlers; each save through it is followed by apply().
     */
    SharedPreferences.Editor  editor;
    int hyoka = 0;
    String message = "";//ツイッターとかに投稿する文字列
    /**
     * Cleared at the start of each start press and holds the text shown in brain01; copy and share
     * send whatever it holds, which is empty until start has run.
     */
    String resultText = "";
    private InputMethodManager inputMethodManager;
    AlertDialog alertDialog;

    RatingBar dialog_ratingbar;

    String day = "";
    String name1 = "";
    String name2 = "";

    Boolean bookmarkflag = false;     //bookmarkflag = trueでお気に入りボタンにON表示 false:OFF表示
    /**
     * One character per item number, at position list[0]-1. For example, "0100" means only item 2
     * is bookmarked.
     */
    String bookmarkstr ="";    //お気に入り用文字列 ON(1)OFF(0)で表現

    /**
     * Index 0 is the 1-based item number (also the bookmark position), 1 the title, 2 the number
     * mode and 3 the reading type. From index 6 on, entries alternate: even indices hold literal
     * text, odd indices hold "name1", "name2", an empty string or an item000001 row number.
     */
    String[] list; //実行された番号の文字列データをセットする

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_fragment002, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        image001 = view.findViewById(R.id.image001);
        kaitou01 = view.findViewById(R.id.kaitou01);
        kaitou02 = view.findViewById(R.id.kaitou02);
        start01 = view.findViewById(R.id.start01);
        texttitle01 = view.findViewById(R.id.texttitle01);
        texttitle02 = view.findViewById(R.id.texttitle02);
        texttitle03 = view.findViewById(R.id.texttitle03);
        change01 = view.findViewById(R.id.change01);
        brain01 = view.findViewById(R.id.brain01);
        return01 = view.findViewById(R.id.return01);
        copyword001 = view.findViewById(R.id.copyword001);
        twitter01 = view.findViewById(R.id.twitter01);
        bookmark01 = view.findViewById(R.id.bookmark01);

        // Lets long results scroll inside brain01.
        brain01.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Requires a bundle holding a "list" array; a null bundle throws here, and later code
        // indexes up to list[3] without checks.
        list = getArguments().getStringArray("list");
        //変数保存用
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();
        //設定02が有効なら保存した名前を読み込む
        if (data.getBoolean("SETTING02",true)){
            name1 = data.getString("NAME1","");
            name2 = data.getString("NAME2","");
        }
        hyoka = data.getInt("HYOKA",0);

        kaitou01.setText(name1);
        kaitou02.setText(name2);

        texttitle01.setText(list[1]);

        //2人占いの場合のみ  名前チェンジボタンを設置する
        //どちらかがブランクの時は非表示とする
        if ((list[3].equals("2")||list[3].equals("3"))&&(!kaitou01.getText().toString().isEmpty() && !kaitou02.getText().toString().isEmpty())){
            change01.setVisibility(View.VISIBLE);
        }else{
            change01.setVisibility(View.INVISIBLE);
        }


        //占い種類によって「header」や「footer」の内容を変更する
        switch (list[3]){
            case "1":
                kaitou02.setVisibility(View.INVISIBLE);
                texttitle02.setText("の診断");
                texttitle03.setText("");
                break;
            case "2":
                kaitou02.setVisibility(View.VISIBLE);
                texttitle02.setText("と");
                texttitle03.setText("");
                break;
            case "3":
                kaitou02.setVisibility(View.VISIBLE);
                texttitle02.setText("から");
                texttitle03.setText("へ");
                break;

        }

        // The version comes from a string resource, so parseInt throws if that resource is not
        // numeric.
        DBversion= Integer.parseInt(getString(R.string.db_version));
        DBasset = getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);

        bookmarkstr = data.getString(getString(R.string.bookmark01),"");
        // Reads the character at the item's position. For item 3 and the string "0010",
        // substring(2,3) is "1", so the flag becomes true.
        if (Integer.parseInt(list[0])<=bookmarkstr.length()){
            if (bookmarkstr.substring(Integer.parseInt(list[0])-1,Integer.parseInt(list[0])).equals("1")){
                bookmarkflag=true;
            }else{
                bookmarkflag=false;
            }
        }else{         //データベースの項目が追加されているときは次の動作を行う
            //不足分文字の追加を行う(0でカバーする)
            for (int i = bookmarkstr.length();i<Integer.parseInt(list[0]);i++){
                bookmarkstr += "0";
            }
            //再格納する
            editor.putString(getString(R.string.bookmark01),bookmarkstr);
            editor.apply();
            bookmarkflag=false;
        }
        //イメージ設定を行う
        if (bookmarkflag){
            bookmark01.setImageResource(R.drawable.markon);
        }else{
            bookmark01.setImageResource(R.drawable.markoff);
        }

         inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //データエントリー後にエンターを押すと、キーボードを閉じる動作。ずっと出てたらジャマなので
        kaitou01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down hides the keyboard and consumes the event. Every other event,
                // including Enter's key-up, falls through: it clears the result and shows start
                // again, so edited names need a new press.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                        return true;
                    }
                }
                brain01.setText("");
                start01.setVisibility(View.VISIBLE);
                return false;

            }
        });

        // Same behaviour as the first name field's listener.
        kaitou02.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        inputMethodManager.hideSoftInputFromWindow(kaitou02.getWindowToken(), 0);
                        return true;
                    }
                }
                brain01.setText("");
                start01.setVisibility(View.VISIBLE);
                return false;

            }
        });


        change01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change01を押した時のイベントを記述。
                String str1 = kaitou01.getText().toString();
                // Swapping the names leaves the displayed result in resultText unchanged.
                String str2 = kaitou02.getText().toString();
                kaitou01.setText(str2);
                kaitou02.setText(str1);

                //名前を保存する
                editor.putString("NAME1",str2);
                // Saved at once so the names restored next time match the swapped display.
                editor.putString("NAME2",str1);
                editor.apply();

                // Start is shown again because, for type 3, the order changes the sum: the second
                // name's scores are doubled.
                start01.setVisibility(View.VISIBLE);
            }
        });

        return01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // たんにフラグメント1に戻す
                ((MainActivity)getActivity()).changeview(1,0);

            }
        });

        //スタートボタン
        start01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = ((MainActivity) getActivity());
                // The online check runs only when the activity is non-null. When offline, the
                // handler shows the activity's alert and computes nothing.
                if(activity != null && !activity.isOnline(activity)) {
                    activity.dontMoveAlert();
                    return;
                }

                //名前が未入力のときは確認ダイアログを出す
                if((list[3].equals("1")&&kaitou01.getText().toString().isEmpty())||
                        (list[3].equals("2")||list[3].equals("3"))&&(kaitou01.getText().toString().isEmpty()||kaitou02.getText().toString().isEmpty())) {
                    // Shown when type 1 lacks the first name, or type 2 or 3 lacks either name; &&
                    // binds tighter than || in the condition above, so the type test groups with
                    // the empty-name test.
                    alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("確認")
                            .setMessage("名前を入力してください")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }

                //広告を表示する
                if (activity != null){
                    // The interstitial request runs before the result is computed, on every press
                    // that passes the checks.
                    activity.viewInterStitial(1);
                }

                //DBヘルパーを用意する
                if (helper == null) {
                    helper = new DBHelper(getActivity().getApplicationContext(), DBversion, DBasset,DBinsert);
                }

                resultText = "";

                // Both fields are read even for type 1. The hidden second field's text still fills
                // "name2" slots but adds no score.
                name1 = kaitou01.getText().toString();
                name2 = kaitou02.getText().toString();
                //名前を保存する
                editor.putString("NAME1",name1);
                editor.putString("NAME2",name2);
                editor.apply();


                // Accumulates the name scores and the date part. This sum later selects the
                // candidate in each referenced row.
                int KeisanNum = 0;
                //名前の各文字のスコアを足す
                for(int i1 = 0; i1 < name1.length() ; i1++){
                    // Each character has its single quotes doubled so it stays inside the SQL
                    // string literal, and the first column of the first row is parsed as an int. A
                    // character with no row makes get(0) throw IndexOutOfBoundsException, which
                    // adds nothing.
                    ArrayList<String[]> rows = helper.executeSQL("select * from namescore where name = '" + name1.substring(i1,i1+1).replace("'","''") + "';");

                    try {
                        int name1Chari = Integer.parseInt(rows.get(0)[0]);
                        KeisanNum = KeisanNum + name1Chari;

                    }catch (IndexOutOfBoundsException e){
                        //該当文字がないときは何もしない
                    }
                }
                //2人目の名前のスコアを足す
                if (list[3].equals("2")){
                    // For type 2, each character of the second name is counted once, the same as
                    // the first name.
                    for(int i1 = 0; i1 < name2.length() ; i1++){
                        ArrayList<String[]> rows = helper.executeSQL("SELECT score FROM namescore where name='" + name2.substring(i1,i1+1).replace("'","''") + "';");
                        try{
                            int name2Chari = Integer.parseInt(rows.get(0)[0]);

                            KeisanNum = KeisanNum + name2Chari;
                        }catch (IndexOutOfBoundsException e){
                            //該当文字がないときは何もしない
                        }
                    }
                }else if (list[3].equals("3")){
                    // For type 3, the second name's scores count twice. With name scores of 10 and
                    // 4, the order (10, 4) gives 10+8=18, and the swapped order gives 4+20=24.
                    for(int i1 = 0; i1 < name2.length() ; i1++){
                        ArrayList<String[]> rows = helper.executeSQL("SELECT score FROM namescore where name='" + name2.substring(i1,i1+1).replace("'","''") + "';");
                        try{
                            int name2Chari = Integer.parseInt(rows.get(0)[0]);
                            KeisanNum = KeisanNum + name2Chari * 2;
                        }catch (IndexOutOfBoundsException e){
                            //該当文字がないときは何もしない

                        }
                    }
                }


                //データの足しに、日付の数字を足しこむ
                //カテゴリ９番の時は項目ごとにランダム番号とする
                if (list[2].equals("1")){   //日毎表示
                    // Adds the year, month times 31, and the day from the yyyyMMdd prefix. Month
                    // 3, day 15 adds 93+15=108 above the year, so the same names give the same
                    // result all day.
                    day = getToday();
                    KeisanNum += Integer.parseInt(day.substring(0,4));
                    KeisanNum += Integer.parseInt(day.substring(4,6)) * 31;
                    KeisanNum += Integer.parseInt(day.substring(6,8));
                }else if(list[2].equals("2")){ //ランダム番号
                    // Replaces the whole sum with 0..9999, so the names have no effect in this
                    // mode.
                    KeisanNum = new Random().nextInt(10000);

                }else if (list[2].equals("3")){//年毎表示
                    day = getToday();
                    // Adds only the year, so the result changes once per year.
                    KeisanNum += Integer.parseInt(day.substring(0,4));
                }else if (list[2].equals("9")){ //ランダム番号で頭に数字は足さない
                }

                //中身の取り出しは、リストとDBの情報から構成する
                //奇数番号はＤＢ（または名前）から、偶数番号はテキストそのままのデータとする
                for(int i1 = 6;i1 < list.length;i1 ++){
                    // Starts at index 6 and walks the alternating text and slot entries.
                    if (i1%2 == 0){
                        // Literal text is copied as is, with <BR> turned into a line break.
                        resultText += list[i1].replace("<BR>","\n");//テキストのデータはそのまま表示させる(改行を入れられるようにしておく)
                    }else if (list[i1].equals("name1")){
                        resultText += name1;//名前のデータはそこに入っているものを代入
                    }else if (list[i1].equals("name2")){
                            resultText += name2;//名前のデータはそこに入っているものを代入
                    }else{
                        if (list[i1].isEmpty()){
                            //空の時は何もしない
                        }else{
                            String  str = "";
                            // The slot value is inserted unquoted as the row number, and get(0)
                            // throws if no row matches. In mode 9, the sum is redrawn at random
                            // for every slot, so each phrase is picked independently.
                            String[] row = helper.executeSQL("select * from item000001 WHERE number = " + list[i1] + ";").get(0);
                            //ランダムカテゴリの時は数値に関係しないランダムで求める
                            if (list[2].equals("9")){KeisanNum = new Random().nextInt(10000);}

                            //1列目が候補数、3列目以降が候補の文言
                            str = row[KeisanNum % Integer.parseInt(row[1]) + 2 ];
                            // Picks a candidate by the sum modulo the count in row[1], offset by
                            // 2. A sum of 2132 with row[1]="5" gives 2132%5=2, so row[4]. Any
                            // name1 or name2 placeholder inside the phrase is replaced with the
                            // entered names.
                            resultText += str.replace("<BR>","\n").replace("name1",name1).replace("name2",name2);
                        }
                    }
                }

                //文字表示を行う
                brain01.setText(resultText);

                //ランダム表示のカテゴリ2ではスタートボタンを残す
                if (!list[2].equals("2")){
                    // In random mode 2, start stays visible so the user can draw again; other
                    // modes hide it until a name is edited or swapped.
                    start01.setVisibility(View.INVISIBLE);
                }

                // The copy and share buttons appear only once a result exists.
                twitter01.setVisibility(View.VISIBLE);
                copyword001.setVisibility(View.VISIBLE);

            }
        });


        //クリップボードにコピー
        copyword001.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 以下ツイート用
                // The item number is left-padded with zeros to 7 characters, so "42" becomes
                // "0000042". A number longer than 7 characters is appended unchanged.
                message = resultText + "\n#" + list[1] + "\n\n" + mon.getURL() + String.format("%7s",list[0]).replace(" ","0");  //リンク用のURL
                // Logs the message with its length against a 140-character budget.
                Log.d("message",message + "\n" + message.length() + "/140文字");

                // クリップボードに文字をコピーする
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Returns silently when no clipboard service is available.
                if(cm == null) return;
                cm.setPrimaryClip(ClipData.newPlainText("", message));
                // Toastを使って通知
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "診断結果をコピーしました。\n他のアプリ等にペーストできます。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();

            }
        });

        //ツイッター投稿
        twitter01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // Builds the same message as the copy handler, then hands it to
                                // shareWith with "twitter" as the package-name filter.
                                message = resultText + "\n#" + list[1] + "\n\n" + mon.getURL() + String.format("%7s",list[0]).replace(" ","0");  //リンク用のURL
                                Log.d("message",message + "\n" + message.length() + "/140文字");
                                shareWith("twitter",message);

            }
        });


        //お気に入り登録イベント
        bookmark01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //フラグをひっくり返す

                bookmarkflag = !bookmarkflag;

                // Both branches rewrite only the character at list[0]-1. They rely on the padding
                // done in onViewCreated so that the substring bounds hold.
                if (bookmarkflag){
                    //イメージ設定を行う(イメージ変更 トースト表示 フラグと文字バッファの修正を行う)
                    bookmark01.setImageResource(R.drawable.markon);
                    Toast toast = Toast.makeText(getContext(), "この診断をお気に入りに設定しました。", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();

                    // For "0000" and item 2, this gives "0" + "1" + "00" = "0100".
                    bookmarkstr  = bookmarkstr.substring(0,Integer.parseInt(list[0])-1) + "1"  +bookmarkstr.substring(Integer.parseInt(list[0]));

                    //ここで保存する
                    editor.putString(getString(R.string.bookmark01),bookmarkstr);
                    editor.apply();

                }else{
                    bookmark01.setImageResource(R.drawable.markoff);
                    //フラグに応じて文字バッファの修正を行う
                    bookmarkstr  = bookmarkstr.substring(0,Integer.parseInt(list[0])-1) + "0"  +bookmarkstr.substring(Integer.parseInt(list[0]));

                    //ここで保存する
                    editor.putString(getString(R.string.bookmark01),bookmarkstr);
                    editor.apply();
                }

                Log.d("bookmarkstr>>>","" + bookmarkstr);
            }

        });

    }

    private ExecTask extask01;

    //ExecTask用のコールバック
    private ExecTask.Listener createListener(){
        // The returned listener's onSuccess does nothing.
        return new ExecTask.Listener(){
            @Override
            public void onSuccess(String answer){
            }
        };
    }

    //Twitter連携用
    public void shareWith(String service, String text) {
        List<Intent> actions = new ArrayList<>();
        // インテント生成
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png");
        // サポートされているアプリ一覧
        List<ResolveInfo> resInfo = getActivity().getPackageManager().
                queryIntentActivities(share, 0);
        // Keeps only apps that accept an image/png send and whose lower-cased package name
        // contains the service string; each match gets its own intent carrying the text.
        for (ResolveInfo info : resInfo) {
            // 実際にインテントを作成する
            Intent shareService = new Intent(Intent.ACTION_SEND).setType("image/png");
            // インテントを設定する
            if (info.activityInfo.packageName.toLowerCase().contains(service)) {
                shareService.putExtra(Intent.EXTRA_TEXT, text);
                shareService.setPackage(info.activityInfo.packageName);
                actions.add(shareService);
            }
        }
        if (!actions.isEmpty()) {
            // サービスを選択させる
            Intent chooser = Intent.createChooser(
                    actions.remove(0), "脳内メーカー");
            // The first match becomes the chooser's target and the rest are added as initial
            // intents, so every matching app is offered.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    actions.toArray(new Parcelable[]{}));
            startActivity(chooser);
        } else if (service.equals("twitter")) {
            // 取得できなかった場合、代替手段
            text = text.replace("\n","%0a");
            text = text.replace("#","%23");
            Uri tweetUri = Uri.parse("https://twitter.com/intent/tweet?"
                    + "text=" + text);
            startActivity(new Intent(Intent.ACTION_VIEW, tweetUri));
        }
    }

    //現在時刻を返す
    private String getToday () {
        // Returns the time as yyyyMMddHHmmss; callers read only the first eight digits.
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(date);
    }
}
