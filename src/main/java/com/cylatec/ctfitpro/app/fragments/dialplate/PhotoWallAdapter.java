/*
 * Feeds a GridView of dial thumbnails: the first 38 positions show a bundled mipmap image, and
 * later positions show a bitmap fetched by URL. getView binds each cell and tags its ImageView
 * with the picture URL, but it only shows a memory-cache hit, otherwise a placeholder. The scroll
 * callbacks registered in the constructor decide when visible cells are filled. loadBitmaps then
 * tries the LRU memory cache, then a PNG on disk named by the URL's Md5Utils encoding, then a
 * BitmapWorkerTask. That task downloads the bitmap, stores it on disk and in memory, and finds the
 * cell again by its tag.
 */
package com.cylatec.ctfitpro.app.fragments.dialplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.zaltator.protocol.features.dialPlate.ThumbData;
import com.zaltator.protocol.manager.NetUrlConnection;
import com.cylatec.ctfitpro.R;
import com.cylatec.ctfitpro.app.util.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoWallAdapter extends ArrayAdapter<ThumbData> implements
        AbsListView.OnScrollListener {
    private Context mContext;
    /**
     * The same list handed to the superclass; adapter positions index straight into it.
     */
    private List<ThumbData>thumbDataList = new ArrayList<>();
    private GridView mPhotoWall;
    /**
     * Last range reported by onScroll, kept because onScrollStateChanged receives no positions.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Cleared after the first automatic load, so that path runs once per adapter.
     */
    private boolean isFirstEnter=true;
    /**
     * Keyed by picture URL; the capacity is measured in bytes through sizeOf below.
     */
    private LruCache<String, Bitmap>mMemoryCache;
    private Set<BitmapWorkerTask> taskCollection;
    public PhotoWallAdapter(Context context, int textViewResourceId, List<ThumbData>thumbDataList, GridView photoWall) {
        super(context, textViewResourceId, thumbDataList);
        mContext=context;
        this.thumbDataList = thumbDataList;
        mPhotoWall=photoWall;
        taskCollection=new HashSet<BitmapWorkerTask>();
        // Quarter of the heap limit in bytes, e.g. a 256 MB limit gives a 64 MB cache budget.
        int maxMemory = (int)Runtime.getRuntime().maxMemory();
        int cacheSize=maxMemory/4;
        mMemoryCache=new LruCache<String, Bitmap>(cacheSize){


            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes rather than entries makes eviction follow memory use, e.g. a
                // 200x200 ARGB_8888 bitmap costs 160,000 bytes.
                return value.getByteCount();
            }
        };
        // setOnScrollListener replaces any listener already on the grid, so this adapter owns its
        // scroll events.
        mPhotoWall.setOnScrollListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final  ThumbData thumbData = thumbDataList.get(position);
        final String url =thumbData.picUrl;
        View view;
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(
                    R.layout.item_dial_plate_layout, null);
        }else{
            view=convertView;
        }
        final ImageView photo=(ImageView)view.findViewById(R.id.photo);
        final TextView id=(TextView)view.findViewById(R.id.text);
        id.setText(thumbData.thumbnail);
        // Tagging before any image is set lets later findViewWithTag(url) calls reach this cell. A
        // recycled cell is re-tagged, so a late result for its old URL no longer finds it.
        photo.setTag(url);
        if(position < 38){
            String mStr = thumbData.thumbnail;
            String name = "pic_"+mStr;
            // The resource is looked up by name at runtime, so each thumbnail value below 38 needs
            // a matching "pic_" mipmap; getIdentifier yields 0 when none exists.
            int icon = mContext.getResources().getIdentifier(name, "mipmap", mContext.getPackageName());
            photo.setImageResource(icon);
        }else{
            setImageView(url,photo);
        }
        return view;
    }
    /**
     * Reads memory only, so binding never blocks on disk or network; a miss shows the launcher
     * icon until loadBitmaps fills the cell.
     */
    private void setImageView(String imageUrl,ImageView imageView){
        Bitmap bitmap=getBitmapFromMemoryCache(imageUrl);
        if(bitmap !=null){
            imageView.setImageBitmap(bitmap);
        }else{
            imageView.setImageResource(R.mipmap.ic_launcher);
        }
    }
    /**
     * The first bitmap stored under a URL wins; a later one for the same key is dropped.
     */
    public void addBitmapToMemoryCache(String key,Bitmap bitmap){
        if(getBitmapFromMemoryCache(key)==null){
            mMemoryCache.put(key,bitmap);
        }
    }
    /**
     * Called from the worker thread. PNG output is lossless, so the quality value has no effect;
     * if the file cannot be opened, nothing is written and the error is only logged.
     */
    public void saveLocalDisk (Bitmap mBitmapIcon,String url){
        FileOutputStream out = null;
        File diskFile = getCacheFile(url);
        try {
            out = new FileOutputStream(diskFile);
            mBitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    public Bitmap getBitmapFromMemoryCache(String key){
        return mMemoryCache.get(key);
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads happen only when the grid is idle with a visible item past 37. Any other
        // state cancels pending downloads.
        if(scrollState==SCROLL_STATE_IDLE&&mFirstVisibleItem+mVisibleItemCount>38){
            loadBitmaps(mFirstVisibleItem,mVisibleItemCount);

        }else{
            cancelAllTasks();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem=firstVisibleItem;
        mVisibleItemCount=visibleItemCount;
        Log.d("PhotoWallAdapter","mFirstVisibleItem = "+mFirstVisibleItem+"  mVisibleItemCount == "+mVisibleItemCount);
        // Runs once, on the first scroll callback that reports a visible item past 37. This is
        // needed because no idle event arrives until the user scrolls.
        if(isFirstEnter && visibleItemCount >0&&firstVisibleItem+visibleItemCount>38){
            loadBitmaps(firstVisibleItem,visibleItemCount);
            isFirstEnter=false;
        }
    }
    /**
     * Visits every visible position past 37, e.g. first=36, count=6 skips 36 and 37 and handles 38
     * to 41. A single catch wraps the loop, so one exception stops the remaining positions. Disk
     * decoding here runs on the caller's thread, which is the UI thread for both scroll callbacks.
     */
    private void loadBitmaps(int firstVisibleItem,int visibleItemCount){
        try {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                if (i > 37) {
                    String imageUrl = thumbDataList.get(i).picUrl;
                    Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
                    if (bitmap != null) {
                        // The cell may be offscreen or recycled, in which case no view carries the
                        // tag and only the cache keeps the bitmap.
                        ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
                        if (imageView != null && bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    } else {
                        Bitmap bitmap1 = loadFromLocal(imageUrl);
                        if (bitmap1 != null) {
                            ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
                            if (imageView != null && bitmap1 != null) {
                                imageView.setImageBitmap(bitmap1);
                            }
                        } else {
                            // Each miss starts its own task, so repeated idle events can start
                            // several downloads for the same URL.
                            BitmapWorkerTask task = new BitmapWorkerTask();
                            taskCollection.add(task);
                            task.execute(imageUrl);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void cancelAllTasks(){
        if(taskCollection !=null ){
            for(BitmapWorkerTask task:taskCollection){
                // cancel(false) lets a running download finish and cache its result, but AsyncTask
                // then skips onPostExecute, so the cell is only filled by a later loadBitmaps.
                task.cancel(false);
            }
        }
    }

    private Bitmap loadFromLocal(String url){
        File diskFile = getCacheFile(url);
        Bitmap bitmap;
        if(diskFile.exists()){
            bitmap= BitmapFactory.decodeFile(diskFile.getAbsolutePath());
            if(bitmap!=null){
                // Promotes the disk copy into memory so the next lookup for this URL skips
                // decoding.
                mMemoryCache.put(url,bitmap);
            }
            return bitmap;

        }else{
            return null;
        }
    }

    /**
     * The same URL always maps to the same file name, so saving and loading agree while the
     * storage state stays the same. With external media mounted, the folder is "icon" under the
     * app's external DCIM directory; otherwise it is under the internal cache dir.
     */
    private File getCacheFile(String url) {
        String filePath = Md5Utils.encode(url);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File diskFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + "icon");
            if (!diskFile.exists()) {
                diskFile.mkdirs();
            }
            File cacheFile = new File(diskFile, filePath);
            return cacheFile;
        } else {
            File diskFile = new File(mContext.getCacheDir(), "/icon");
            if (!diskFile.exists()) {
                diskFile.mkdirs();
            }
            File cacheFile = new File(diskFile, filePath);
            return cacheFile;
        }
    }

    class BitmapWorkerTask extends AsyncTask<String,Void,Bitmap> {

        /**
         * Saved in doInBackground so onPostExecute, on the UI thread, can find the cell by tag.
         */
        private String imageUrl;
        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl=params[0];
            Bitmap bitmap = downloadBitmap(params[0]);
            if(bitmap!=null) {
                // Disk is written before memory. Both run off the UI thread, so a scroll-time
                // lookup can race with them.
                saveLocalDisk(bitmap, params[0]);
                addBitmapToMemoryCache(params[0], bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageView imageView=(ImageView)mPhotoWall.findViewWithTag(imageUrl);
            if(imageView !=null && bitmap !=null){
                imageView.setImageBitmap(bitmap);
            }
            // Only tasks that reach onPostExecute are removed from the set.
            taskCollection.remove(this);
        }

        private Bitmap downloadBitmap(String imageUrl){
            Bitmap bitmap = null;
            HttpURLConnection con=null;
            try {
                // NetUrlConnection.resolve turns the stored picUrl into the address actually
                // requested. Timeouts are 5 s to connect and 10 s to read, and any failure or
                // undecodable stream returns null.
                URL url=new URL(NetUrlConnection.resolve(imageUrl));
                con =(HttpURLConnection)url.openConnection();
                con.setConnectTimeout(5*1000);
                con.setReadTimeout(10*1000);
                bitmap=BitmapFactory.decodeStream(con.getInputStream());
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(con !=null){
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }
}
