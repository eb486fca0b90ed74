/*
 * Shows a paged menu of diagnoses: seven categories (pages), each split into sub-pages of 18
 * buttons filled from the SQLite tables behind DBHelper, plus a settings menu, feedback dialogs
 * and a database rebuild. getDB loads `list` for the current category from pages, sortid, the
 * search text and the filter flag setItem[0]. setpages then draws the slice of list for
 * subpage[pages-1], so getDB must run before setpages whenever the page, sort, search or filter
 * changes. A tapped button is mapped back into list by selectbutton and handed to
 * MainActivity.changeview. The rebuild runs ExecTask calls one after another, and AsyncState
 * decides how each result is read: 0 records, 1 items, 2 reload, 3 counts.
 */
package jp.elletor.brainmaker001;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Fragment001 extends Fragment {
    ImageView image00,title01,select01;
    TextView texttitle01,textselect01;
    ImageButton left01,right01,subup01,subdown01;
    Button start01,start02,start03,start04,start05,start06,start07,start08,start09;
    Button start10,start11,start12,start13,start14,start15,start16,start17,start18,setting01,comment;
    EditText search01;
    Spinner sort01;
    Button searchbutton01;
    AlertDialog alertDialog;
    /**
     * One title per category. Its length fixes maxpages and the size of the sub-page arrays, so a
     * new entry here adds a page that also needs a case in getDB and setpages.
     */
    String[] stagename={"おすすめ診断","名前診断","日替わり診断","毎回変わるチャレンジ","今年限定診断","診断検索","お気に入り"};
    /**
     * The position chosen here becomes sortid: 0 keeps the query's ascending filename order and 1
     * asks for descending order.
     */
    String[] spinnerItems ={"ソートなし","新着順"};
    /**
     * pages is the 1-based current category (1..7); the arrays below are indexed with pages-1.
     */
    int pages=1,maxpages=stagename.length;
    /**
     * 1-based sub-page per category. Java starts the array at 0, and onViewCreated turns each 0
     * into 1 before the first setpages.
     */
    int[] subpage=new int[maxpages];
    /**
     * Sub-page count per category, (rows-1)/18+1. For example 40 rows give 39/18+1 = 3, and 0 rows
     * give -1/18+1 = 1, because integer division truncates toward zero.
     */
    int[] submaxpage=new int[maxpages];
    /**
     * pages2 keeps pages while loops switch pages temporarily, since getDB reads pages to pick its
     * query.
     */
    int sortid=0,pages2=1;
    /**
     * Rows per sub-page; it matches the eighteen start buttons that setpages fills and
     * selectbutton indexes.
     */
    private final int maxnum=18;
    /**
     * The most recent network or update task; each rebuild step replaces it with a new instance.
     */
    private ExecTask extask01;
    /**
     * Resource values passed to the DBHelper constructor together with DBversion.
     */
    String DBasset,DBinsert;
    /**
     * Per-diagnosis int rows taken from MainActivity. Row filename-1 belongs to that diagnosis,
     * and sortData reads one of its columns as the sort key.
     */
    ArrayList<int[]> count=new ArrayList<int[]>();
    /**
     * Records parsed from the first rebuild response (AsyncState 0), later turned into inserts for
     * data001.
     */
    ArrayList<String[]> updateData=new ArrayList<String[]>();
    /**
     * Records parsed from the second rebuild response (AsyncState 1), later turned into inserts
     * for item000001.
     */
    ArrayList<String[]> updateItem=new ArrayList<String[]>();
    /**
     * Step of the rebuild chain. onSuccess reads it to decide how to parse the string it receives.
     */
    int AsyncState=0;
    /**
     * Progress view built once in onViewCreated and set as the content of the rebuild dialog.
     */
    LinearLayout layout;
    private TextView progresstext;
    private ProgressBar progressBar;
    private int percent;
    private InputMethodManager inputMethodManager;
    /**
     * Fixed rows {id, title} for category 1. selectbutton passes the id unchanged with view mode
     * 3.
     */
    String[][] initlist={{"0","脳内診断"},{"1","相性脳内診断"},{"2","今日の脳内診断"}};

    /**
     * The index tapped here is the case handled by exemenu; entry 0 is locked while the boot count
     * is 2 or less.
     */
    String[] menulist={"設定を変更する","ご意見・コメントはこちらから","アプリを終了する","メニューを閉じる"};
    /**
     * The index tapped here is the case handled by selectQA.
     */
    String[] QAlist={"特定の診断で常に落ちる","違う診断が表示される","上記以外の問題がある","メニューを閉じる"};
    String[] setlist={"H系診断を除く"};
    /**
     * setItem[0] is the single checkbox of the settings dialog. While true, the queries add "tag01
     * != 1" and leave those rows out. Its saved default is true.
     */
    boolean[] setItem={false};
    /**
     * Preferences file "DataSave", holding SETTING01 and the bookmark string read by getDB case 7.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;


    /**
     * Created lazily on the first getDB call and reused afterward.
     */
    private DBHelper helper;
    private int DBversion;
    /**
     * Rows {filename, title} of the current category. null makes setpages show no buttons.
     */
    ArrayList<String[]> list;
    ArrayList<String[]> listitem;
    /**
     * Shared scratch text for the message dialogs.
     */
    String str="";

    public Fragment001() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_fragment001, container, false);
    }

    /**
     * Binds the views, builds the progress layout, loads the filter setting, counts the sub-pages
     * of every category, draws the current page and wires all listeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        image00=view.findViewById(R.id.image00);
        title01=view.findViewById(R.id.title01);
        left01=view.findViewById(R.id.left01);
        subup01=view.findViewById(R.id.subup01);
        right01=view.findViewById(R.id.right01);
        subdown01=view.findViewById(R.id.subdown01);
        select01=view.findViewById(R.id.select01);
        setting01=view.findViewById(R.id.setting01);
        comment=view.findViewById(R.id.comment);
        start01=view.findViewById(R.id.start01);
        start02=view.findViewById(R.id.start02);
        start03=view.findViewById(R.id.start03);
        start04=view.findViewById(R.id.start04);
        start05=view.findViewById(R.id.start05);
        start06=view.findViewById(R.id.start06);
        start07=view.findViewById(R.id.start07);
        start08=view.findViewById(R.id.start08);
        start09=view.findViewById(R.id.start09);
        start10=view.findViewById(R.id.start10);
        start11=view.findViewById(R.id.start11);
        start12=view.findViewById(R.id.start12);
        start13=view.findViewById(R.id.start13);
        start14=view.findViewById(R.id.start14);
        start15=view.findViewById(R.id.start15);
        start16=view.findViewById(R.id.start16);
        start17=view.findViewById(R.id.start17);
        start18=view.findViewById(R.id.start18);
        texttitle01=view.findViewById(R.id.texttitle01);
        textselect01=view.findViewById(R.id.textselect01);
        sort01=view.findViewById(R.id.sort01);
        search01=view.findViewById(R.id.search01);
        searchbutton01=view.findViewById(R.id.searchbutton01);

        // The rebuild dialog reuses this layout. It holds a text line and a bar, built here only
        // once per view.
        layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        progresstext=new EditText(getContext());
        progresstext.setInputType( android.text.InputType.TYPE_CLASS_NUMBER );
        progresstext.setMaxLines( 1 );
        progresstext.setText("しばらくお待ちください");
        layout.addView(progresstext);
        percent=0;

        // Horizontal bar from 0 to 100. The animated setProgress overload needs API 24 and setMin
        // needs API 26, so older devices use the plain calls.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        if(Build.VERSION.SDK_INT >= 24) {
            progressBar.setProgress(percent, true);
        }else{
            progressBar.setProgress(percent);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            progressBar.setMin(0);
        }
        layout.addView(progressBar);


        //バージョン番号と現在のDBversion、読み込み先のアセットファイル名を管理ファイル(values->string)で設定
        DBversion = Integer.parseInt(getString(R.string.db_version));
        DBasset=getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);
        // Reads the saved filter setting and keeps an editor for the settings dialog to write
        // back.
        data=getActivity().getSharedPreferences("DataSave",Context.MODE_PRIVATE);
        editor=data.edit();
        // SETTING01 defaults to true, so the filter is on until the user clears it.
        setItem[0]=data.getBoolean("SETTING01",true);

        // getDB reads pages, so the loop sets pages to each category in turn and restores the
        // saved value afterward.
        pages2=pages;
        //順番の保持が必要なデータはここでロード
        for (int i = 0; i < maxpages ; i++) {
            Log.d(">>>?>>>",""+subpage[i]);
            // Only an unset 0 becomes 1. A sub-page already kept by this fragment instance stays
            // as it is.
            if(subpage[i]==0){
                subpage[i]=1;
            }
            pages=i+1;
            getDB();
            if(list!=null) {
                // For example, 19 rows give (19-1)/18+1 = 2 sub-pages.
                submaxpage[i]=(list.size()-1)/maxnum+1;
            }else{
                submaxpage[i]=1;
            }
        }
        // The loop left list holding category 7, so the current category is loaded again before
        // the first draw.
        pages=pages2;
        getDB();

        setpages();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerItems);
        // ドロップダウンリストを選択した時に出るUI
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sort01.setAdapter(spinnerArrayAdapter);

        sort01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
                // An ArrayAdapter reports the position as the item id, so sortid is 0 or 1 here.
                // The list is reloaded because the order changes.
                sortid=(int)parent.getSelectedItemId();
                getDB();
                setpages();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Opens the main menu; each item index goes to exemenu unless the settings entry is still
        // locked.
        setting01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("メニュー")
                        .setCancelable(true)
                        .setItems(menulist, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity activity = (MainActivity) getActivity();
                                int b=0;
                                // Without an activity b stays 0, which keeps the settings entry
                                // locked.
                                if (activity!=null){b = activity.getBootCount();}
                                Log.d("bootcount",""+b);

                                // Settings (index 0) answer with a notice while the boot count is
                                // 2 or less; the other entries always run.
                                if(b<=2&&id==0){
                                    alertDialog = new AlertDialog.Builder(getActivity())
                                            .setMessage("本機能はまだ解放されていません")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    alertDialog.dismiss();
                                                }
                                            }).show();
                                }else {
                                    exemenu(id);
                                }
                            }
                        }).show();
            }
        });

        comment.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectQA();
            }
        });

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Enter only hides the keyboard and consumes the key. The search itself runs only from
        // searchbutton01.
        search01.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // キーボードのEnterが押されたか判定
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // キーボードを閉じる
                    inputMethodManager.hideSoftInputFromWindow(search01.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        searchbutton01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // On category 6, getDB reads the search text, recounts the sub-pages and goes back
                // to sub-page 1.
                getDB();
                setpages();

                // キーボードを閉じる
                inputMethodManager.hideSoftInputFromWindow(search01.getWindowToken(), 0);

            }
        });

        left01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Wraps from the first category to the last, then reloads because each category
                // has its own query.
                pages--;
                if(pages<1){
                    pages=maxpages;
                }
                getDB();
                setpages();
            }
        });

        right01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Wraps from the last category back to the first.
                pages++;
                if(pages>maxpages){
                    pages=1;
                }
                getDB();
                setpages();
            }
        });

        subup01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Sub-page moves only redraw: list already holds the whole category. Going up from
                // 1 wraps to the last sub-page.
                subpage[pages-1]--;
                if(subpage[pages-1]<1){
                    subpage[pages-1]=submaxpage[pages-1];
                }
                setpages();
            }
        });

        subdown01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Going down from the last sub-page wraps to 1.
                subpage[pages-1]++;
                if(subpage[pages-1]>submaxpage[pages-1]){
                    subpage[pages-1]=1;
                }
                setpages();
            }
        });

        start01.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each start button passes its 1-based slot (1..18) on the current sub-page.
                selectbutton(1);
            }
        });

        start02.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(2);
            }
        });

        start03.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(3);
            }
        });

        start04.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(4);
            }
        });

        start05.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(5);
            }
        });

        start06.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(6);
            }
        });

        start07.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(7);
            }
        });

        start08.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(8);
            }
        });

        start09.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(9);
            }
        });

        start10.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(10);
            }
        });

        start11.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(11);
            }
        });

        start12.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(12);
            }
        });

        start13.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(13);
            }
        });

        start14.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(14);
            }
        });

        start15.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(15);
            }
        });

        start16.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(16);
            }
        });

        start17.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(17);
            }
        });

        start18.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                selectbutton(18);
            }
        });

    }

    /**
     * Runs the main menu entry chosen by index: 0 settings, 1 feedback request, 2 exit, 3 close.
     */
    private void exemenu(int i){
        switch (i) {
            case 0:
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("設定")
                        .setMultiChoiceItems(setlist,setItem, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                setItem[which]=isChecked;
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                //設定内容を保存
                                editor.putBoolean("SETTING01",setItem[0] );
                                editor.apply();

                                // The filter changes the row counts, so every category's sub-pages
                                // are counted again as in onViewCreated, and a sub-page past the
                                // new last one moves to it.
                                pages2=pages;
                                for (int i = 0; i < maxpages ; i++) {
                                    pages=i+1;
                                    getDB();
                                    submaxpage[i]=list!=null?(list.size()-1)/maxnum+1:1;
                                    if(subpage[i]>submaxpage[i]){
                                        // Keeps the saved sub-page in range. For example, sub-page
                                        // 3 of a category that now has 2 sub-pages becomes 2.
                                        subpage[i]=submaxpage[i];
                                    }
                                }
                                pages=pages2;
                                getDB();
                                setpages();
                            }
                        }).show();
                break;
            case 1:
                // Builds the request text; "理解しました" opens the feedback form in a browser through
                // ACTION_VIEW.
                str="";
                str=str+"バグや依頼、ご意見などアプリに対するコメントを受けつけています。";
                str=str+"コメントがある方は以下の形式で入力をお願いします。\n\n";
                str=str+"アプリ名：脳内メーカー\n";
                str=str+"内容：\n";
                str=str+"[例]<診断名>のような診断を追加して欲しい。\n";
                str=str+"[例]<診断名>を診断している時に、たまに落ちる。\n";
                str=str+"など。";
                alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("お願い")
                        .setMessage(str)
                        .setPositiveButton("理解しました", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //web
                                Uri uri=Uri.parse("https://forms.example/feedback");
                                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton("やめておきます", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                return;
                            }
                        }).show();
                break;
            case 2:
                alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle("確認")
                        .setMessage("アプリを終了します。よろしいですか？(履歴からも削除されます)")
                        .setPositiveButton("終了する",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    // Finishes the activity and removes its task from the
                                    // recent-apps list, as the message says.
                                    activity.finishAndRemoveTask();
                                }
                            }
                        })
                        .setNeutralButton("終了しない", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                            }
                        }).show();
                break;
            case 3:
                // alertDialog still holds the menu dialog here, so this closes the menu.
                alertDialog.dismiss();
                break;
        }
    }


    /**
     * Fills list for the current pages value. Category 1 copies initlist. Categories 2 to 5 read
     * data001 rows whose higawari is 0, 1, 2 or 3, in filename order. Category 6 matches the
     * search text, and category 7 reads the bookmarked filenames. While setItem[0] is true, each
     * query adds "tag01 != 1".
     */
    private void getDB(){
        if(helper ==null){
            helper = new DBHelper(getActivity().getApplicationContext(),DBversion,DBasset,DBinsert);
        }

        MainActivity activity = (MainActivity) getActivity();
        // count is fetched again on every call, so sortData uses MainActivity's latest values.
        if (activity!=null){count = activity.getcount();}
        switch (pages){
            case 1:
                // A fresh list holds the initlist rows themselves, not copies.
                list = new ArrayList<String[]>();
                for (int i = 0; i < initlist.length ; i++) {
                    list.add(initlist[i]);
                }
                break;
            case 2:
                // sortid 0 gives ascending filename order and 1 descending. Values 2 and 3 query
                // ascending, then reorder by count column 2 or 0 through sortData.
                if(sortid==0) {
                    String sql = "select filename,title from data001 where higawari = 0 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 0 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==1){
                    String sql = "select filename,title from data001 where higawari = 0 and tag01 != 1 order by filename desc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 0 order by filename desc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==2){
                    String sql = "select filename,title from data001 where higawari = 0 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 0 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    // Reorders the rows by count column 2, from high to low.
                    sortData(2);
                }
                else if(sortid==3){
                    String sql = "select filename,title from data001 where higawari = 0 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 0 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    // Reorders the rows by count column 0, from high to low.
                    sortData(0);
                }
                break;
            case 3:
                if(sortid==0) {
                    String sql = "select filename,title from data001 where higawari = 1 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 1 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==1){
                    String sql = "select filename,title from data001 where higawari = 1 and tag01 != 1 order by filename desc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 1 order by filename desc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==2){
                    String sql = "select filename,title from data001 where higawari = 1 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 1 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(2);
                }
                else if(sortid==3){
                    String sql = "select filename,title from data001 where higawari = 1 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 1 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(0);
                }
                else if(sortid==4){
                    String sql = "";
                    list = helper.executeSQL(sql);
                } break;
            case 4:
                if(sortid==0) {
                    String sql = "select filename,title from data001 where higawari = 2 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 2 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==1){
                    String sql = "select filename,title from data001 where higawari = 2 and tag01 != 1 order by filename desc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 2 order by filename desc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==2){
                    String sql = "select filename,title from data001 where higawari = 2 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 2 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(2);
                }
                else if(sortid==3){
                    String sql = "select filename,title from data001 where higawari = 2 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 2 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(0);
                } break;
            case 5:
                if(sortid==0) {
                    String sql = "select filename,title from data001 where higawari = 3 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 3 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==1){
                    String sql = "select filename,title from data001 where higawari = 3 and tag01 != 1 order by filename desc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 3 order by filename desc;";
                    }
                    list = helper.executeSQL(sql);
                }else if(sortid==2){
                    String sql = "select filename,title from data001 where higawari = 3 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 3 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(2);
                }
                else if(sortid==3){
                    String sql = "select filename,title from data001 where higawari = 3 and tag01 != 1 order by filename asc;";
                    if (!setItem[0]) {
                        sql = "select filename,title from data001 where higawari = 3 order by filename asc;";
                    }
                    list = helper.executeSQL(sql);
                    sortData(0);
                } break;
            case 6:
                // Category 6: the search box text forms the filter. An empty box shows no buttons.
                String searchstr=search01.getText().toString();
                if(!searchstr.isEmpty()) {
                    // SQL文字列リテラル用にシングルクォートをエスケープ
                    String escaped=searchstr.replace("'","''");
                    // The % on both sides of the text matches titles that contain it anywhere.
                    String sql = "select filename,title from data001 where title LIKE '%"+escaped+"%';";
                    if(setItem[0]) {
                        sql = "select filename,title from data001 where title LIKE '%"+escaped+"%' and tag01 != 1;";
                    }
                    list = helper.executeSQL(sql);
                    // Search results change on each call, so their sub-page count is set here, not
                    // only in onViewCreated.
                    submaxpage[pages-1]=(list.size()-1)/maxnum+1;
                }else{
                    list=null;
                    submaxpage[pages-1]=1;
                }
                // Every load of category 6, including paging back to it, starts again at sub-page
                // 1.
                subpage[pages-1]=1;
                break;
            case 7:
                // Category 7: the character at index i of the bookmark string marks filename i+1.
                // For example "0101" gives "... where (filename = 2 OR filename = 4)".
                String sql="";
                String bookmark= data.getString(getString(R.string.bookmark01),"");
                for (int i = 0; i < bookmark.length() ; i++) {
                    if(bookmark.substring(i,i+1).equals("1")){
                        if(sql.isEmpty()){
                            sql="select filename,title from data001 where (filename = "+(i+1);
                        }else{
                            sql+=" OR filename = "+(i+1);
                        }
                    }
                }
                if(!sql.isEmpty()){
                    // The parentheses keep the OR group together, so the tag01 condition added
                    // next applies to every bookmarked row.
                    sql+=")";
                }
                if(setItem[0]&&!sql.isEmpty()){
                    sql+=" and tag01 != 1;";
                }
                // If no character is "1", sql stays empty and is still passed to executeSQL. This
                // case keeps the submaxpage counted in onViewCreated or after the settings dialog.
                list=helper.executeSQL(sql);
                break;
        }
    }

    /**
     * Reorders list from high to low by count.get(filename-1)[type]. Each row is copied with that
     * value in front, sorted, and written back without it. For example {"5","Foo"} with
     * count.get(4)[2]=12 becomes {"12","5","Foo"} while sorting.
     */
    private void sortData(int type){
        ArrayList<String[]> blist=new ArrayList<String[]>();
        // An empty list is left as it is, since the row width is read from list.get(0).
        if(list.size()>0){
            String strary[]=new String[list.get(0).length+1];
            Comparator<String[]> comparator = new Comparator<String[]>(){
                @Override
                public int compare(String[] s1, String[] s2) {
                    int t2 = Integer.parseInt(s2[0]);
                    int t1 = Integer.parseInt(s1[0]);
                    // 先頭の値で降順に並べる
                    return Integer.compare(t2, t1);
                }
            };

            try{
                for (int j = 0; j < list.size(); j++) {
                    // A filename outside count or a non-numeric field throws. The catch only logs
                    // it, so list keeps its query order.
                    strary[0]=""+count.get(Integer.parseInt(list.get(j)[0])-1)[type];
                    for (int k = 0; k < list.get(j).length; k++) {
                        strary[k+1]=list.get(j)[k];
                    }
                    // strary is reused for every row, so each added row must be a clone.
                    blist.add(strary.clone());
                }

                // Collections.sort is stable, so rows with equal counts keep their ascending
                // filename order.
                Collections.sort(blist,comparator);

                //listの書き換え
                String[] ary = new String[list.get(0).length];
                // Rows are rebuilt into list in place, keeping the other references to the same
                // list object valid.
                list.clear();
                for (int c = 0; c < blist.size(); c++) {
                    for (int k = 0; k < ary.length; k++) {
                        ary[k]=blist.get(c)[k+1];
                    }
                    list.add(ary.clone());
                }

            }catch(Exception e){
                Log.d("Exception",""+e);
            }
        }
    }

    /**
     * Maps a start button slot back to its row in list and opens that diagnosis through
     * MainActivity.changeview.
     */
    private void selectbutton(int num){
        MainActivity activity = (MainActivity) getActivity();

        // Row index = (sub-page-1)*18 + (slot-1). For example sub-page 2, slot 3 gives 18+2 = 20.
        // Only logged; the calls below compute the same index.
        int pos=(subpage[pages-1]-1)*maxnum+(num-1);
        Log.d(">>>",""+pos);
        if(pages==1){
            // Category 1 sends mode 3 and the initlist id as it is, for example "2" for 今日の脳内診断.
            if (activity!=null){activity.changeview(3,Integer.parseInt(list.get(((subpage[pages-1]-1)*maxnum)+(num-1))[0]));}
        }else{
            // The other categories send mode 2 and filename-1, a 0-based index.
            if (activity!=null){activity.changeview(2,Integer.parseInt(list.get(((subpage[pages-1]-1)*maxnum)+(num-1))[0])-1);}
        }
    }

    /**
     * Draws the current category and sub-page: which controls show, the title line, the eighteen
     * buttons and the sub-page arrows.
     */
    private void setpages(){
        // The search box and button show only on category 6. The sort spinner hides on 6 and 7,
        // whose queries do not read sortid.
        if(pages==6){
            //検索
            sort01.setVisibility(View.INVISIBLE);
            search01.setVisibility(View.VISIBLE);
            searchbutton01.setVisibility(View.VISIBLE);
        }else if(pages==7){
            //お気に入り
            sort01.setVisibility(View.INVISIBLE);
            search01.setVisibility(View.INVISIBLE);
            searchbutton01.setVisibility(View.INVISIBLE);
        }else{
            sort01.setVisibility(View.VISIBLE);
            search01.setVisibility(View.INVISIBLE);
            searchbutton01.setVisibility(View.INVISIBLE);
        }

        if(submaxpage[pages-1]==1){
            // For example pages 2 with one sub-page gives "(2/7ページ)\n名前診断". The next branch
            // appends the sub-page, such as "(3)".
            textselect01.setText("(" + pages + "/" + maxpages + "ページ)\n" + stagename[pages-1]);
        }else {
            textselect01.setText("(" + pages + "/" + maxpages + "ページ)\n" + stagename[pages-1]+"("+subpage[pages-1]+")");
        }

        // Every button and arrow is hidden first, so slots past the end of list stay hidden.
        start01.setText("");start01.setVisibility(View.INVISIBLE);
        start02.setText("");start02.setVisibility(View.INVISIBLE);
        start03.setText("");start03.setVisibility(View.INVISIBLE);
        start04.setText("");start04.setVisibility(View.INVISIBLE);
        start05.setText("");start05.setVisibility(View.INVISIBLE);
        start06.setText("");start06.setVisibility(View.INVISIBLE);
        start07.setText("");start07.setVisibility(View.INVISIBLE);
        start08.setText("");start08.setVisibility(View.INVISIBLE);
        start09.setText("");start09.setVisibility(View.INVISIBLE);
        start10.setText("");start10.setVisibility(View.INVISIBLE);
        start11.setText("");start11.setVisibility(View.INVISIBLE);
        start12.setText("");start12.setVisibility(View.INVISIBLE);
        start13.setText("");start13.setVisibility(View.INVISIBLE);
        start14.setText("");start14.setVisibility(View.INVISIBLE);
        start15.setText("");start15.setVisibility(View.INVISIBLE);
        start16.setText("");start16.setVisibility(View.INVISIBLE);
        start17.setText("");start17.setVisibility(View.INVISIBLE);
        start18.setText("");start18.setVisibility(View.INVISIBLE);
        subup01.setVisibility(View.INVISIBLE);
        subdown01.setVisibility(View.INVISIBLE);

        if(list==null){
            return;
        }
        // Slot k shows when list.size() >= (sub-page-1)*18+k. For example 40 rows on sub-page 3
        // have base 36, so slots 1 to 4 show.
        if (list.size() >= (subpage[pages-1]-1)*maxnum+1) {
            start01.setText(list.get(((subpage[pages-1]-1)*maxnum))[1]);start01.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+2) {
            start02.setText(list.get(((subpage[pages-1]-1)*maxnum)+1)[1]);start02.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+3) {
            start03.setText(list.get(((subpage[pages-1]-1)*maxnum)+2)[1]);start03.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+4) {
            start04.setText(list.get(((subpage[pages-1]-1)*maxnum)+3)[1]);start04.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+5) {
            start05.setText(list.get(((subpage[pages-1]-1)*maxnum)+4)[1]);start05.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+6) {
            start06.setText(list.get(((subpage[pages-1]-1)*maxnum)+5)[1]);start06.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+7) {
            start07.setText(list.get(((subpage[pages-1]-1)*maxnum)+6)[1]);start07.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+8) {
            start08.setText(list.get(((subpage[pages-1]-1)*maxnum)+7)[1]);start08.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+9) {
            start09.setText(list.get(((subpage[pages-1]-1)*maxnum)+8)[1]);start09.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+10) {
            start10.setText(list.get(((subpage[pages-1]-1)*maxnum)+9)[1]);start10.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+11) {
            start11.setText(list.get(((subpage[pages-1]-1)*maxnum)+10)[1]);start11.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+12) {
            start12.setText(list.get(((subpage[pages-1]-1)*maxnum)+11)[1]);start12.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+13) {
            start13.setText(list.get(((subpage[pages-1]-1)*maxnum)+12)[1]);start13.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+14) {
            start14.setText(list.get(((subpage[pages-1]-1)*maxnum)+13)[1]);start14.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+15) {
            start15.setText(list.get(((subpage[pages-1]-1)*maxnum)+14)[1]);start15.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+16) {
            start16.setText(list.get(((subpage[pages-1]-1)*maxnum)+15)[1]);start16.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+17) {
            start17.setText(list.get(((subpage[pages-1]-1)*maxnum)+16)[1]);start17.setVisibility(View.VISIBLE);
        }
        if (list.size() >= (subpage[pages-1]-1)*maxnum+18) {
            start18.setText(list.get(((subpage[pages-1]-1)*maxnum)+17)[1]);start18.setVisibility(View.VISIBLE);
        }


        // The up arrow shows except on the first sub-page and the down arrow except on the last;
        // with one sub-page neither shows.
        if(subpage[pages-1]!=1){
            subup01.setVisibility(View.VISIBLE);
        }
        if(subpage[pages-1]!=submaxpage[pages-1]){
            subdown01.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Problem menu: entries 0 and 1 offer to rebuild the database, 2 opens the feedback form, and
     * 3 only closes the menu.
     */
    private void selectQA(){
        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("どんな問題ですか？")
                .setCancelable(true)
                .setItems(QAlist, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case 0:
                                //特定の診断で常に落ちる場合
                                str="特定の診断で常に落ちる場合で、アプリ再起動を行っても症状がなおらない場合は、";
                                str=str+"情報を再構築することで動作が改善されることがあります。";
                                str=str+"この作業には多少の時間がかかり、完了するまで待つ必要があります。";
                                str=str+"情報を再構築しますか？";
                                alertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle("確認")
                                        .setMessage(str)
                                        .setPositiveButton("情報を再構築する",  new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                rebuildingDB();
                                            }
                                        })
                                        .setNegativeButton("しない", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                alertDialog.dismiss();
                                            }
                                        }).show();
                                break;
                            case 1:
                                //違う診断が表示される場合
                                str="違う診断が表示される場合で、アプリ再起動を行っても症状がなおらない場合は、";
                                str=str+"情報を再構築することで動作が改善されることがあります。";
                                str=str+"この作業には多少の時間がかかり、完了するまで待つ必要があります。";
                                str=str+"情報を再構築しますか？";
                                alertDialog = new AlertDialog.Builder(getContext())
                                        .setTitle("確認")
                                        .setMessage(str)
                                        .setPositiveButton("情報を再構築する",  new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                rebuildingDB();
                                            }
                                        })
                                        .setNegativeButton("しない", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                alertDialog.dismiss();
                                            }
                                        }).show();
                                break;
                            case 2:
                                //上記以外の問題
                                str="";
                                str=str+"本アプリに対して問題がございましたら、";
                                str=str+"以下の形式で入力をお願いします。\n\n";
                                str=str+"アプリ名：脳内メーカー\n";
                                str=str+"内容：\n";
                                str=str+"[例]たまに落ちる。頻度はxx回に1回くらい。\n";
                                str=str+"など。";
                                alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle("お願い")
                                        .setMessage(str)
                                        .setPositiveButton("理解しました", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Uri uri=Uri.parse("https://forms.example/feedback");
                                                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNeutralButton("やめておきます", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                return;
                                            }
                                        }).show();
                                break;
                            case 3:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Deletes and recreates the local database through helper, then starts the update chain with
     * AsyncState 0 and shows the progress dialog. The chain continues in createListener.
     */
    private void rebuildingDB(){
        //初期化
        updateData.clear();
        updateItem.clear();
        AsyncState=0;
        helper.deleteDataBase();
        try {
            helper.createEmptyDataBase();
        } catch (IOException e) {
            // An IOException only shows a toast; the chain still starts. An SQLException is
            // rethrown to the caller.
            Toast.makeText(getContext(), "データベースが作成できませんでした。", Toast.LENGTH_SHORT).show();
        } catch (SQLException mSQLException) {
            throw mSQLException;
        }
        if(helper ==null){helper = new DBHelper(getContext().getApplicationContext(),DBversion,DBasset,DBinsert);}
        // The row count of the recreated data001 goes to ExecTask as the second argument, next to
        // the address.
        list = helper.executeSQL("select * from data001 order by filename asc;");


        // The debug string resource picks the address: "0" selects the normal update page, any
        // other value the debug one.
        if (getString(R.string.debug).equals("0")){
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            extask01.execute("https://updates.example/update.html",""+list.size());
        }else{
            extask01 = new ExecTask();
            extask01.setListener(createListener());
            extask01.execute("https://updates.example/debugupdate.html",""+list.size());
        }
        // The progress layout built in onViewCreated is shown here and stays up until the count
        // step dismisses it. A dismissed dialog of an earlier rebuild still holds it, so it is
        // taken out of that one first.
        if(layout.getParent()!=null){((ViewGroup)layout.getParent()).removeView(layout);}
        alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("データ更新中")
                .setView(layout)
                .show();
    }

    /**
     * Builds the callback for one ExecTask. Each step sets AsyncState before starting the next
     * task, so the next onSuccess parses its string under the new state. Every path ends with the
     * count step (state 3).
     */
    private ExecTask.Listener createListener(){
        return new ExecTask.Listener(){
            @Override
            public void onSuccess(String str) {
                Log.d("LOG2:",AsyncState+"->"+str);
                Boolean flag=false;
                // State 0: the text between <body> and </body> starts with a field count n,
                // followed by <p>...</p> records whose fields each end with a comma. For example
                // "3<p>a,b,c,</p><p>d,e,</p>" gives {a,b,c} and {d,e,""}.
                if(AsyncState==0){
                    //data
                    if(str.length()>0) {
                        try {
                            progressBar.setProgress(10);
                            String body = str.substring(str.indexOf("<body>") + 6, str.indexOf("</body>"));
                            Log.d("LOG0-1:", "->" + body);

                            // The field count is the text before the first <p>; each record gets
                            // exactly n fields, and missing ones are filled with "".
                            int n = Integer.parseInt(body.substring(0, body.indexOf("<p>")));

                            String[] ary = new String[n];
                            while (body.length() > 0) {
                                //<p>～</p>のカット
                                str = body.substring(body.indexOf("<p>") + 3, body.indexOf("</p>"));
                                for (int i = 0; i < ary.length; i++) {
                                    if (str.length() > 0) {
                                        ary[i] = str.substring(0, str.indexOf(","));
                                        str = str.substring(str.indexOf(",") + 1);
                                    }else{
                                        ary[i] = "" ;
                                    }
                                }
                                // ary is reused for every record, so each stored row is a clone.
                                updateData.add(ary.clone());

                                // Cutting past </p> also drops the leading count on the first
                                // pass. A field without its comma, or text left without <p>,
                                // throws, and the catch stops parsing while keeping the rows read
                                // so far.
                                body = body.substring(body.indexOf("</p>") + 4);
                                Log.d("LOG0-3",str+"\n");
                            }

                        } catch (Exception e) {
                            Log.d("Exception01", "" + e);
                        }

                        try{
                            // The item table's row count goes out with the item request. If the
                            // query fails, the chain skips to the count step.
                            listitem = helper.executeSQL("select * from item000001 order by number asc;");
                            Log.d("LOG0-4:","->"+listitem.size());

                            AsyncState=1;
                            if (getString(R.string.debug).equals("0")){
                                extask01 = new ExecTask();
                                extask01.setListener(createListener());
                                extask01.execute("https://updates.example/update2.html",""+listitem.size());
                            }else{
                                extask01 = new ExecTask();
                                extask01.setListener(createListener());
                                extask01.execute("https://updates.example/debugupdate2.html",""+listitem.size());
                            }
                        }catch (Exception e) {
                            Log.d("Exception02", "" + e);

                            AsyncState=3;
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            extask01.execute("https://updates.example/count2.html","");
                        }
                    }else{
                        AsyncState=3;
                        extask01 = new ExecTask();
                        extask01.setListener(createListener());
                        extask01.execute("https://updates.example/count2.html","");
                    }
                }else if (AsyncState==1){
                    //item
                    if(str.length()>0) {
                        try {
                            progressBar.setProgress(20);
                            String body = str.substring(str.indexOf("<body>") + 6, str.indexOf("</body>"));
                            Log.d("LOG1-1:", "->" + body);
                            String[] ary;
                            // A body without <p> carries only the field count and no records, so
                            // body is emptied and the loop below adds nothing.
                            if(body.contains("<p>")){
                                ary = new String[Integer.parseInt(body.substring(0, body.indexOf("<p>")))];
                            }else{
                                ary = new String[Integer.parseInt(body)];
                                body="";
                            }
                            Log.d("LOG1-2:", "->" + ary.length);

                            while (body.length() > 0) {
                                //<p>～</p>のカット
                                str = body.substring(body.indexOf("<p>") + 3, body.indexOf("</p>"));
                                for (int i = 0; i < ary.length; i++) {
                                    if (str.length() > 0) {
                                        ary[i] = str.substring(0, str.indexOf(","));
                                        str = str.substring(str.indexOf(",") + 1);
                                    }else{
                                        ary[i] = "" ;
                                    }
                                }
                                updateItem.add(ary.clone());

                                body = body.substring(body.indexOf("</p>") + 4);
                                Log.d("LOG3", str + "\n");
                            }

                            // Checks the record fields at indexes 7, 9, 11 and so on that parse as
                            // integers. Each must be the first field of a fetched item, or not
                            // above the row count of item000001. For example, field "25" with no
                            // matching item and 20 rows fails, sends a report and clears flag.
                            flag = true;
                            for (int i = 0; i < updateData.size(); i++) {
                                for (int j = 7; j < updateData.get(i).length; j+=2) {
                                    if(isNumber(updateData.get(i)[j])){
                                        boolean b=false;
                                        for (int k = 0; k < updateItem.size(); k++) {
                                            if(updateData.get(i)[j].equals(updateItem.get(k)[0])){
                                                b=true;
                                            }
                                        }
                                        if(!b){
                                            listitem = helper.executeSQL("select count(*) from item000001;");
                                            int datamax = Integer.parseInt(listitem.get(0)[0]);
                                            int a = Integer.parseInt(updateData.get(i)[j]);
                                            if (datamax < a) {
                                                // The report's answer is not read, so it never enters these steps.
                                                extask01 = new ExecTask();
                                                extask01.execute("https://updates.example/recording.html","1");

                                                flag=false;
                                            }
                                        }
                                    }
                                    progressBar.setProgress(percent);
                                }
                            }
                            Log.d("FLAG",""+flag);

                            // Inserts run only when every check passed and at least one record or
                            // item was fetched; otherwise the chain goes on to the counts.
                            if(flag&&(updateData.size()>0||updateItem.size()>0)){
                                //SQLの実行
                                int a=0;
                                // Record inserts fill indexes 0 to a-1 and item inserts follow
                                // from a. For example 2 records and 1 item give record inserts at
                                // 0 and 1 and the item insert at 2.
                                String[] sqlary = new String[ updateData.size()+updateItem.size()];
                                for (int i = 0; i < updateData.size(); i++) {
                                    sqlary[i] = "insert into data001 VALUES(";
                                    for (int j = 0; j < updateData.get(i).length - 1; j++) {
                                        // Each value is quoted, so a row {5, x} becomes insert
                                        // into data001 VALUES("5","x");
                                        sqlary[i] += quoteValue(updateData.get(i)[j]) + ",";
                                    }
                                    sqlary[i] += quoteValue(updateData.get(i)[updateData.get(i).length - 1]);
                                    sqlary[i] += ");";
                                    a++;
                                }
                                for (int i = 0; i < updateItem.size(); i++) {
                                    sqlary[a+i] = "insert into item000001 VALUES(";
                                    for (int j = 0; j < updateItem.get(i).length - 1; j++) {
                                        sqlary[a+i] += quoteValue(updateItem.get(i)[j]) + ",";
                                    }
                                    sqlary[a+i] += quoteValue(updateItem.get(i)[updateItem.get(i).length - 1]);
                                    sqlary[a+i] += ");";
                                }

                                AsyncState=2;
                                extask01 = new ExecTask();
                                extask01.setListener(createListener());
                                // The insert statements go to ExecTask, and its result comes back
                                // under AsyncState 2.
                                extask01.execute(sqlary);
                            }else {

                                AsyncState=3;
                                extask01 = new ExecTask();
                                extask01.setListener(createListener());
                                extask01.execute("https://updates.example/count2.html","");
                            }

                        } catch (Exception e) {
                            // Any parse or check failure in the item step leads on to the count
                            // step.
                            Log.d("Exception1", "" + e);
                            AsyncState=3;
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            extask01.execute("https://updates.example/count2.html","");
                        }
                    }else{
                        AsyncState=3;
                        extask01 = new ExecTask();
                        extask01.setListener(createListener());
                        extask01.execute("https://updates.example/count2.html","");
                    }
                }else if (AsyncState==2){
                    //データリロード
                    if(helper ==null){helper = new DBHelper(getContext().getApplicationContext(),DBversion,DBasset,DBinsert);}
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity!=null){activity.list = helper.executeSQL("select * from data001 order by filename asc;");}
                    getDB();
                    setpages();


                    AsyncState=3;
                    extask01 = new ExecTask();
                    extask01.setListener(createListener());
                    extask01.execute("https://updates.example/count2.html","");
                }else{
                    if(str.length()>0) {
                        try {
                            String body = str.substring(str.indexOf("<body>") + 6, str.indexOf("</body>"));
                            // row is reused for every triple, so each stored entry is a clone.
                            int[] row = new int[3];
                            count.clear();
                            while (body.length() > 0) {
                                //最後に一度だけエラーが発生する、これ以上でないよ！って合図を待つ
                                try {
                                    row[0] = Integer.parseInt(body.substring(0, body.indexOf(",")));
                                    str = body.substring(body.indexOf(",") + 1);
                                    row[1] = Integer.parseInt(str.substring(0, str.indexOf(",")));
                                    body = str.substring(str.indexOf(",") + 1);
                                    row[2] = Integer.parseInt(body.substring(0, body.indexOf("<BR>")));
                                    body = body.substring(body.indexOf("<BR>") + 4);
                                    count.add(row.clone());
                                } catch (Exception e) {
                                    break;
                                }
                            }

                            //メインのキャッシュにコピーを持っておく
                            MainActivity activity = (MainActivity) getActivity();
                            // getDB fetches count from MainActivity on each call, so handing it
                            // over here lets later sorts use the new values.
                            if (activity!=null){activity.setcount(count);}

                            // Closes the progress dialog opened by rebuildingDB and shows the
                            // finish message.
                            alertDialog.dismiss();
                            str="問題が解消しているかご確認ください。\n";
                            str+="問題が解決したかどうか";
                            str+="「メニュー→ご意見・コメントを投稿する」";
                            str+="より情報提供をお願いします。";
                            alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("情報を再構築しました")
                                    .setMessage(str)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            alertDialog.dismiss();
                                        }
                                    }).show();

                        } catch (Exception e) {
                            Log.d("Exception2", "" + e);
                        }
                    }
                }
            }
        };
    }

    private void setupprogress(){
        progressBar.setProgress(percent);
    }

    private static String quoteValue(String value){
        // Wraps the value in double quotes and doubles each quote inside it, so ab"c becomes
        // "ab""c". A null value becomes "null" through String.valueOf.
        return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
    }

    /**
     * True when Integer.parseInt accepts the text. "", "7a", null and values outside the int range
     * all give false.
     */
    public boolean isNumber(String s){
        try{
            Integer.parseInt(s);
            return true;
        }catch (NumberFormatException e){
            return false;
        }
    }
}
