/*
 * Shows the pages of a chapter in a RecyclerView, one SubsamplingScaleImageView per page. Each
 * bind starts an xUtils drawable load, from a local file when preloading has one and otherwise
 * from the page's image URL, and records the task so cancelLoading can stop it. An
 * ImageLoadCallback updates the holder's progress bar and text and sizes the row when the image
 * arrives, then reports the position to the PageLoadListener. The zoom mode is a static value
 * shared by every PageViewHolder and is applied once the scale view finishes loading.
 */
package com.telroza.manga_fans.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.AppCompatProgressBar;
import com.telroza.manga_fans.source.BaseSource;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.util.ImageViewScaler;

import java.io.File;
import java.util.ArrayList;

import org.xutils.BuildConfig;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MangaPageAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private boolean fitWidth = false;
    private ArrayList<MangaPage> pages;
    private BaseSource preloadManager;
    private PageLoadListener pageListener;
    private Boolean preload;
    private final ImageOptions imageOptions;

    /**
     * Cancels each recorded task that is not already cancelled. Tasks stay in the list afterwards.
     */
    public void cancelLoading() {
        for(int i=0;i<loadingTasks.size();i++)
        {
            if(loadingTasks.get(i)!=null&&!loadingTasks.get(i).isCancelled())
            {
                if(loadingTasks.get(i)!=null)
                {
                    loadingTasks.get(i).cancel();
                }
            }
        }
    }
    /**
     * Receives one entry per load started in onBindViewHolder.
     */
    private ArrayList<Callback.Cancelable> loadingTasks;

    public void setPageListener(PageLoadListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface PageLoadListener {
        void onPageLoadFinished(int position);
    }

    public MangaPageAdapter(ArrayList<MangaPage> mpList, BaseSource loader, Boolean preload, Activity activity) {
        this.pages = mpList;
        this.loadingTasks =new ArrayList<>();
        this.preloadManager = loader;
        this.preload = preload;
        this.activity = activity;
        // A no-op default lets onFinished call pageListener without a null check when no listener
        // has been set.
        pageListener = new PageLoadListener() {
            @Override
            public void onPageLoadFinished(int position) {

            }
        };
        // Each image request made with these options is given the BG_TOP priority, fast
        // cancelling, and no cookies.
        ImageOptions.ParamsBuilder paramsBuilder = new ImageOptions.ParamsBuilder() {
            @Override
            public RequestParams buildParams(RequestParams request, ImageOptions options) {
                request.setPriority(Priority.BG_TOP);
                request.setCancelFast(true);
                request.setUseCookie(false);
                return request;
            }
        };

        // Shared by every page load: fade-in, a placeholder while loading, an error drawable on
        // failure, GIFs ignored, and the memory cache in use.
        imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.drawable.placeholder)
                .setFailureDrawableId(R.drawable.loadingerror).setIgnoreGif(true)
                .setUseMemCache(true)
                .setAnimation(null)
                .setParamsBuilder(paramsBuilder)
                .build();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 907 gets an ad row; any other type gets a page holder that copies the adapter's
        // current fitWidth.
        if (viewType == 907) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ads1, parent, false));
        } else {
            PageViewHolder pageViewHolder = new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false));
            pageViewHolder.setFitWidth(fitWidth);
            pageViewHolder.setParent(parent);

            return pageViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)!=907){
            PageViewHolder pageViewHolder = (PageViewHolder) holder;
            // Recycling first releases the bitmap left from the page this holder showed before.
            pageViewHolder.recycleImage();
            MangaPage page = pages.get(position);
            pageViewHolder.getImageView().setTag(position);
            // The image view's tag is left holding the page's image source.
            pageViewHolder.imageView.setTag(page.getImgSrc());
            // Integer addition runs before string concatenation, so position 0 of 12 pages reads
            // "1 / 12".
            pageViewHolder.pageNumText.setText(position + 1 + " / " + pages.size());
            // With preloading, a page whose local file is missing (no path, or no file at the
            // path) is loaded from its URL if it has one. The parser is then told that preloading
            // failed for that position.
            if(preload){
                if(page.getLocal_path()==null){
                    if (BuildConfig.DEBUG) Log.d("perload", "空 localPath:" + page);
                    pageViewHolder.imageView.setVisibility(View.INVISIBLE);
                    if (page.getImgSrc() != null) {
                        Callback.Cancelable task = x.image().loadDrawable(page.getImgSrc(), imageOptions, new ImageLoadCallback(pageViewHolder, position, page));
                        loadingTasks.add(task);
                    }
                    preloadManager.getParser().onPageLoadFailed(position);
                }else {
                    // An existing local file is loaded directly, and the parser is not notified.
                    if(new File(page.getLocal_path()).exists()){
                        if (BuildConfig.DEBUG) Log.d("perload", "文件存在:" + page);
                        Callback.Cancelable task = x.image().loadDrawable(page.getLocal_path(), imageOptions, new ImageLoadCallback(pageViewHolder, position, page));
                        loadingTasks.add(task);
                    }else{
                        pageViewHolder.imageView.setVisibility(View.INVISIBLE);

                        if (page.getImgSrc() != null) {
                            Callback.Cancelable task = x.image().loadDrawable(page.getImgSrc(), imageOptions, new ImageLoadCallback(pageViewHolder, position, page));
                            loadingTasks.add(task);
                        }
                        preloadManager.getParser().onPageLoadFailed(position);
                    }
                }
            }else{

                // Without preloading, only the URL is used; a page with no URL gets no load at
                // all.
                if (page.getImgSrc() != null) {
                    Callback.Cancelable task = x.image().loadDrawable(page.getImgSrc(), imageOptions, new ImageLoadCallback(pageViewHolder, position, page));
                    loadingTasks.add(task);
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        // Counts only pages, so no extra slots are added for ads.
        return pages.size();
    }

    /**
     * Sets the shared static field, so every page holder, existing or new, uses the new mode on
     * its next image load.
     */
    public void setScaleType(int scaleType) {
        PageViewHolder.scaleType = scaleType;
    }

    /**
     * Read by holders created afterwards and by every later ImageLoadCallback.showImage call.
     */
    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 421, so onCreateViewHolder builds a page holder for each
        // one.
        return 421;
    }

    /**
     * Bound to one holder and one position. Each callback first checks stale() so a recycled
     * holder is not overwritten by an older load.
     */
    private class ImageLoadCallback implements Callback.ProgressCallback<Drawable> {
        private PageViewHolder holder;
        private int position;
        private MangaPage page;

        public ImageLoadCallback(PageViewHolder holder, int position, MangaPage page) {
            this.holder = holder;
            this.position = position;
            this.page = page;
        }

        /** A holder bound to another page since this load began is left to that page's load. */
        private boolean stale() {
            return holder.getLayoutPosition() != position;
        }


        @Override
        public void onWaiting() {
            if (stale()) return;
            holder.getImageView().setVisibility(View.INVISIBLE);
            holder.holderText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(false);
            holder.holderText.setText("Waiting.....");
        }

        @Override
        public void onStarted() {
            if (stale()) return;
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.holderText.setText("Load Start.....");
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (stale()) return;
            holder.holderText.setText("Loading.....");
            holder.progressBar.setMax((int)total);
            holder.progressBar.setProgress((int)current);
        }

        @Override
        public void onSuccess(Drawable result) {
            if (stale()) return;
            showImage(result);
        }

        /**
         * The row height follows the image's aspect ratio in fit-width mode. For example, an
         * 800x1200 image gives ratio 1.5, so a 1080-pixel-wide row becomes 1620 tall. Otherwise
         * the row fills its parent. The drawable is cast to BitmapDrawable, and its bitmap is
         * handed to the scale view as a cached, tiled source.
         */
        public void showImage(Drawable result) {
            float ratio = (float) result.getIntrinsicHeight() / result.getIntrinsicWidth();
            holder.progressBar.setIndeterminate(true);
            holder.progressBar.setVisibility(View.GONE);
            holder.holderText.setVisibility(View.GONE);
            BitmapDrawable bd = (BitmapDrawable) result;
            holder.getImageView().setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (fitWidth) {
                float measuredWidth = holder.itemView.getMeasuredWidth();

                // MeasureSpec.getSize keeps only the size bits of the int it is given.
                int measureWidth = View.MeasureSpec.getSize((int) measuredWidth);
                params.height = (int) (ratio * measureWidth);
                holder.itemView.setLayoutParams(params);
                holder.itemView.invalidate();
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(params);
                holder.itemView.invalidate();
            }
            holder.imageView.setImage(ImageSource.cachedBitmap(bd.getBitmap()).tilingEnabled());

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (stale()) return;
            holder.progressBar.setVisibility(View.GONE);
            holder.holderText.setText("Load Error");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        /**
         * Runs whatever the outcome. It shows the image view again and reports the position to
         * pageListener, unless the holder now shows another page.
         */
        @Override
        public void onFinished() {
            if (stale()) return;
            holder.getImageView().setVisibility(View.VISIBLE);
            pageListener.onPageLoadFinished(position);
        }
    }

    /**
     * Static, so it holds no adapter reference. It registers itself as the scale view's event
     * listener to apply the shared scale mode once an image is ready.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder implements SubsamplingScaleImageView.OnImageEventListener{
        private final View pageView;
        private SubsamplingScaleImageView imageView;
        private TextView holderText;
        private AppCompatProgressBar progressBar;
        /**
         * Shared by every instance and set through MangaPageAdapter.setScaleType.
         */
        public static int scaleType;
        private boolean fitWidth;
        private TextView pageNumText;
        private ViewGroup parent;

        public PageViewHolder(View itemView) {
            super(itemView);
            pageView = itemView;
            imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.ssiv);
            // Zoom is capped at 5x, and double-tap zoom animates over 250 ms.
            imageView.setMaxScale(5f);
            imageView.setDoubleTapZoomDuration(250);

            holderText = (TextView) itemView.findViewById(R.id.textView_holder);
            progressBar = (AppCompatProgressBar) itemView.findViewById(R.id.progressBar);
            pageNumText = (TextView) itemView.findViewById(R.id.pageNum);
            imageView.setParallelLoadingEnabled(true);
            imageView.setOnImageEventListener(this);
        }

        public void setFitWidth(boolean fitWidth) {
            this.fitWidth = fitWidth;
        }

        public SubsamplingScaleImageView getImageView() {
            return imageView;
        }

        public void recycleImage(){
            imageView.recycle();
        }

        @Override
        public void onPreviewLoadError(Exception e) {

        }

        @Override
        public void onImageLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }

        @Override
        public void onImageLoaded() {
            // Modes 0, 1, 2, 3 and 5 map to scaler calls. Any other value, 4 included, keeps the
            // view's own scaling.
            switch (scaleType) {
                case 0:
                    ImageViewScaler.scaleFitScreen(imageView);
                    break;
                case 1:
                    ImageViewScaler.scaleFitWidth(imageView);

                    break;
                case 2:
                    ImageViewScaler.scaleFitHeight(imageView);
                    break;
                case 3:
                    ImageViewScaler.scaleOriginal(imageView);
                    break;
                case 5:
                    ImageViewScaler.scaleCenterCrop(imageView);
                    break;
            }
            // The image then fades in from transparent to opaque over 100 ms, once.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(100);
            alphaAnimation.setRepeatCount(0);
            imageView.startAnimation(alphaAnimation);
        }

        @Override
        public void onReady() {

        }

        public void setParent(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public void onTileLoadError(Exception e) {

        }
    }

    /**
     * Builds a default ad request and starts loading the ad as soon as the holder is created.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);

            adView = (AdView) itemView.findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.loadAd(adRequestBuilder.build());
        }

    }
}
