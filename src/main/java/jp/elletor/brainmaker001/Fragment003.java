/*
 * Shows one of four name-based diagnoses, picked by the integer "number" from the fragment
 * arguments, and draws the result as a 36-cell grid of single characters. onViewCreated binds the
 * views, sets the titles and visibility of the second name field for the mode, and may prefill the
 * names saved in the "DataSave" preferences. A start-button click adds up a per-character score
 * for each name from the namescore table through a DBHelper that is created on first use. It may
 * add a date term, then reduces the sum with a modulo to pick a string from the Data object, and
 * setdata spreads that string over the cells with one colour per character. Typing in either name
 * field clears the grid and shows the start button again, so each diagnosis runs once per edit.
 */
package jp.elletor.brainmaker001;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment hosted by MainActivity; the mode in "number" is fixed once onViewCreated has read it,
 * and both listeners and the click handler branch on it.
 */
public class Fragment003 extends Fragment
{

    ImageView image001;
    EditText kaitou01;
    EditText kaitou02;
    /**
     * Cells of the result grid; brain01 to brain36 take the characters at string offsets 0 to 35
     * in setdata and are blanked by the key listeners.
     */
    TextView brain01;
    TextView brain02;
    TextView brain03;
    TextView brain04;
    TextView brain05;
    TextView brain06;
    TextView brain07;
    TextView brain08;
    TextView brain09;
    TextView brain10;
    TextView brain11;
    TextView brain12;
    TextView brain13;
    TextView brain14;
    TextView brain15;
    TextView brain16;
    TextView brain17;
    TextView brain18;
    TextView brain19;
    TextView brain20;
    TextView brain21;
    TextView brain22;
    TextView brain23;
    TextView brain24;
    TextView brain25;
    TextView brain26;
    TextView brain27;
    TextView brain28;
    TextView brain29;
    TextView brain30;
    TextView brain31;
    TextView brain32;
    TextView brain33;
    TextView brain34;
    TextView brain35;
    TextView brain36;
    Button start01;
    /**
     * Mode from the arguments: 0 and 2 take one name, 1 takes two, 3 only sets a title; any other
     * value leaves the layout defaults and makes the button do nothing.
     */
    int number;
    TextView texttitle01;
    TextView texttitle02;
    TextView texttitle03;
    /**
     * Preferences file "DataSave": SETTING01 and SETTING02 are flags read here, NAME1 and NAME2
     * hold the last names used; editor is the single editor used for every write.
     */
    SharedPreferences data;
    SharedPreferences.Editor editor;
    ImageButton return01;
    AlertDialog alertDialog;

    private InputMethodManager inputMethodManager;
    /**
     * Created lazily on the first start click and then reused for every later lookup in this
     * fragment instance.
     */
    private DBHelper helper;
    ImageButton twitter01;
    /**
     * Constructor arguments for DBHelper, read from string resources in onViewCreated so they are
     * set before any click can create the helper.
     */
    String DBasset;
    String DBinsert;
    int DBversion;

    /**
     * Table of id strings paired with titles; the ids are text, not ints.
     */
    String[][] initlist = {
            {"0","脳内診断"},
            {"1","相性脳内診断"},
            {"2","敵味方診断"},
            {"3","今日の脳内診断"}
    };

    /**
     * Source of result strings: getData for modes 0 and 2, getData2 with its own length for mode
     * 1.
     */
    Data mon = new Data();

    /**
     * Inflates the layout only; the view lookups and listeners live in onViewCreated, which runs
     * after this returns a view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.fragment_fragment003,container,false);
    }

    /**
     * Binds views, loads settings and installs the listeners; everything the click handler needs
     * (helper parameters, prefs, the mode) is set here first.
     */
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The fragment must be created with an arguments Bundle, since args is used without a null
        // check; a missing "number" key gives mode 0.
        Bundle args = getArguments();

        number = args.getInt("number",0);
        image001 = view.findViewById(R.id.image001);
        kaitou01 = view.findViewById(R.id.kaitou01);
        kaitou02 = view.findViewById(R.id.kaitou02);
        start01 = view.findViewById(R.id.start01);
        texttitle01 = view.findViewById(R.id.texttitle01);
        texttitle02 = view.findViewById(R.id.texttitle02);
        texttitle03 = view.findViewById(R.id.texttitle03);
        brain01 = view.findViewById(R.id.brain01);
        brain02 = view.findViewById(R.id.brain02);
        brain03 = view.findViewById(R.id.brain03);
        brain04 = view.findViewById(R.id.brain04);
        brain05 = view.findViewById(R.id.brain05);
        brain06 = view.findViewById(R.id.brain06);
        brain07 = view.findViewById(R.id.brain07);
        brain08 = view.findViewById(R.id.brain08);
        brain09 = view.findViewById(R.id.brain09);
        brain10 = view.findViewById(R.id.brain10);
        brain11 = view.findViewById(R.id.brain11);
        brain12 = view.findViewById(R.id.brain12);
        brain13 = view.findViewById(R.id.brain13);
        brain14 = view.findViewById(R.id.brain14);
        brain15 = view.findViewById(R.id.brain15);
        brain16 = view.findViewById(R.id.brain16);
        brain17 = view.findViewById(R.id.brain17);
        brain18 = view.findViewById(R.id.brain18);
        brain19 = view.findViewById(R.id.brain19);
        brain20 = view.findViewById(R.id.brain20);
        brain21 = view.findViewById(R.id.brain21);
        brain22 = view.findViewById(R.id.brain22);
        brain23 = view.findViewById(R.id.brain23);
        brain24 = view.findViewById(R.id.brain24);
        brain25 = view.findViewById(R.id.brain25);
        brain26 = view.findViewById(R.id.brain26);
        brain27 = view.findViewById(R.id.brain27);
        brain28 = view.findViewById(R.id.brain28);
        brain29 = view.findViewById(R.id.brain29);
        brain30 = view.findViewById(R.id.brain30);
        brain31 = view.findViewById(R.id.brain31);
        brain32 = view.findViewById(R.id.brain32);
        brain33 = view.findViewById(R.id.brain33);
        brain34 = view.findViewById(R.id.brain34);
        brain35 = view.findViewById(R.id.brain35);
        brain36 = view.findViewById(R.id.brain36);
        return01 = view.findViewById(R.id.return01);
        twitter01 = view.findViewById(R.id.twitter01);
        // The db_version resource must hold a plain integer, or parseInt throws
        // NumberFormatException and the view setup stops here.
        DBversion = Integer.parseInt(getString(R.string.db_version));
        DBasset = getString(R.string.db_asset);
        DBinsert = getString(R.string.db_insert);

        // MODE_PRIVATE keeps the file to this app; the editor is taken once and reused, and each
        // write is followed by apply, which saves without blocking.
        data = getActivity().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        editor = data.edit();

        // Sets the labels for each mode; modes 0 and 2 hide kaitou02 with INVISIBLE, so it keeps
        // its space in the layout.
        switch (number)
        {
            case 0:
                texttitle01.setText("脳内診断");
                // SETTING02 defaults to true, so the saved names are restored unless the flag was
                // stored as false; with no saved name the field gets an empty string.
                if(data.getBoolean("SETTING02",true))
                {
                    kaitou01.setText(data.getString("NAME1",""));
                    kaitou02.setText(data.getString("NAME2",""));
                }
                texttitle02.setText("の診断");
                kaitou02.setVisibility(View.INVISIBLE);
                texttitle03.setText("");
                start01.setText("診断する");
                break;
            case 1:
                texttitle01.setText("相性脳内診断");
                if(data.getBoolean("SETTING02",true))
                {
                    kaitou01.setText(data.getString("NAME1",""));
                    kaitou02.setText(data.getString("NAME2",""));
                }
                texttitle02.setText("は");
                kaitou02.setVisibility(View.VISIBLE);
                texttitle03.setText("のことを…");
                start01.setText("診断する");
                break;
            case 2:
                texttitle01.setText("今日の脳内診断");
                if(data.getBoolean("SETTING02",true))
                {
                    kaitou01.setText(data.getString("NAME1",""));
                    kaitou02.setText(data.getString("NAME2",""));
                }
                texttitle02.setText("の診断");
                kaitou02.setVisibility(View.INVISIBLE);
                texttitle03.setText("");
                start01.setText("診断する");
                break;
            // Mode 3 restores only the first name and does not change texttitle02, texttitle03 or
            // the visibility of kaitou02, so they keep their layout values.
            case 3:
                texttitle01.setText("敵味方診断");
                if(data.getBoolean("SETTING02",true))
                {
                    kaitou01.setText(data.getString("NAME1",""));
                }

                start01.setText("診断する");
                break;
            default:
                break;
        }

        // The back button hands control to the host; the cast needs the activity to be
        // MainActivity, or a ClassCastException is thrown on click.
        return01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity)getActivity()).changeview(1,0);
            }
        });

        // Kept in a field so both key listeners can hide the soft keyboard with the window token
        // of their own field.
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Watches hardware-style key events on the first name field so that any edit clears a
        // result that no longer matches the text.
        kaitou01.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter on key down only closes the keyboard and is consumed (true), so no newline
                // is inserted and the grid is not cleared.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    inputMethodManager.hideSoftInputFromWindow(kaitou01.getWindowToken(), 0);
                    return true;
                }
                // Every other key event, both down and up, blanks all 36 cells; the text colours
                // set by setColor stay until the next result overwrites them.
                brain01.setText("");
                brain02.setText("");
                brain03.setText("");
                brain04.setText("");
                brain05.setText("");
                brain06.setText("");
                brain07.setText("");
                brain08.setText("");
                brain09.setText("");
                brain10.setText("");
                brain11.setText("");
                brain12.setText("");
                brain13.setText("");
                brain14.setText("");
                brain15.setText("");
                brain16.setText("");
                brain17.setText("");
                brain18.setText("");
                brain19.setText("");
                brain20.setText("");
                brain21.setText("");
                brain22.setText("");
                brain23.setText("");
                brain24.setText("");
                brain25.setText("");
                brain26.setText("");
                brain27.setText("");
                brain28.setText("");
                brain29.setText("");
                brain30.setText("");
                brain31.setText("");
                brain32.setText("");
                brain33.setText("");
                brain34.setText("");
                brain35.setText("");
                brain36.setText("");
                start01.setVisibility(View.VISIBLE);
                // Returns false so the EditText still handles the key and the typed character
                // reaches the field.
                return false;
            }
        });

        // Same behaviour as the first field's listener, applied to the second name used by mode 1.
        kaitou02.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    inputMethodManager.hideSoftInputFromWindow(kaitou02.getWindowToken(), 0);
                    return true;
                }
                brain01.setText("");
                brain02.setText("");
                brain03.setText("");
                brain04.setText("");
                brain05.setText("");
                brain06.setText("");
                brain07.setText("");
                brain08.setText("");
                brain09.setText("");
                brain10.setText("");
                brain11.setText("");
                brain12.setText("");
                brain13.setText("");
                brain14.setText("");
                brain15.setText("");
                brain16.setText("");
                brain17.setText("");
                brain18.setText("");
                brain19.setText("");
                brain20.setText("");
                brain21.setText("");
                brain22.setText("");
                brain23.setText("");
                brain24.setText("");
                brain25.setText("");
                brain26.setText("");
                brain27.setText("");
                brain28.setText("");
                brain29.setText("");
                brain30.setText("");
                brain31.setText("");
                brain32.setText("");
                brain33.setText("");
                brain34.setText("");
                brain35.setText("");
                brain36.setText("");
                start01.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Runs the diagnosis for the current mode; on success it hides the button, which stays
        // hidden until a key event in a name field shows it again.
        start01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Modes 0, 1 and 2 share the same steps: check for an empty name, score it, pick a
                // string, colour it, save the name. They differ in how the sum is built and which
                // Data method gives the string.
                switch (number)
                {
                    case 0:
                        // An empty field goes to the dialog branch instead, so the database is
                        // never opened for an empty name.
                        if(kaitou01.getText().toString().length() != 0)
                        {
                            String text = kaitou01.getText().toString();
                            // The helper is created with the application context, so it does not
                            // hold a reference to the activity.
                            if(helper == null)
                            {
                                helper = new DBHelper(getActivity().getApplicationContext(), DBversion,DBasset,DBinsert);
                            }
                            int sum = 0;
                            // Walks the name one UTF-16 unit at a time, so a character outside the
                            // BMP is looked up as two separate halves.
                            for(int i = 0;i < text.length();i++)
                            {
                                // Single quotes are doubled so the character forms a valid SQL
                                // string literal; the first column of the first row is taken as
                                // that character's score.
                                ArrayList<String[]> arrayList = helper.executeSQL("select * from namescore where name = '"+text.substring(i,i+1).replace("'","''")+"';");
                                // When the query returns no row, get(0) throws
                                // IndexOutOfBoundsException, which is caught so that character
                                // adds nothing; a first column that is not an integer throws
                                // NumberFormatException, which is not caught.
                                try
                                {
                                    //答えを出す処理
                                    sum += Integer.parseInt(arrayList.get(0)[0]);
                                }
                                catch (IndexOutOfBoundsException e){}
                            }

                            Log.d("結果",""+sum);
                            // For a non-negative sum the index lies in 0 to 294; for example
                            // scores 10, 20 and 30 give 60, and 60 % 295 picks entry 60. A
                            // negative sum would give a negative index.
                            String brainString = mon.getData(sum % 295);
                            // SETTING01 defaults to false; replacing one character with one
                            // character keeps the string length, so setdata still finds the same
                            // 36 positions.
                            if(data.getBoolean("SETTING01",false) == true)
                            {
                                brainString = brainString.replace("Ｈ","欲");
                            }
                            setdata(brainString);
                            // The name is written only when it differs from the stored one, which
                            // skips a needless save on a repeated diagnosis.
                            if(!text.equals(data.getString("NAME1","")))
                            {
                                editor.putString("NAME1",text);
                                editor.apply();
                            }
                            // The button is hidden only after setdata returns; if the string is
                            // shorter than 36 characters setdata throws and the button stays
                            // visible.
                            start01.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // The dialog is assigned to the field before any button press can
                            // happen, so the OK listener's dismiss finds it set; a new dialog
                            // replaces the field on each empty click.
                            alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("確認")
                                .setMessage("名前を入力してください")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        alertDialog.dismiss();
                                    }
                                })
                                .show();
                        }
                        break;
                    // Mode 1 needs both names to be non-empty; if either is empty the same dialog
                    // is shown and neither name is saved.
                    case 1:
                        if(kaitou01.getText().toString().length() != 0 && kaitou02.getText().toString().length() != 0)
                        {
                            String text = kaitou01.getText().toString();
                            // Here NAME1 is saved before scoring, unlike modes 0 and 2, so it is
                            // stored even if a later step throws.
                            if(!text.equals(data.getString("NAME1","")))
                            {
                                editor.putString("NAME1",text);
                                editor.apply();
                            }
                            if(helper == null)
                            {
                                helper = new DBHelper(getActivity().getApplicationContext(), DBversion,DBasset,DBinsert);
                            }

                            int sum = 0;
                            for(int i = 0;i < text.length();i++)
                            {
                                ArrayList<String[]> arrayList = helper.executeSQL("select * from namescore where name = '"+text.substring(i,i+1).replace("'","''")+"';");
                                try
                                {
                                    //答えを出す処理
                                    sum += Integer.parseInt(arrayList.get(0)[0]);
                                }
                                catch (IndexOutOfBoundsException e){}
                            }

                            // text is reused for the second name, and the same method-level sum
                            // keeps growing across both loops.
                            text = kaitou02.getText().toString();
                            if(!text.equals(data.getString("NAME2","")))
                            {
                                editor.putString("NAME2",text);
                                editor.apply();
                            }

                            // The second name's scores count double, so swapping the names changes
                            // the result: first name scores 3 and 5 with second name score 4 give
                            // 8 + 8 = 16, while the swapped names give 4 + 16 = 20.
                            for(int i = 0;i < text.length();i++)
                            {
                                ArrayList<String[]> arrayList = helper.executeSQL("select * from namescore where name = '"+text.substring(i,i+1).replace("'","''")+"';");

                                // A character with no row adds nothing here too; the doubling
                                // applies only to scores that were found.
                                try
                                {
                                    //答えを出す処理
                                    sum += (Integer.parseInt(arrayList.get(0)[0]) * 2);
                                }
                                catch (IndexOutOfBoundsException e){}
                            }


                            // The modulus comes from mon.getLengthData2, so the index follows the
                            // size of that set instead of the fixed 295 used by modes 0 and 2.
                            String brainString = mon.getData2(sum % mon.getLengthData2());
                            if(data.getBoolean("SETTING01",false) == true)
                            {
                                brainString = brainString.replace("Ｈ","欲");
                            }
                            setdata(brainString);
                            start01.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("確認")
                                    .setMessage("名前を入力してください")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            alertDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    // Mode 2 scores the name like mode 0, then adds a term from the current date
                    // so the same name can give a different result on another day.
                    case 2:
                        if(kaitou01.getText().toString().length() != 0)
                        {
                            String text = kaitou01.getText().toString();

                            if(helper == null)
                            {
                                helper = new DBHelper(getActivity().getApplicationContext(), DBversion,DBasset,DBinsert);
                            }
                            int sum = 0;
                            for(int i = 0;i < text.length();i++)
                            {
                                ArrayList<String[]> arrayList = helper.executeSQL("select * from namescore where name = '"+text.substring(i,i+1).replace("'","''")+"';");
                                try
                                {
                                    //答えを出す処理
                                    sum += Integer.parseInt(arrayList.get(0)[0]);
                                }
                                catch (IndexOutOfBoundsException e){}
                            }

                            // Only the first eight characters (year, month, day) are used; the
                            // time part of the formatted string is ignored.
                            String today = getToday();
                            // Adds year + month * 31 + day; since the day is 1 to 31, month * 31 +
                            // day is different for every day of a year, for example month 1 day 31
                            // gives 62 and month 2 day 1 gives 63.
                            sum = sum + Integer.parseInt(today.substring(0,4)) + Integer.parseInt(today.substring(4,6)) * 31 + Integer.parseInt(today.substring(6,8));
                            Log.d("結果",""+sum);
                            String brainString = mon.getData(sum % 295);
                            if(data.getBoolean("SETTING01",false) == true)
                            {
                                brainString = brainString.replace("Ｈ","欲");
                            }
                            setdata(brainString);
                            if(!text.equals(data.getString("NAME1","")))
                            {
                                editor.putString("NAME1",text);
                                editor.apply();
                            }
                            start01.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("確認")
                                    .setMessage("名前を入力してください")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            alertDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                        break;
                    // Mode 3 only sets the title and hides the button; it reads no name, queries
                    // nothing and changes no cell.
                    case 3:
                        texttitle01.setText("敵味方診断");
                        start01.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Returns the current local date and time as a 14-character string in
     * year-month-day-hour-minute-second order, which is the layout the mode 2 substrings need.
     */
    private String getToday()
    {
        Date date = new Date();
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared; it
        // uses the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * The string must have at least 36 characters, or substring throws
     * StringIndexOutOfBoundsException partway through and leaves some cells filled and others not.
     * Characters past offset 35 are ignored.
     */
    private void setdata(String ExtractBrainString)
    {
        // Each cell is coloured first and then given its text; offset k - 1 goes to cell k, and
        // the same one-character substring is taken for both calls.
        setColor(1,ExtractBrainString.substring(0,1));
        brain01.setText(ExtractBrainString.substring(0,1));
        setColor(2,ExtractBrainString.substring(1,2));
        brain02.setText(ExtractBrainString.substring(1,2));
        setColor(3,ExtractBrainString.substring(2,3));
        brain03.setText(ExtractBrainString.substring(2,3));
        setColor(4,ExtractBrainString.substring(3,4));
        brain04.setText(ExtractBrainString.substring(3,4));
        setColor(5,ExtractBrainString.substring(4,5));
        brain05.setText(ExtractBrainString.substring(4,5));
        setColor(6,ExtractBrainString.substring(5,6));
        brain06.setText(ExtractBrainString.substring(5,6));
        setColor(7,ExtractBrainString.substring(6,7));
        brain07.setText(ExtractBrainString.substring(6,7));
        setColor(8,ExtractBrainString.substring(7,8));
        brain08.setText(ExtractBrainString.substring(7,8));
        setColor(9,ExtractBrainString.substring(8,9));
        brain09.setText(ExtractBrainString.substring(8,9));
        setColor(10,ExtractBrainString.substring(9,10));
        brain10.setText(ExtractBrainString.substring(9,10));
        setColor(11,ExtractBrainString.substring(10,11));
        brain11.setText(ExtractBrainString.substring(10,11));
        setColor(12,ExtractBrainString.substring(11,12));
        brain12.setText(ExtractBrainString.substring(11,12));
        setColor(13,ExtractBrainString.substring(12,13));
        brain13.setText(ExtractBrainString.substring(12,13));
        setColor(14,ExtractBrainString.substring(13,14));
        brain14.setText(ExtractBrainString.substring(13,14));
        setColor(15,ExtractBrainString.substring(14,15));
        brain15.setText(ExtractBrainString.substring(14,15));
        setColor(16,ExtractBrainString.substring(15,16));
        brain16.setText(ExtractBrainString.substring(15,16));
        setColor(17,ExtractBrainString.substring(16,17));
        brain17.setText(ExtractBrainString.substring(16,17));
        setColor(18,ExtractBrainString.substring(17,18));
        brain18.setText(ExtractBrainString.substring(17,18));
        setColor(19,ExtractBrainString.substring(18,19));
        brain19.setText(ExtractBrainString.substring(18,19));
        setColor(20,ExtractBrainString.substring(19,20));
        brain20.setText(ExtractBrainString.substring(19,20));
        setColor(21,ExtractBrainString.substring(20,21));
        brain21.setText(ExtractBrainString.substring(20,21));
        setColor(22,ExtractBrainString.substring(21,22));
        brain22.setText(ExtractBrainString.substring(21,22));
        setColor(23,ExtractBrainString.substring(22,23));
        brain23.setText(ExtractBrainString.substring(22,23));
        setColor(24,ExtractBrainString.substring(23,24));
        brain24.setText(ExtractBrainString.substring(23,24));
        setColor(25,ExtractBrainString.substring(24,25));
        brain25.setText(ExtractBrainString.substring(24,25));
        setColor(26,ExtractBrainString.substring(25,26));
        brain26.setText(ExtractBrainString.substring(25,26));
        setColor(27,ExtractBrainString.substring(26,27));
        brain27.setText(ExtractBrainString.substring(26,27));
        setColor(28,ExtractBrainString.substring(27,28));
        brain28.setText(ExtractBrainString.substring(27,28));
        setColor(29,ExtractBrainString.substring(28,29));
        brain29.setText(ExtractBrainString.substring(28,29));
        setColor(30,ExtractBrainString.substring(29,30));
        brain30.setText(ExtractBrainString.substring(29,30));
        setColor(31,ExtractBrainString.substring(30,31));
        brain31.setText(ExtractBrainString.substring(30,31));
        setColor(32,ExtractBrainString.substring(31,32));
        brain32.setText(ExtractBrainString.substring(31,32));
        setColor(33,ExtractBrainString.substring(32,33));
        brain33.setText(ExtractBrainString.substring(32,33));
        setColor(34,ExtractBrainString.substring(33,34));
        brain34.setText(ExtractBrainString.substring(33,34));
        setColor(35,ExtractBrainString.substring(34,35));
        brain35.setText(ExtractBrainString.substring(34,35));
        setColor(36,ExtractBrainString.substring(35,36));
        brain36.setText(ExtractBrainString.substring(35,36));
    }

    /**
     * Maps one character to an ARGB colour and applies it to the cell at position 1 to 36; the
     * value is used as a colour int, so it does not go through a resource lookup.
     */
    private void setColor(int position,String word)
    {
        int fontColor;
        // A switch on a String compares by equals, so any one-character string matches its case
        // whatever its source.
        switch (word)
        {
            case "休":
                fontColor = 0xFFA52A2A;
                break;
            case "信":
                // The top byte is alpha, so this value and the 0x77 and 0xCF ones below draw
                // partly see-through text, while the 0xFF ones are opaque.
                fontColor = 0x80C01000;
                break;
            case "働":
                fontColor = 0xFF7FFF00;
                break;
            case "勉":
                fontColor = 0xFFDC9F00;
                break;
            case "友":
                fontColor = 0xFF6495ED;
                break;
            case "嘘":
                fontColor = 0xFF40E0D0;
                break;
            case "夢":
                fontColor = 0xFFFF6347;
                break;
            case "好":
                fontColor = 0xFFFF00FF;
                break;
            case "妄":
                fontColor = 0xFFB0E0E6;
                break;
            case "怒":
                fontColor = 0xFF228B22;
                break;
            case "悩":
                fontColor = 0xFF000080;
                break;
            case "悪":
                fontColor = 0xFF2F4F4F;
                break;
            case "悲":
                fontColor = 0xFF2E8B57;
                break;
            case "愛":
                fontColor = 0xFFFF0000;
                break;
            case "望":
                fontColor = 0xFF7CFC00;
                break;
            case "楽":
                fontColor = 0xFF888888;
                break;
            case "欲":
                fontColor = 0xFF006400;
                break;
            case "死":
                fontColor = 0xFF000000;
                break;
            case "殺":
                fontColor = 0xFFCCCCCC;
                break;
            case "狂":
                fontColor = 0xFF00BFFF;
                break;
            case "疲":
                fontColor = 0x777F056E;
                break;
            case "私":
                fontColor = 0xFF90EE90;
                break;
            case "迷":
                fontColor = 0xFF00FFFF;
                break;
            case "遊":
                fontColor = 0xFF0000FF;
                break;
            case "金":
                fontColor = 0xCFDB3100;
                break;
            case "闇":
                fontColor = 0xFF444444;
                break;
            case "食":
                fontColor = 0xFFADD8E6;
                break;
            // The full-width character has its own colour; with SETTING01 on, the caller has
            // already replaced it, so the case for the replacement character applies instead.
            case "Ｈ":
                fontColor = 0xFFFF69B4;
                break;
            // Any character not listed, including one from an unexpected string, gets this
            // fallback colour instead of an error.
            default:
                fontColor = 0xFF536DFE;
                break;
        }

        // Selects the cell by position; a position outside 1 to 36 matches no case and changes
        // nothing, with no error.
        switch (position)
        {
            case 1:
                brain01.setTextColor(fontColor);
                break;
            case 2:
                brain02.setTextColor(fontColor);
                break;
            case 3:
                brain03.setTextColor(fontColor);
                break;
            case 4:
                brain04.setTextColor(fontColor);
                break;
            case 5:
                brain05.setTextColor(fontColor);
                break;
            case 6:
                brain06.setTextColor(fontColor);
                break;
            case 7:
                brain07.setTextColor(fontColor);
                break;
            case 8:
                brain08.setTextColor(fontColor);
                break;
            case 9:
                brain09.setTextColor(fontColor);
                break;
            case 10:
                brain10.setTextColor(fontColor);
                break;
            case 11:
                brain11.setTextColor(fontColor);
                break;
            case 12:
                brain12.setTextColor(fontColor);
                break;
            case 13:
                brain13.setTextColor(fontColor);
                break;
            case 14:
                brain14.setTextColor(fontColor);
                break;
            case 15:
                brain15.setTextColor(fontColor);
                break;
            case 16:
                brain16.setTextColor(fontColor);
                break;
            case 17:
                brain17.setTextColor(fontColor);
                break;
            case 18:
                brain18.setTextColor(fontColor);
                break;
            case 19:
                brain19.setTextColor(fontColor);
                break;
            case 20:
                brain20.setTextColor(fontColor);
                break;
            case 21:
                brain21.setTextColor(fontColor);
                break;
            case 22:
                brain22.setTextColor(fontColor);
                break;
            case 23:
                brain23.setTextColor(fontColor);
                break;
            case 24:
                brain24.setTextColor(fontColor);
                break;
            case 25:
                brain25.setTextColor(fontColor);
                break;
            case 26:
                brain26.setTextColor(fontColor);
                break;
            case 27:
                brain27.setTextColor(fontColor);
                break;
            case 28:
                brain28.setTextColor(fontColor);
                break;
            case 29:
                brain29.setTextColor(fontColor);
                break;
            case 30:
                brain30.setTextColor(fontColor);
                break;
            case 31:
                brain31.setTextColor(fontColor);
                break;
            case 32:
                brain32.setTextColor(fontColor);
                break;
            case 33:
                brain33.setTextColor(fontColor);
                break;
            case 34:
                brain34.setTextColor(fontColor);
                break;
            case 35:
                brain35.setTextColor(fontColor);
                break;
            // The last case has no break because no code follows it within the switch.
            case 36:
                brain36.setTextColor(fontColor);
        }
    }
}
