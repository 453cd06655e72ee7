/*
 * Deletes a single file or a whole directory tree, given either a path string or a File.
 * Directories are emptied depth-first before they are removed. Each removal attempt is logged with
 * its outcome, and exceptions are swallowed, so callers get no signal of success.
 */
package com.brasavel.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Returns quietly for a null or empty path and for a path that does not exist.
     */
    public static void deleteFile(String path){
        if(TextUtils.isEmpty(path)){
            return;
        }
        try{
            File file=new File(path);
            if(file.exists()){
                deleteFile(file);
            }
        }
        catch (Exception e){
        }
    }

    public static void deleteFile(File file){
        try{
            if(file.exists()){
                if(file.isFile()){
                    boolean flag=file.delete();
                    Log.d(TAG,"删除文件["+file.getPath()+"]"+(flag?"成功":"失败"));
                }
                else if(file.isDirectory()){
                    // If listFiles returns null, the else branch still tries the delete, which
                    // fails while the directory has entries.
                    File[] files=file.listFiles();
                    if(files!=null&&files.length!=0){
                        // Children must go first, because File.delete removes a directory only
                        // when it is empty.
                        for(File subFile:files){
                            deleteFile(subFile);
                        }
                        boolean flag=file.delete();
                        Log.d(TAG,"删除文件夹["+file.getPath()+"]"+(flag?"成功":"失败"));
                    }
                    else{
                        boolean flag=file.delete();
                        Log.d(TAG,"删除文件夹["+file.getPath()+"]"+(flag?"成功":"失败"));
                    }
                }
            }
        }
        catch (Exception e){
        }
    }

}
