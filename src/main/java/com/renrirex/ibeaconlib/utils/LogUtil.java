/*
 * Appends one timestamped line to scanlog.txt in a BeaconLog folder under the external storage
 * root, creating the folder and file on first use. When storage is not mounted the call writes
 * nothing, and any exception is printed rather than passed to the caller.
 */
package com.renrirex.ibeaconlib.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogUtil {

	public static void saveInfoLog(String content) {
		String logPath = "";
		String sdCardDir1 = null;
		FileWriter fw = null;
		PrintWriter pw = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				//这里获取的就是sdcard的目录路径
				sdCardDir1 = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/BeaconLog/";
				File dir = new File(sdCardDir1);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// logPath is only filled on this mounted branch, so it still holds "" below when
				// no card is present.
				logPath = sdCardDir1 + "scanlog.txt";
			}
			//如果没有挂载sd卡  不保存日志
			if (logPath == "")
				return;
	
			File file = new File(logPath);
			if (!file.exists()) {
				file.createNewFile();
	
			}
			// The true flag opens in append mode, so each call adds a line after earlier entries.
			fw = new FileWriter(file, true);
			pw = new PrintWriter(fw);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(Calendar.getInstance().getTime());
			pw.print(time + ":");
			pw.println(content);
			pw.close();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes again here in case an exception fired after the writers opened but before the
			// closes in the try block.
			try {
				if (pw!= null){
					pw.close(); 
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {

			}

		}
	}
}
