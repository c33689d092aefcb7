/*
 * Helpers that write to external storage: writeData appends a text entry to a log file, and
 * copyData copies the app's PosBasicItem.db database into an external folder and reports the
 * outcome to a React Native callback. Both do nothing when external storage is not mounted, and
 * both create their target directory on first use.
 */
package com.sytadex.utils;

import android.content.Context;
import android.os.Environment;

import com.facebook.react.bridge.Callback;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteFileUpData {

    /**
     * Returns true only after the whole string has been written and flushed; any failure returns
     * false.
     */
    public static boolean writeData(String hsjLog) {
        FileOutputStream out =null;
        String hsjLogFile= "hsjLog.log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try {
                //日志存放在外部存储的 HSJLog/hsjLog.log
                File fileDir= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"HSJLog");
                //判断目录是否存在
                if (!fileDir.exists()){
                    //创建目录
                    fileDir.mkdir();
                }
                File file= new File(fileDir,hsjLogFile);
                // Passing true opens the file in append mode, so each call adds to the end of the
                // same log instead of replacing it.
                out= new FileOutputStream(file,true);
                // getBytes encodes with the platform default charset.
                out.write(hsjLog.getBytes());
                out.flush();
                // The stream is closed here on success and again by close(out) in finally; closing
                // an already closed FileOutputStream has no effect, and the finally call covers
                // the exception paths.
                out.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(out);
            }


        }

        // Reached when storage is not mounted or writing failed: nothing was written.
        return false;
    }

    /**
     * Reports the result through callBack: true after the copy completes, false for a missing
     * database, an I/O failure or unmounted storage.
     */
    public static void copyData(Callback callBack, Context context) {
        // Resolves the app's private database path; if that file does not exist, the
        // FileInputStream below throws FileNotFoundException and the callback gets false.
        File file = context.getDatabasePath("PosBasicItem.db");
        FileInputStream in =null;
        FileOutputStream out =null;
        String dbFile= "PosBasicItem.db";
        // When external storage is not mounted, nothing is copied and the callback gets false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            try {
                in = new FileInputStream(file);
                //数据库复制到外部存储的 android_databases 目录
                File fileDir= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"android_databases");
                //判断目录是否存在
                if (!fileDir.exists()){
                    //创建目录
                    fileDir.mkdir();
                }
                // Without append mode, this replaces any earlier copy in the target folder.
                out= new FileOutputStream(new File(fileDir,dbFile));
                byte[] buf = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks; read returns -1 at end of file and may return fewer
                // bytes than the buffer holds, so only len bytes are written each time. For
                // example, a 2500-byte file is copied as 1024, 1024 and 452 bytes.
                while ((len=in.read(buf))!=-1){
                    out.write(buf,0,len);
                }
                out.flush();
                out.close();
                in.close();
                // Reached only after every byte has been copied and both streams have been closed.
                callBack.invoke(true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callBack.invoke(false);
            } catch (IOException e) {
                e.printStackTrace();
                callBack.invoke(false);
            } finally {
                close(in);
                close(out);
            }
        } else {
            callBack.invoke(false);
        }
    }

    /**
     * Null-tolerant close used in finally blocks; a failure while closing is printed rather than
     * thrown, so it cannot replace the method's result.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
