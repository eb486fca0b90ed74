/*
 * Hosts the app's one screen: it swaps three fragments in a single container, shows banner and
 * interstitial ads and a rating prompt, and checks a server for new content on each start. The
 * update check is a chain of ExecTask requests driven by AsyncState. The listener from
 * createListener handles each reply by the current state, moves the state on and starts the next
 * request, in the order 0 (counts), 1 (data001 rows), 2 (item000001 rows), then the insert result.
 * Parsed replies collect in count, updateData and updateItem. The cached data001 list is reloaded
 * after an insert so changeview sees new rows.
 */
package jp.elletor.brainmaker001;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity{
	/**
	 * Set in onCreate and returned by getInstance; it holds the most recently created activity and
	 * is null before the first onCreate.
	 */
	private static MainActivity instance;
	private int DBversion;
	Random rand = new Random();
	/**
	 * Step of the update chain: 0 waits for counts, 1 for data001 rows, 2 for item rows, and any
	 * other value means the insert reply.
	 */
	int AsyncState = 0;

	private DBHelper helper;
	Intent intent;
	SharedPreferences data;
	SharedPreferences.Editor editor;

	/**
	 * data001 rows ordered by filename, loaded lazily by changeview and reloaded after an insert.
	 */
	ArrayList<String[]> list;
	ArrayList<String[]> listitem;
    ArrayList<String[]> debug;

	Fragment001 fragment001 = new Fragment001();
	Fragment002 fragment002 = new Fragment002();
	Fragment003 fragment003 = new Fragment003();

	ArrayList<int[]> count = new ArrayList<>();
    ArrayList<String[]> updateData = new ArrayList<>();
    ArrayList<String[]> updateItem = new ArrayList<>();

	/**
	 * One Bundle is shared by fragment002 and fragment003, so each fragment's arguments also carry
	 * keys put there for the other.
	 */
	Bundle bundle = new Bundle();

	AlertDialog alertDialog;

	private ExecTask extask01;

	String DBasset;
	String DBinsert;

    private AdView mAdView;
	private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //広告
        setContentView(R.layout.activity_main);
        // The banner is requested only after the ads SDK reports that initialization is done.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest =  new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });

		instance = this;

		loadInterstitial();

		//画面の向きを固定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//データベースの作成
		DBversion = Integer.parseInt(getString(R.string.db_version));
		DBasset = getString(R.string.db_asset);
		DBinsert = getString(R.string.db_insert);

		// The version and asset names come from string resources, so the database is built from
		// whatever those resources name.
		helper = new DBHelper(getApplicationContext(),DBversion,DBasset,DBinsert);
		try {
			helper.createEmptyDataBase();
		} catch (IOException e) {
			Toast.makeText(this, "データベースが作成できませんでした。", Toast.LENGTH_SHORT).show();
		} catch (SQLException e) {
			// An IOException only shows a toast and start-up goes on, but an SQLException is
			// rethrown and ends onCreate.
			throw e;
		}

		//sharedPref
		data = getSharedPreferences("DataSave", MODE_PRIVATE);
		editor = data.edit();

		//起動回数を保存する。
		setBootCount(1);
		
        //changeviewメソッド（Fragment001へ遷移)
        changeview(1,0);

		//新しい診断の確認（集計の取得から始める）
		if(isOnline(this)) {
			extask01 = new ExecTask();
			extask01.setListener(createListener());
			extask01.execute("https://updates.example/count2.html", "");
		}
    }

    //changeviewメソッド
    public void changeview(int box,int selectnum) {
        if(box == 1){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			transaction.replace(R.id.container, fragment001, "Fragment001");
			transaction.commit();
        }else if(box == 2){
			if(list == null) {
				if(helper == null) {
					helper = new DBHelper(getApplicationContext(), DBversion, DBasset, DBinsert);
				}
				list = helper.executeSQL("select * from data001 order by filename asc;");
			}
			Log.d("TEST","," + selectnum + "," + list.size());

			// Rows are matched by their first column equal to selectnum+1, so selectnum 4 looks
			// for "5". Index selectnum is tried first and the scan only runs if it misses.
			// selectnum must be below list.size() or get throws. If no row matches, the bundle
			// keeps whatever "list" it held before.
			if(list.get(selectnum)[0].equals(""+(selectnum+1))) {
				Log.d("selectnum(2):OK", "" + selectnum);
				bundle.putStringArray("list", list.get(selectnum));
			}else{
				Log.d("selectnum(2):NG", list.get(selectnum)[0] + "," + (selectnum+1));
				for(int i = 0; i < list.size(); i++){
					if(list.get(i)[0].equals(""+(selectnum+1))){
						bundle.putStringArray("list", list.get(i));
					}
				}
			}
			fragment002.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			transaction.replace(R.id.container, fragment002, "Fragment002");
			transaction.commit();
        }else{
        	bundle.putInt("number", selectnum);

			Log.d("selectnum(3)", "" + selectnum);

			fragment003.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			transaction.replace(R.id.container, fragment003, "Fragment003");
			transaction.commit();
		}

	}

	/**
	 * Each request in the chain gets a fresh ExecTask with a new listener; all listeners share
	 * AsyncState and the collected lists through the activity.
	 */
	private ExecTask.Listener createListener(){
		return new ExecTask.Listener(){

			//通信読込完了時の処理
			@Override
			public void onSuccess(final String message) {
				Log.d("LOG2:",AsyncState + "->" + message);
				Boolean flag = false;
				if(AsyncState == 0) {
                    if (message.length() > 0) {
                        try {
                            // Only the text between <body> and </body> is parsed; a reply missing
                            // either tag throws and is logged as Exception2.
                            String body = message.substring(message.indexOf("<body>") + 6, message.indexOf("</body>"));
                            int[] row = new int[3];
                            // Lines have the form a,b,c<BR>; "3,10,2<BR>" adds {3,10,2}. Parsing
                            // stops when the body is used up.
                            while(body.length() > 0){
                                // 行の形式が崩れていたら読込を終了する
                                try {
                                    row[0] = Integer.parseInt(body.substring(0,body.indexOf(",")));

                                    body = body.substring(body.indexOf(",")+1);
                                    row[1] = Integer.parseInt(body.substring(0,body.indexOf(",")));

                                    body = body.substring(body.indexOf(",")+1);
                                    row[2] = Integer.parseInt(body.substring(0,body.indexOf("<BR>")));

                                    body = body.substring(body.indexOf("<BR>")+4);
                                    // row is reused for every line, so a copy is stored.
                                    count.add(row.clone());
                                } catch (Exception e) {
                                    // A bad line returns from onSuccess, so AsyncState stays 0 and
                                    // no further request in the chain is made.
                                    return;
                                }
                            }
                            //集計の取得後、data001の追加分を取得する
                            AsyncState = 1;
                            // The local data001 row count goes with the request; the debug
                            // resource chooses which update page is asked.
                            int datacount = helper.executeSQL("select * from data001;").size();
                            extask01 = new ExecTask();
                            extask01.setListener(createListener());
                            if(getString(R.string.debug).equals("0")) {
                                extask01.execute("https://updates.example/update.html", "" + datacount);
                            }else {
                                extask01.execute("https://updates.example/debugupdate.html", "" + datacount);
                            }
                        }catch(Exception e){
                            Log.d("Exception2",""+e);
                        }
                    }
                }else if(AsyncState == 1){
                	if (message.length() > 0) {
						try {
							String body = message.substring(message.indexOf("<body>") + 6, message.indexOf("</body>"));
							Log.d("LOG0-1:", "->" + body);
							// The body starts with the field count before the first <p>. Each row
							// is <p>f1,f2,...,</p> and every field needs a trailing comma: with
							// count 3, "<p>1,a,b,</p>" gives {"1","a","b"}. Fields past the end of
							// a short record become "".
							int fieldCount = Integer.parseInt(body.substring(0,body.indexOf("<p>")));
							String[] fields = new String[fieldCount];
							String record;

							// A body with no <p> throws at the count parse; that is logged as
							// Exception01 and the item request below still runs, because it has
							// its own try.
							while(body.length() > 0){
								record = body.substring(body.indexOf("<p>")+3,body.indexOf("</p>"));
								for(int i = 0; i < fields.length; i++){
									if(record.length() > 0){
										fields[i] = record.substring(0,record.indexOf(","));
										record = record.substring(record.indexOf(",")+1);
									}else{
										fields[i] = "";
									}
								}
								// fields is reused for every row, so a copy is stored.
								updateData.add(fields.clone());
								body = body.substring(body.indexOf("</p>")+4);
								Log.d("LOG0-3", record + "\n");
							}
						}catch (Exception e){
							Log.d("Exception01",""+e);
						}
						try {
							//item000001の取得
							listitem = helper.executeSQL("select * from item000001 order by number asc;");

							Log.d("LOG0-4:","->" + listitem.size());
							AsyncState = 2;
							if(getString(R.string.debug).equals("0")) {
								extask01 = new ExecTask();
								extask01.setListener(createListener());
								extask01.execute("https://updates.example/update2.html", "" + listitem.size());
							}else {
								extask01 = new ExecTask();
								extask01.setListener(createListener());
								extask01.execute("https://updates.example/debugupdate2.html", "" + listitem.size());
							}
						}catch(Exception e){
							Log.d("Exception02",""+e);
						}
					}else{
						Log.d("END","AsyncState=1");
					}
                } else if(AsyncState == 2){
					if(message.length() > 0) {
						try {
							String body = message.substring(message.indexOf("<body>") + 6, message.indexOf("</body>"));
							Log.d("LOG1-1:", "->" + body);
							String[] getitem;
							int fieldCount;
							// A body with no <p> holds only the count and no rows. Clearing it skips
							// the loop.
							if (body.contains("<p>")) {
								fieldCount = Integer.parseInt(body.substring(0, body.indexOf("<p>")));
								getitem = new String[fieldCount];
							} else {
								fieldCount = Integer.parseInt(body);
								getitem = new String[fieldCount];
								body = "";
							}
							Log.d("LOG1-2:", "->" + getitem.length);
							String record;
							while (body.length() > 0) {
								record = body.substring(body.indexOf("<p>") + 3, body.indexOf("</p>"));
								for (int i = 0; i < getitem.length; i++) {
									if (record.length() > 0) {
										getitem[i] = record.substring(0, record.indexOf(","));
										record = record.substring(record.indexOf(",") + 1);
									} else {
										getitem[i] = "";
									}
								}
								updateItem.add(getitem.clone());
								body = body.substring(body.indexOf("</p>") + 4);
								Log.d("LOG3", record + "\n");
							}

                            boolean alertflag = true;

                            // Fields 7, 9, 11 and so on of each new data001 row that parse as
                            // integers are checked as item numbers. A number not found as the
                            // first field of any new item, and greater than the local item count,
                            // makes the check fail: with 120 local items, "125" missing from
                            // updateItem sends the report and suppresses the dialog.
                            for(int i = 0; i < updateData.size(); i++){
                                for(int j = 7; j < updateData.get(i).length; j += 2){
                                    if(isNumber(updateData.get(i)[j])){
                                        flag = false;
                                        for(int k = 0; k < updateItem.size(); k++){
                                            if(updateData.get(i)[j].equals(updateItem.get(k)[0])){
                                                flag = true;
                                            }
                                        }
                                        if(flag == false){
											listitem = helper.executeSQL("select count(*) from item000001;");
                                            if(Integer.parseInt(listitem.get(0)[0]) < Integer.parseInt(updateData.get(i)[j])) {
												extask01 = new ExecTask();
												// The report's answer is not read: with this listener it
												// would run this check again and send the report again.
												extask01.execute("https://updates.example/recording.html", "1");
                                                alertflag = false;
                                            }
                                        }
                                    }
                                }
                            }
                            Log.d("FLAG",""+alertflag);

                            // The dialog appears only if every check passed and at least one new
                            // row of either kind arrived.
                            if(alertflag == true && (updateData.size() > 0 || updateItem.size() > 0)){

                            	// data001 inserts fill the first slots and item inserts follow
                            	// them: 2 data rows and 3 items give 5 statements, with items at
                            	// 2, 3 and 4.
                            	String[] insdata = new String[updateData.size() + updateItem.size()];

                            	for(int i = 0; i < updateData.size(); i++){
                            		insdata[i] = "insert into data001 VALUES(";
                            		for(int j = 0; j < updateData.get(i).length -1; j++){
                            			// Each value is wrapped in double quotes with inner quotes
                            			// doubled, so a"b becomes "a""b".
                            			insdata[i] = insdata[i] + "\"" + updateData.get(i)[j].replace("\"", "\"\"") + "\",";
									}
                            		insdata[i] = insdata[i] + "\"" + updateData.get(i)[updateData.get(i).length-1].replace("\"", "\"\"") + "\"";
                            		insdata[i] = insdata[i] +");";
								}

                            	for(int i = 0;i < updateItem.size(); i++){
                            		insdata[updateData.size()+i] = "insert into item000001 VALUES(";
                            		for(int j = 0; j < updateItem.get(i).length-1; j++){
                            			insdata[updateData.size()+i] = insdata[updateData.size()+i] + "\"" + updateItem.get(i)[j].replace("\"", "\"\"") + "\",";
									}
                            		insdata[updateData.size()+i] = insdata[updateData.size()+i] + "\"" + updateItem.get(i)[updateItem.get(i).length-1].replace("\"", "\"\"") + "\"";
                            		insdata[updateData.size()+i] = insdata[updateData.size()+i] + ");";
								}

								// AlertDialogを生成する
								alertDialog = new AlertDialog.Builder(MainActivity.this)
									.setTitle("確認")
									.setCancelable(false)
									.setMessage("新しい診断があります。診断を追加しますか？")
									.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface di, int i) {
											// State 3 makes the next reply fall into the final
											// branch, which shows the toast and reloads list.
											AsyncState = 3;
											extask01 = new ExecTask();
											extask01.setListener(createListener());
											extask01.execute(insdata);
										}
									})
									.setNegativeButton("No", new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface di, int i) {
											// Declining stores nothing; AsyncState stays 2 until
											// the next start rebuilds the chain.
											alertDialog.dismiss();
										}
									})
									.show();
							}else{
								Log.d("END","AsyncState=2");
							}
						}catch(Exception e){
							Log.d("Exception1",""+e);
						}
					}
				} else {
					// Reached on the reply to the insert statements handed over in state 3.
					Toast t = Toast.makeText(getApplicationContext(), "新たに診断が追加されました。", Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

					if (helper == null) {
						helper = new DBHelper(getApplicationContext(), DBversion, DBasset, DBinsert);
					}
					// Reloaded because changeview only queries when list is null, so it would
					// otherwise keep the old rows.
					list = helper.executeSQL("select * from data001 order by filename asc;");
				}
			}
		};
	}

	public ArrayList<int[]> getcount(){
		return count;
	}

	public void setcount(ArrayList<int[]> arg){
		// ArrayList.clone is shallow: the list is new but its int[] rows are the caller's arrays.
		count = (ArrayList<int[]>) arg.clone();
	}

	//起動回数をsharedpreferenceに保存
	private void setBootCount(int flag){
		// Adds flag to the count under the bootcount resource key; apply writes in the background.
		int cnt = data.getInt(getString(R.string.bootcount), 0);
		cnt += flag;
		editor.putInt(getString(R.string.bootcount), cnt);
		editor.apply();
	}

	//起動回数をsharedpreferenceから取得
	public int getBootCount(){
		int cnt = data.getInt(getString(R.string.bootcount), 0);
		return cnt;
	}

	//ネットワークに接続されていないときの処理
	public void dontMoveAlert(){
		alertDialog = new AlertDialog.Builder(MainActivity.this)
			.setTitle("ネットワークに接続してください")
			.setCancelable(false)
			.setMessage("ネットワークに接続されていないとコンテンツを遊ぶことができません。ネットワークに接続されているか、機内モードになっていないかなどを確認してください。")
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface di, int i) {
					alertDialog.dismiss();
				}
			})
			.show();
    }

	//ネットワークに接続されているか調べる。
	public boolean isOnline(Context c) {
		// The active network decides; no active network counts as offline.
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if(ni != null) {
			return ni.isConnected();
		} else {
			return false;
		}
	}


	/**
	 * Accepts only what Integer.parseInt takes: "12" is true, while "1.5", " 3", an out-of-range
	 * value and null are false.
	 */
	public boolean isNumber(String inputstr){
		try{
			Integer.parseInt(inputstr);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}

	public static MainActivity getInstance(){
		return instance;
	}

	RatingBar dialog_ratingbar;

	@Override
	public void onBackPressed() {
		// Back presses are swallowed, so the back stack filled by changeview is never popped by
		// the back key.
		return;
	}

	//広告

	public boolean viewInterStitial(int flag) {
		// Adds flag to the ad counter, which is reset to 0 only after an interstitial is shown.
		int cnt = data.getInt(getString(R.string.adscount), 0);
		cnt += flag;
		editor.putInt(getString(R.string.adscount), cnt);
		editor.apply();

		Boolean finishflag = false;

		// Drawn on every call, but it matters only for the rating prompt: a 50% chance.
		int rn = rand.nextInt(2);

		// Once the counter reaches inter_limit, an ad is shown only if one is loaded and debug is
		// "0". Otherwise the counter is not reset, so later calls keep trying.
		if (cnt >= Integer.parseInt(getString(R.string.inter_limit))) {
			if (mInterstitialAd != null && Integer.parseInt(getString(R.string.debug)) == 0) {
				mInterstitialAd.show(this);
				loadInterstitial();

				editor.putInt(getString(R.string.adscount), 0);
				editor.apply();
				finishflag = true;
			} else {
				if (mInterstitialAd == null) {
					loadInterstitial();
				}
				Log.d("TAG", "The interstitial wasn't loaded yet.");
			}
		} else if (cnt == 8) {
			cnt = data.getInt("HYOKA", 0);
			if (cnt == 0 && rn == 1) {

				alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setView(R.layout.rank_dialog)
					.setTitle("この" +
						"アプリの評価をお願いします。☆を設定後にOKを押してください。")
					.setMessage("")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int i) {
							dialog_ratingbar = alertDialog.findViewById(R.id.dialog_ratingbar);
							float flag = dialog_ratingbar.getRating();
							Log.d(">>>>>", "rathing" + flag);
							// A 4 or 5 marks the app as rated and opens its store page; any other
							// nonzero rating marks it rated with thanks; 0 leaves HYOKA at 0 so
							// the prompt can return the next time the counter is 8.
							if (flag == 5 || flag == 4) {
								Toast t = Toast.makeText(MainActivity.this, "サイトへの評価もお願いします", Toast.LENGTH_LONG);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
								editor.putInt("HYOKA", 1);
								editor.apply();

								Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=jp.elletor.brainmaker001");
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} else if (flag != 0) {
								Toast t = Toast.makeText(MainActivity.this, "ありがとうございました。", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
								editor.putInt("HYOKA", 1);
								editor.apply();
							} else {
								Toast t = Toast.makeText(MainActivity.this, "次の機会に評価をお願いします。", Toast.LENGTH_SHORT);
								t.setGravity(Gravity.CENTER, 0, 0);
								t.show();
							}
						}
					})
					.show();
			}
		}
		// True only when an interstitial was shown in this call.
		return finishflag;
	}

	/**
	 * Loads one interstitial into mInterstitialAd; a failed load changes nothing, so the field
	 * stays as it was.
	 */
	private void loadInterstitial() {
		InterstitialAd.load(this,
            getString(R.string.inter_ad_unit_id),
            new AdRequest.Builder().build(),
            new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					super.onAdLoaded(interstitialAd);
					mInterstitialAd = interstitialAd;
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							super.onAdShowedFullScreenContent();
							// Clearing the field once the ad shows stops it being shown twice and
							// makes viewInterStitial's null check start a new load.
							mInterstitialAd = null;
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							super.onAdDismissedFullScreenContent();
						}
					});
				}
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					super.onAdFailedToLoad(loadAdError);
				}
			});
	}
}
