/*
 * Runs either one HTTPS POST or a batch of SQL statements off the main thread, and hands a string
 * result to a listener on the main thread. The first parameter picks the mode. If it contains
 * "https", it is the URL and the optional second parameter becomes the posted number; otherwise
 * every parameter is run as SQL through a DBHelper built from string resources. The listener
 * should be set before execute, since onPostExecute reads it once the background work ends.
 */
package jp.elletor.brainmaker001;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

public class ExecTask extends AsyncTask<String, Void, String> {
    /**
     * Rows of the last SQL statement run; each statement's result replaces the one before.
     */
    ArrayList<String[]> list;

    // DB情報
    private DBHelper helper;
    private int DBversion;
    String DBasset;
    String DBinsert;

    private Listener listener;
    interface Listener {
        void onSuccess(String result);
    }

    void setListener(
            Listener listener
    ) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {// 引数

        final String CHARSET = "UTF-8";				// 文字コード
        final String addrStr = params[0];					// 接続先URL
        final StringBuilder sb = new StringBuilder();	// レスポンスデータ
        final String paramStr;	// 送信データ
        OutputStream os = null;				// 送信データストリーム
        URL address = null;					// 接続先
        HttpURLConnection conn = null;		// コネクション


        // Example: params ("https URL", "5") posts the body number=5; with only one parameter the
        // posted body is empty.
        if(params.length >= 2){
            paramStr = "number="+params[1];					// 送信データ
        }else{
            paramStr = "";
        }


        // The test is a substring match anywhere in the first parameter, not a check of the
        // scheme.
        if (addrStr.contains("https")) {
            try {
                address = new URL(addrStr);

                /*
                 * HTTPの設定を行う
                 */
                conn = (HttpURLConnection)address.openConnection();	// コネクションを開く
                conn.setRequestMethod("POST");							// HTTPメソッド
                // Redirects are not followed, so a 3xx reply gives an empty result.
                conn.setInstanceFollowRedirects(false);					// リダイレクトしない
                conn.setDoOutput(true);									// データを送信する
                conn.setReadTimeout(10000);								// 読み込みタイムアウト(ミリ秒)
                conn.setConnectTimeout(20000);							// 接続タイムアウト(ミリ秒)
                conn.connect();											// コネクションの実行

                /*
                 * データを送信する
                 */
                try {
                    os = conn.getOutputStream();						// データストリームを開く

                    os.write(paramStr.getBytes(CHARSET));				// POSTデータを書き込む
                    os.flush();											// データを送信する
                    Log.d("debug","flush" + (params.length >= 2 ? params[1] : ""));
                } catch(IOException e) {
                    e.printStackTrace();
                } finally {
                    if(os != null)os.close();							// データストリームを閉じる
                }
                /*
                 * レスポンスデータを受信する
                 */
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                }
            } catch (SSLHandshakeException s) {
                // httpsで失敗しても、httpには切り替えない（平文で送受信しない）
                Log.d("SSLHandshakeException","発生！！");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Handshake and I/O failures are only logged, so the caller receives whatever was
                // read, often an empty string.
                if(conn != null) conn.disconnect();					// コネクションの切断
            }

            return sb.toString();					// レゾポンスデータ（文字列）を返す

        }else{
            try{
                // Needs the MainActivity instance to read the db_version, db_asset and db_insert
                // resources; a lookup or number-parse failure is caught below, and the result is
                // still "operated DB".
                final Context context = MainActivity.getInstance();

                DBversion = Integer.parseInt(context.getString(R.string.db_version));
                DBasset = context.getString(R.string.db_asset);
                DBinsert= context.getString(R.string.db_insert);

                //db_version.xmlから読み込んだ値を使いDBに接続
                if (helper == null)helper = new DBHelper(context, DBversion,DBasset,DBinsert);

                /*
                 * SQLを実行する
                 */
                for (int i=0;i<params.length;++i){
                    // Runs the statements in parameter order. executeSQL returns no rows unless
                    // the database file exists with the configured version, so createEmptyDataBase
                    // must have run first.
                    list = helper.executeSQL(params[i]);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "operated DB";
        }
    }


    /**
     * Reads the stream as UTF-8, joins its lines without separators and closes the stream; a close
     * failure is only logged.
     */
    public String readInputStream(InputStream in)  throws IOException, UnsupportedEncodingException {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(
                new InputStreamReader(in,"UTF-8"));
        String line = "";
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();

    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread; without a listener the result is dropped.
        if (listener != null){
            this.listener.onSuccess(result);
        }
    }


}
