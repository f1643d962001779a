/*
 * Looks up watch-face binary details for a thumbnail ID over HTTP and reports the outcome to one
 * registered delegate. updateDialPlate stores the delegate and starts a background thread running
 * QueryDialPlateRunnable. That runnable fetches JSON, parses it with Gson into a DialPlateBin and
 * posts a Message to checkHandler. The handler maps the message's what code to onResult,
 * onResultNotFound or onFailed, so network work stays off the caller's thread. The delegate lives
 * in one shared field, so a newer call replaces the listener for any query still running.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaltator.protocol.Logger;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.zaltator.protocol.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class BHDialPlateTask {

    private static final String TAG = "BHDialPlateTask";
    /**
     * Created lazily by getInstance; the Context from the first call is kept and the Context
     * passed to later calls is ignored.
     */
    private static BHDialPlateTask ourInstance;

    public interface IDialPlateCheckDelegate {

        public void onChecking();

        public void onResult(int code, Object result);

        public void onResultNotFound();

        public void onFailed(int code);
    }

    /**
     * Read by checkHandler when each message arrives, not when the query starts, so results go to
     * whichever delegate was set most recently; null means results are only logged.
     */
    private IDialPlateCheckDelegate mDPCheckDelegate = null;

    private void setFMCheckDelegate(IDialPlateCheckDelegate delegate) {
        mDPCheckDelegate = delegate;
    }

    public static BHDialPlateTask getInstance(Context context){
        if(ourInstance == null){
            ourInstance = new BHDialPlateTask(context);
        }
        return ourInstance;
    }

    private Context mContext;

    public BHDialPlateTask(Context context) {
        this.mContext = context;
    }

    /**
     * 表盘更新
     * @param thumbnailID
     * @param checkDelegate
     */
    public void updateDialPlate(String thumbnailID, IDialPlateCheckDelegate checkDelegate) {
        setFMCheckDelegate(checkDelegate);
        Thread thread = new Thread(new QueryDialPlateRunnable(thumbnailID));
        thread.start();
    }

    /**
     * Built in a field initializer with no explicit Looper, so it binds to the Looper of the
     * thread that constructs this object and every delegate callback runs there. Unknown what
     * codes match no branch but are still reported as handled.
     */
    private Handler checkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == HTTP_GET_DIAL_PLATE_FAIL){
                Log.w(TAG,"检测表盘bin文件失败");
                if (mDPCheckDelegate != null) {
                    mDPCheckDelegate.onFailed(msg.what);
                }
            } else if(msg.what == HTTP_GET_DIAL_PLATE_SUCCESS){
                Log.i(TAG,"检测表盘bin文件成功");
                DialPlateBin dialPlateBin = (DialPlateBin) msg.obj;
                if (mDPCheckDelegate != null) {
                    mDPCheckDelegate.onResult(msg.arg1, dialPlateBin);
                }
            } else if(msg.what == HTTP_GET_NOT_NEW_DIAL_PLATE){
                Log.w(TAG,"没有检测到表盘bin文件");
                if (mDPCheckDelegate != null) {
                    mDPCheckDelegate.onResultNotFound();
                }
            }
            return true;
        }
    });

    private static final String DIAL_PLATE_URL_BIN = "http://watchfaces.example/watchBin.php?thumbnailID=%s";

    private class QueryDialPlateRunnable implements Runnable{

        private String thumbnail;

        public QueryDialPlateRunnable(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public void run() {
            // Obtained before the request so that every exit path, including the delayed one in
            // the catch block, fills and sends this same message.
            final Message msg = checkHandler.obtainMessage();
            String szDialPlateURL = StringUtils.format(DIAL_PLATE_URL_BIN, thumbnail);
            HttpURLConnection conn = null;
            try{
                conn = (HttpURLConnection) (new URL(NetUrlConnection.resolve(szDialPlateURL)).openConnection());
                conn.setConnectTimeout(CONNECTION_TIME_OUT);
                conn.setReadTimeout(SO_TIME_OUT);

                int code = conn.getResponseCode();

                // Any status below 300 counts as a reply. For example, a 204 gives an empty body,
                // no parsed object and so the not-found message rather than failure. Status 300
                // and above reports failure at once.
                if(code < 300){
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    String szJson = readStream(in);
                    if(szJson.length() == 0){
                        Logger.e("没有查询bin文件json: %s", szDialPlateURL);
                    }
                    Gson gson = new Gson();
                    DialPlateBin dialPlateBin = null;
                    if (szJson.length() != 0) {
                        try {
                            // Malformed JSON is swallowed here and leaves dialPlateBin null, which
                            // is reported as not found rather than as a failure.
                            dialPlateBin = gson.fromJson(szJson, new TypeToken<DialPlateBin>(){}.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(dialPlateBin == null){
                        msg.what = HTTP_GET_NOT_NEW_DIAL_PLATE;
                        msg.arg1 = 1;
                        checkHandler.sendMessage(msg);
                    } else {
                        msg.what = HTTP_GET_DIAL_PLATE_SUCCESS;
                        msg.arg1 = 1;
                        msg.obj = dialPlateBin;
                        checkHandler.sendMessage(msg);
                    }
                } else {
                    Log.w("NetServer", "HTTP Request is FAIL, Response code is " + code);
                    msg.what = HTTP_GET_DIAL_PLATE_FAIL;
                    msg.arg1 = 1;
                    checkHandler.sendMessage(msg);
                }
            } catch (Exception e){
                // Exceptions such as timeouts or an unreachable host report failure after a
                // one-second delay on a Timer thread, which cancels itself after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        msg.what = HTTP_GET_DIAL_PLATE_FAIL;
                        msg.arg1 = 1;
                        checkHandler.sendMessage(msg);
                        this.cancel();
                        timer.cancel();
                    }
                }, 1000);
                e.printStackTrace();
            } finally {
                // Runs on every path; the delayed failure message does not use the connection, so
                // disconnecting here does not affect the timer.
                if (conn != null) conn.disconnect();
            }
        }
    }

    private static int code = 0;

    /**
     * Concatenates lines with their terminators removed, so a body "ab\ncd" returns "abcd". A read
     * error is printed and whatever was read so far is returned. All three streams are closed in
     * finally.
     */
    private static String readStream(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(reader != null)
                reader.close();
            if(isr != null)
                isr.close();
            if(is != null)
                is.close();
        }
        return sb.toString();
    }

    /**
     * Timeouts in milliseconds: 20 s to connect and 30 s to wait for data.
     */
    private static final int CONNECTION_TIME_OUT = 20000;
    private static final int SO_TIME_OUT = 30000;

    /**
     * Message what codes shared between the runnable and checkHandler; each must stay distinct for
     * the dispatch to pick the right callback.
     */
    private static final int HTTP_GET_DIAL_PLATE_FAIL = 0x22;
    private static final int HTTP_GET_DIAL_PLATE_SUCCESS = 0x21;
    private static final int HTTP_GET_NOT_NEW_DIAL_PLATE = 0x23;
}
