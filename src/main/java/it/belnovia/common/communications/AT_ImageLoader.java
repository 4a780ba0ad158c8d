/*
 * Shows an image in an ImageView through Universal Image Loader. doInBackground builds the display
 * options on the worker thread unless a caller supplied them. onPostExecute, on the UI thread,
 * initialises the loader with a default configuration, clears its memory cache and starts an
 * asynchronous display. The nested listener is a lazily created shared instance that checks each
 * loaded URI against a static list.
 */
package it.belnovia.common.communications;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes no execute arguments; all of its input comes through the constructor.
 */
public class AT_ImageLoader extends AsyncTask<Void,Void,Void> {

    /**
     * Per loader, so a newer loader cannot clear the options an older one is about to use.
     */
    public DisplayImageOptions displayImageOptions;
    ImageView imgView;
    String imagePath;
    Context context;
    boolean rounded;
    /**
     * The constructor overwrites this default with its argument, so passing null stops the display
     * and only logs.
     */
    ImageLoadingListener animateFirstListener=AnimateFirstDisplayListener.getInstance();
    /**
     * imageName is passed unchanged as the URI given to displayImage.
     */
    public AT_ImageLoader(Context context, String imageName, ImageView img2fill,ImageLoadingListener animateFirstListener,boolean rounded) {
        // options are rebuilt for every new loader
        displayImageOptions=null;
        this.context=context;
        this.imagePath=imageName;
        this.imgView =img2fill;
        this.animateFirstListener=animateFirstListener;
        this.rounded=rounded;
    }

    /**
     * Forwards with rounded set to true.
     */
    @Deprecated
    public AT_ImageLoader(Context context, String imagePath, ImageView imgView, ImageLoadingListener animateFirstListener) {
        this(context,imagePath,imgView,animateFirstListener,true);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // A null view only logs here; the options stay null, so onPostExecute logs again.
        if (imgView ==null)
        {
            Log.e("SOSAlarm","imgView null");
        }
        else
        {
            // Because displayImageOptions is public, a caller can assign it before execute and
            // this build is skipped.
            if (displayImageOptions==null)
            {
                // A transparent color covers the loading, empty-URI and failure states, so no
                // placeholder shows; images are scaled exactly and cached in memory and on disk.
                DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(android.R.color.transparent)
                        .showImageForEmptyUri(android.R.color.transparent)
                        .showImageOnFail(android.R.color.transparent)
                        .considerExifParams(true)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                        .cacheOnDisk(true).considerExifParams(true);

                displayImageOptions = options.build();
            }


        }

        return null;
    }

    @Override
    protected void onPostExecute(Void void1)
    {
        if (imgView !=null && imagePath!=null && displayImageOptions!=null && animateFirstListener!=null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration config =
                    ImageLoaderConfiguration.createDefault(context);
            // Runs on every load, always with the library's default configuration built from the
            // context.
            imageLoader.init(config);
            // Clears every bitmap cached in memory, not just this one, so the image comes from the
            // disk cache or the network.
            imageLoader.clearMemoryCache();
            imageLoader.displayImage(imagePath, imgView, displayImageOptions, animateFirstListener);
        }
        else
            Log.e("SOSAlarm","imgView null");
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        /**
         * Static and synchronized, so every listener instance on any thread sees the same list,
         * and each single call is atomic.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        private static AnimateFirstDisplayListener instance;

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // firstDisplay is true when the URI is not yet in the shared list.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                }
            }
        }

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        public static AnimateFirstDisplayListener getInstance() {
            if (instance == null) {
                instance = new AnimateFirstDisplayListener();
            }
            return instance;
        }


    }
}
