/*
 * Gzip-compresses and decompresses whole byte arrays in memory. Both methods return null for null
 * input or on any exception, which they log, and they close their streams in finally blocks.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressUtility {

	private static final String TAG = CompressUtility.class.getName();
	/**
	 * deflate byte Data Compress in GZip
	 */
	public static byte[] deflateDataGZip(byte[] srcData){
		
		if(null == srcData){
			return null;
		}
		
		ByteArrayOutputStream baos =null;
		GZIPOutputStream gos = null;
		try{
			baos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(baos);
			gos.write(srcData,0,srcData.length);
			// finish() writes the gzip trailer into baos; without it the bytes taken next would be
			// an incomplete gzip stream.
			gos.finish();
			byte[] resultData = baos.toByteArray();
			
			return resultData;
		}
		catch(Exception e){
			Log.d(TAG, Thread.currentThread().getName()+":inflateDataGZip error with exceptions!");
			Log.e(TAG, e.getMessage(), e);
			
			return null;
		}
		finally{
			try {
				if(null != gos){
					// Closing happens after the result array has been taken, so a close failure is
					// only logged and does not change the returned data.
					gos.close();
					gos = null;
				}
				if(null != baos){
					baos.close();
					baos = null;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
		}
		
	}
	
	/**
	 * inflate byte Data Decompress in GZip 
	 */
	public static byte[] inflateDataGZip(byte[] srcData){
		
		if(null == srcData){
			return null;
		}
		
		ByteArrayInputStream bais= null;
		GZIPInputStream gis = null;
		ByteArrayOutputStream baos =null;
		// Output is copied in 1 KB chunks: a 2500-byte payload takes reads of 1024, 1024 and 452
		// bytes before read returns -1 and the loop ends.
		byte[] buf = new byte[1024];
		try{
			int size = 0;
			bais = new ByteArrayInputStream(srcData);
			gis = new GZIPInputStream(bais);
			baos =new ByteArrayOutputStream();
			
			while((size=gis.read(buf))>0){
				baos.write(buf,0,size );
			}
			
			byte[] resultData = baos.toByteArray();
			
			return resultData;
		}
		catch(Exception e){
			Log.d(TAG, Thread.currentThread().getName()+":deflateDataGZip error with exceptions!");
			Log.e(TAG, e.getMessage(), e);
			
			return null;
		}
		finally{
			try {
				if(null != bais){
					bais.close();
					bais = null;
				}
				if(null != gis){
					gis.close();
					gis = null;
				}
				if(null != gis){
					gis.close();
					gis = null;
				}
				if(null != baos){
					baos.close();
					baos = null;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
			
		}
		
	}
}
