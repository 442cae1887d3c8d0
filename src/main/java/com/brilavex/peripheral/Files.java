/*
 * Reads, writes, checks and deletes files in the app's private storage through a Context, and
 * appends hex dumps to a log file there.
 */
package com.brilavex.peripheral;

import android.content.Context;

import com.brilavex.tool.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Files {
	private Context context;
	private static final String TAG = "读写文件操作";
	
	public Files(Context context) {
		this.context = context;
	}
	
	public void WriteByteToFile(String fileName, byte[] buffer, int offset, int len, boolean isAppend ) throws IOException{
		// An isAppend of false opens the file with MODE_PRIVATE, which replaces its content. Only
		// len bytes from offset are written, so offset + len must fit in buffer.
		FileOutputStream fos = context.openFileOutput(fileName, isAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE);
		byte[] tmpData = new byte[len];
		Util.memcpy(tmpData, 0, buffer, offset, len);
		try {
		   fos.write(tmpData);
		   fos.close();
	    } catch (IOException e1) {
	    	Log.w(TAG,e1.getMessage());
	    	throw e1;
	    } finally {
	    	fos.close();
	    }
		
	}
	
	public void WriteStringToFile(String fileName, String content, boolean isAppend) throws IOException{
		FileOutputStream fos = context.openFileOutput(fileName, isAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE);
		try {
		   fos.write(content.getBytes());
		   fos.close();
	    } catch (IOException e1) {
	    	Log.w(TAG,e1.getMessage());
	    	throw e1;
	    } finally {
	    	fos.close();
	    }
		
	}
	
	/**
	 * Reads one byte at a time until end of file and returns how many bytes were stored. buffer
	 * must be at least as large as the file.
	 */
	public int ReadByteToBuf(String fileName, byte[] buffer) throws IOException {
		FileInputStream fis = context.openFileInput(fileName);
		int len = 0;
		int nReadBytes = 0;
		try {
			while((len = fis.read()) != -1) {
				buffer[nReadBytes] = (byte)len;
				nReadBytes++;
			}
		} finally {
			fis.close();
		}
		return nReadBytes;
	}
	
	public boolean DeleteFile(String fileName) {
		return context.deleteFile(fileName);
	}

	public boolean IsExist(String fileName) {
		// Builds the path under getFilesDir, the same directory openFileOutput writes to.
		String path = context.getFilesDir().getAbsolutePath() + "/";
		File f = new File(path+fileName);
		return f.exists();
	}
	
	/**
	 * Appends one line, key followed by the first len bytes as hex, to Log.txt in private storage.
	 */
	public void DEBUGTOLOG(byte[] buffer, int len, String key) throws IOException {
		String info = key + Util.toHexStringWithSpace(buffer , len);
		WriteStringToFile("Log.txt", info + "\n", true);
	}
}
