/*
 * Fills list-row view holders with a bib's cover, rating and status, loaded on background
 * AsyncTasks and cached per bc id. updateBibView resets the row, then applies a cached BibNode or
 * starts a BibViewAsyncTask. The task fetches the image, rating, status and hold state, caches a
 * BibNode, and returns a BibHolderUpdater only if the row still shows that bib; onPostExecute runs
 * it on the UI thread. start prunes finished tasks and stop cancels all of them.
 */
package com.selsanex.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.selsanex.adapter.BibsListAdapter.ViewHolder;
import com.selsanex.api.BCApi;
import com.selsanex.api.Bib;
import com.selsanex.api.Format;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.NetworkManager;
import com.selsanex.utils.LogUtils;
import com.selsanex.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BibViewAsyncUpdater {

  /**
   * Written from pool threads and read on the UI thread, hence synchronized; soft references let
   * memory pressure clear nodes, which then count as misses.
   */
  private final Map<String, SoftReference<BibNode>> nodeCache = Collections.synchronizedMap(new HashMap<String, SoftReference<BibNode>>());
  private final BCApi api = new BCApi();
  private final NetworkManager networkManager = ApplicationManager.getInstance().getNetworkManager();
  
  private List<BibViewAsyncTask> bibViewAsyncTasks = new ArrayList<BibViewAsyncTask>();
  /**
   * Copied into the shared api at the start of each task's background run, so a change reaches the
   * tasks whose background step begins afterwards.
   */
  public boolean useCache = true;
  
  public BibViewAsyncUpdater(Context context) {
    
  }
    
  /**
   * Resetting first keeps a recycled row from showing the previous bib's image and status while
   * loading.
   */
  public void updateBibView(Bib bib, ViewHolder holder) {    
        
    holder.image.setVisibility(View.GONE);
    holder.progress.setVisibility(View.VISIBLE);
    if(holder.status != null)
      holder.status.setText("");
    
    String bcId = bib.getBcId();
    
    SoftReference<BibNode> nodeReference = nodeCache.get(bcId);
    BibNode node = nodeReference != null ? nodeReference.get() : null;
    if (node != null) {
      updateViewHolder(holder, node);
    } else {
      BibItem bibItem = new BibItem(bib, holder);
      
      BibViewAsyncTask bibViewAsyncTask = new BibViewAsyncTask();
      // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor is
      // named to load rows in parallel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        bibViewAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bibItem);
      } else {
        bibViewAsyncTask.execute(bibItem);
      }
      
      bibViewAsyncTasks.add(bibViewAsyncTask);
    }
        
  }
  
  public void stop() {
    
    cleanUpAsyncTaskArray(true);
  }
  
  private void cleanUpAsyncTaskArray() {
    cleanUpAsyncTaskArray(false);
  }
  
  /** Drops finished tasks, or cancels and drops all of them when deleteAll is set */
  private void cleanUpAsyncTaskArray(boolean deleteAll) {
    Iterator<BibViewAsyncTask> i = bibViewAsyncTasks.iterator();
    
    while(i.hasNext()) {
      BibViewAsyncTask b = i.next();
      if(deleteAll || b.getStatus() == AsyncTask.Status.FINISHED) {
        if(deleteAll) {
          // cancel(true) may interrupt the worker; the isCancelled checks in doInBackground then
          // return early, and a cancelled task's onPostExecute is not called.
          b.cancel(true);
        }
        
        i.remove();
      }
    }
  }
  
  public void start() {
    
    cleanUpAsyncTaskArray();
  }
    
  private void dispose() {    
    for(SoftReference<BibNode> nodeReference : nodeCache.values()) {
      BibNode node = nodeReference.get();
      
      if(node != null) {
        node.bitmap.recycle();
        node.bitmap = null;
      }
    }
    
    nodeCache.clear();
  }
  
  /**
   * Touches views, so it runs on the UI thread: directly on a cache hit, or through onPostExecute.
   */
  private void updateViewHolder(ViewHolder holder, BibNode node) {
    holder.progress.setVisibility(View.GONE);
    holder.image.setImageBitmap(node.bitmap);
    holder.image.setVisibility(View.VISIBLE);
    if(holder.bibRating != null)
      holder.bibRating.setProgress(node.bibRating);
    if(holder.status != null){
      holder.status.setText(node.status.toString());
      holder.status.setTextColor(node.status.getColor());
    }
  }
  
  private class BibViewAsyncTask extends AsyncTask<BibItem, Void, BibHolderUpdater> {

    @Override
    protected BibHolderUpdater doInBackground(BibItem... params) {
      
      BibHolderUpdater updater = null;
      
      api.cacheIfPossible = useCache;
      
      try {
        BibItem bibItem = params[0];
        ViewHolder holder = bibItem.holder;
        
        String bcId = bibItem.bib.getBcId();
        // Checks between network steps let stop abandon a task early, and a null updater leaves
        // the row as it is.
        if(isCancelled()) {
          return updater;
        }
        
        String url = bibItem.bib.getImageUrl();
        if(StringUtils.isNullOrEmpty(url)) {
          url = api.getImageUrl(bcId, 100, 150);
        }
                
        Bitmap bitmap = null;
        
        if(!StringUtils.isNullOrEmpty(url))
          try{
            // A failed download is only logged; bitmap stays null and the format icon is used
            // below.
            bitmap = networkManager.createBitmap(url);
          } catch(Exception e){
            LogUtils.d("get bib image", e);
          }
        
        // Fall back to the format icon when there is no usable cover image
        if(bitmap == null || bitmap.getHeight() == 1 || bitmap.getWidth() == 1) {
          Format format = bibItem.bib.getFormat();
          bitmap = format.getBitmap();
        }
        
        String ratingStr;
        int bibRating = 0;
        
        try {
          if(isCancelled()) {
            return updater;
          }
          
          ratingStr = api.getItemRating(bcId);
          // The parsed rating is halved and rounded: "7" gives 3.5, which Math.round makes 4. Any
          // failure leaves 0, since the catch is empty.
          bibRating = Math.round(Float.parseFloat(ratingStr) / 2);
        } catch(Exception e){}
        
        String status = null;
        
        if(isCancelled()) {
          return updater;
        }
        
        // Rollup status is fetched only for non-downloadable formats; otherwise Status.fromCode
        // receives null.
        if(!bibItem.bib.getFormat().isDownloadable())
          status = api.getRollupStatus(bcId);
        
        String sessId = ApplicationManager.getInstance().getSessionManager().getSessionId();
        
        // Runs only with a session and no known hold id; storing the result on the Bib lets later
        // binds of that object skip this request.
        if(sessId != null && bibItem.bib.getHoldId() == null){
          bibItem.bib.setHoldId(api.isAlreadyItemHolded(sessId, bcId));
          bibItem.bib.setHolded(bibItem.bib.getHoldId() != null);
        }
        
        BibNode node = new BibNode();
        node.bitmap = bitmap;
        node.status = com.selsanex.api.Status.fromCode(status);
        node.bibRating = bibRating;
        // Cached even when the row has moved on, so the next bind of this bc id is a cache hit.
        nodeCache.put(bcId, new SoftReference<BibViewAsyncUpdater.BibNode>(node));
                
        // Only update the holder if it still shows this bib
        Object tag = holder.image.getTag();
        if(tag != null && tag.equals(bcId)){
          updater = new BibHolderUpdater(holder, node);
        }
        
      } catch(Exception e){
        LogUtils.d("update bib view", e);
      }
      return updater;
    }

    @Override
    protected void onPostExecute(BibHolderUpdater updater) {
      super.onPostExecute(updater);
      
      // Null means the task stopped early, failed, or its row now shows another bib.
      if(updater != null)
        updater.run();
    }
    
  }
  
  private class BibHolderUpdater implements Runnable {

    private ViewHolder holder;
    private BibNode node;

    public BibHolderUpdater(ViewHolder holder, BibNode node) {
      this.holder = holder;
      this.node = node;
    }
    
    @Override
    public void run() {
      updateViewHolder(holder, node);
    }
    
  }
  
  private static class BibItem {

    private Bib bib;
    private ViewHolder holder;

    public BibItem(Bib bib, ViewHolder holder) {
      this.bib = bib;
      this.holder = holder;
    }
    
  }
  
  private static class BibNode{
    private int bibRating;
    private Bitmap bitmap;
    private com.selsanex.api.Status status;
  }
    
}
