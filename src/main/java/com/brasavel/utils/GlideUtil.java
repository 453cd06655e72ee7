/*
 * Wraps Glide image loading for views and bitmap callbacks, and saves downloaded images as JPEG
 * files under the app's SD directory. Each loader does nothing when the context is null and caches
 * images on disk with DiskCacheStrategy.ALL. downloadImage first checks for an existing file;
 * otherwise it fetches the bitmap synchronously on a new thread, writes it, registers it with the
 * media store and reports the path to the listener.
 */
package com.brasavel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;

public class GlideUtil{
    private GlideUtil(){}

    public static void showImage(Context ctx, String url, ImageView imageView){
        if(ctx!=null){
            Glide.with(ctx).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Loads the image as a Bitmap and delivers it to target, with the gray color resource as both
     * placeholder and error drawable.
     */
    public static void showImage(Context ctx, String url, ImageView imageView, final  SimpleTarget<Bitmap> target){

        if(ctx!=null){
            Glide.with(ctx).load(url).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.gray_ccc)
                    .error(R.color.gray_ccc)
                    .into(target);
        }

    }

    /**
     * errRes is shown only when loading fails.
     */
    public static void showImage(Context ctx, String url, ImageView imageView,int errRes){
        if(ctx!=null){
            Glide.with(ctx).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(errRes)
                    .into(imageView);
        }
    }

    /**
     * resId serves as both placeholder and error image, and dontAnimate removes the crossfade, so
     * the image appears at once.
     */
    public static void showCriImage(Context ctx,
                                    String url, ImageView imageView,int resId){
        if(ctx!=null){
            Glide.with(ctx).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(resId)
                    .error(resId)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * The inner target sets the bitmap on view itself and then forwards the same bitmap to the
     * optional extra target.
     */
    public static void loadImageAsBitmap(Context ctx, String url, final ImageView view, int resId,
                                         final SimpleTarget<Bitmap> target){
        if(ctx!=null) {
            Glide.with(ctx).load(url).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(resId)
                    .error(resId)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            view.setImageBitmap(bitmap);
                            if(target!=null){
                                target.onResourceReady(bitmap,glideAnimation);
                            }
                        }
                    });
        }
    }

    public static void downloadImage(final Context context,final String imageId, final String imageUrl, final OnDownloadListener listener){
        if(context!=null){
            // The file name comes from imageId alone, so a given id always maps to the same file
            // in the download folder.
            String downloadPath=App.getAppSDDir()+"/download";
            File dir=new File(downloadPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            final String fileName=downloadPath+"/"+imageId+".jpg";
            File file=new File(fileName);
            // An existing file counts as already downloaded, so the listener gets the path at once
            // on the calling thread and nothing is fetched.
            if(!file.exists()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives this worker thread a looper before Glide is used from it; the quit
                        // and loop at the end release it.
                        Looper.prepare();
                        Bitmap bitmap = null;
                        try {
                            // get() blocks until the full-size image is decoded; on any failure
                            // bitmap stays null, so nothing is saved and the listener is never
                            // called.
                            bitmap = Glide.with(context).load(imageUrl).asBitmap()
                                    .placeholder(R.drawable.icon_image_load_failed)
                                    .error(R.drawable.icon_image_load_failed)
                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            File file=new File(fileName);
                            FileOutputStream output = null;
                            try {
                                output=new FileOutputStream(file);
                                // Quality 100 is the highest JPEG setting, giving the least
                                // compression.
                                bitmap.compress(Bitmap.CompressFormat.JPEG,100,output);
                                output.flush();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                // The finally block runs whether or not the write succeeded: it
                                // recycles the bitmap, calls the listener with the path, and only
                                // then closes the stream.
                                bitmap.recycle();
                                if(listener!=null){
                                    listener.onDownloadComplete(fileName);
                                }
                                if(output!=null){
                                    try {
                                        output.close();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                String name=imageId+".jpg";
                                // Copies the saved file into the media store under the name
                                // imageId.jpg; a failure here is only logged.
                                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                        file.getAbsolutePath(), name, null);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The scan broadcast asks the media scanner to index the saved file.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath())));
                            context.sendBroadcast(intent);
                        }
                        // Quitting first lets loop run what is already queued and then return, so
                        // the thread ends.
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }).start();
            }else{
                if(listener!=null){
                    listener.onDownloadComplete(fileName);
                }
            }
        }
    }


    /**
     * Receives the path of the JPEG. The call comes from the worker thread after a download, or
     * from the caller's thread when the file already existed.
     */
    public interface OnDownloadListener{
        void onDownloadComplete(String path);
    }

}
