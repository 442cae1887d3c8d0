package com.brilavex.tool;

import android.content.Context;
import com.brilavex.peripheral.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files live in the app's private storage. Log here is the no-op class in this package, so read and
 * write errors reach the caller as IOException.
 */
public class Files {
    private Context context;
    private static final String TAG = "读写文件操作";
    
    public Files (Context context)
    {
        this.context = context;
    }
    
    /*            
     * 写入数据
     * fileName 文件名
     * buffer 写入数据
     * isAppend true代表追加到文件，false代表覆盖文件
     */
    public void WriteByteToFile (String fileName, byte[] buffer, int offset, int len, boolean isAppend)  throws IOException
    {
        /*
         * MODE_PRIVATE 私有模式，新创建的文件，只能被应用本身访问，每次覆盖文件填充
         * MODE_APPEND 私有模式，新创建的文件，只能被应用本身访问，每次追加数据填充文件
         * MODE_WORLD_READABLE 公用读属性，其它应用可读
         * MODE_WORLD_WRITABLE 公用写属性，其它应用可读写
         */
        //打开名为 fileName 的文件
        FileOutputStream fos = context.openFileOutput (fileName, isAppend?Context.MODE_APPEND : Context.MODE_PRIVATE);
        // Copies exactly len bytes starting at offset, so offset + len must lie within buffer.
        byte [] tmpData = new byte [len];
        Util.memcpy (tmpData, 0, buffer, offset, len);
        try {
            fos.write (tmpData);     //写入数据：准备
            fos.close ();   //释放资源
        }
        catch (IOException e) {
            Log.w (TAG, e.getMessage());
            throw e;
        }
        finally {
            fos.close ();
        }
    }
    
    
    public void WriteStringToFile (String fileName, String content, boolean isAppend)  throws IOException
    {
        /*
         * MODE_PRIVATE 私有模式，新创建的文件，只能被应用本身访问，每次覆盖文件填充
         * MODE_APPEND 私有模式，新创建的文件，只能被应用本身访问，每次追加数据填充文件
         * MODE_WORLD_READABLE 公用读属性，其它应用可读
         * MODE_WORLD_WRITABLE 公用写属性，其它应用可读写
         */
        //打开名为 fileName 的文件
        FileOutputStream fos = context.openFileOutput (fileName, isAppend?Context.MODE_APPEND : Context.MODE_PRIVATE);
        try {
            // getBytes uses the platform default charset.
            fos.write (content.getBytes());     //写入数据：准备
            fos.close ();   //释放资源
        }
        catch (IOException e) {
            Log.w (TAG, e.getMessage());
            throw e;
        }
        finally {
            fos.close ();
        }
    }
    
    /* 读取数据,fileName: 文件名 */
    public int ReadByteToBuf (String fileName, byte[] buffer) throws IOException
    {
        FileInputStream fis = context.openFileInput (fileName);

        int len = 0;
        int nReadBytes = 0;
        // Reads one byte at a time with no bound, so buffer must be at least the file size or the
        // store throws. An empty file returns 0.
        try {
            while ((len = fis.read ()) != -1) {
                buffer[nReadBytes]= (byte) len;
                nReadBytes++;
            }
        }
        finally {
            fis.close ();
        }

        return nReadBytes;
    }
    
    public boolean DeleteFile (String fileName)
    {
        return context.deleteFile (fileName);
    }
    
    public boolean IsExist (String fileName)
    {
        // Builds the same path that openFileOutput writes to, under getFilesDir.
        String path = this.context.getFilesDir ().getAbsolutePath () + "/";
        File f = new File (path + fileName);
        return f.exists ();
    }

    public void DEBUGTOLOG (byte [] buffer, int len, String key) throws IOException//调试用 
    {
        // Appends one hex line per call to Log.txt, so the file keeps growing.
        String info = key+Util.toHexStringWithSpace (buffer, len);
        WriteStringToFile ("Log.txt", info + "\n", true);
    }
}
