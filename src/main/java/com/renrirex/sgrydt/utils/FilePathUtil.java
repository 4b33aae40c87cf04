package com.renrirex.sgrydt.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 
 * description: 获取文件路径的工具类
 */
public class FilePathUtil {
	
	private FilePathUtil() {
	}

	private final static String WORK_FILE_NAME = "";

	public static final String DIRPATH_AUDIO = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	public static final String DIRPATH_WC = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	public static final String DIRPATH_VIDEO = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	public static String DIRPATH_IMAGE = Environment.getExternalStorageDirectory() + WORK_FILE_NAME;
	public static final String DIRPATH_TEMP_IMAGE = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	public static final String DIRPATH_APPLICATION = Environment.getExternalStorageDirectory().getPath() + "/SGRYDT/applications/";
	public static final String DIRPATH_SAVE_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/save/";
	public static final String DIRPATH_CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
	public static final String DIRPATH_FILE = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	public static final String DIRPATH_LOG = Environment.getExternalStorageDirectory().getPath() + WORK_FILE_NAME;
	
	public static final String FOLDER_IMAGE = "images";
	public static final String FOLDER_AUDIO = "autios";
	public static final String FOLDER_VIDEO = "videos";
	public static final String FOLDER_TEMP_IMAGE = "temps";
	public static final String FOLDER_APPLICATION = "applications";
	public static final String FOLDER_IMAGE_SAVE = "save";
	public static final String FOLDER_FILE = "files";
	public static final String FOLDER_LOG = "Log";
	public static final String FOLDER_WC = "wcfiles";
	//文件管理文件路径
	public static final String FOLDER_ICOLLEAGUE = "";

	private static FilePathUtil instance;

	public static synchronized FilePathUtil getInstance() {
		if (null == instance) {
			instance = new FilePathUtil();
			//初始化文件夹
			File file = new File(WORK_FILE_NAME);
			if(!file.exists()){
				file.mkdir();
			}

		}
		return instance;
	}

	public String getAudioPath() {
		File file = new File(DIRPATH_AUDIO);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_AUDIO;
	}
	public String getWCFilePath() {
		File file = new File(DIRPATH_WC);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_WC;
	}
	public File getWCFile() {
		File file = new File(DIRPATH_WC);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public String getIColeagueFilePath() {
		File file = new File(FOLDER_ICOLLEAGUE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return FOLDER_ICOLLEAGUE;
	}

	public String getVideoPath() {
		File file = new File(DIRPATH_VIDEO);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_VIDEO;
	}

	public String getImagePath() {
		File file = new File(DIRPATH_IMAGE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_IMAGE;
	}

	public String getImageTempPath() {
		File file = new File(DIRPATH_TEMP_IMAGE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_TEMP_IMAGE;
	}

	public String getImageSavePath(){
		File file = new File(DIRPATH_SAVE_IMAGE);
		if(!file.exists()){
			file.mkdirs();
		}
		return DIRPATH_SAVE_IMAGE;
	}
	/**
	 * 获取安装APK路径
	 * @return
	 */
	public String getApplicationPath(){
		File file = new File(DIRPATH_APPLICATION);
		if(!file.exists()){
			file.mkdirs();
		}
		return DIRPATH_APPLICATION;
	}

	/**
	 * 获取相机路径
	 * @return
	 */
	public String getCameraPath(){
		File file = new File(DIRPATH_CAMERA);
		if(!file.exists()){
			file.mkdirs();
		}
		return DIRPATH_CAMERA;
	}

	public String getFileName(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			return filePath.substring(filePath.lastIndexOf("/") + 1);
		} else {
			return null;
		}
	}

	public String getFilePath() {
		File file = new File(DIRPATH_FILE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return DIRPATH_FILE;
	}

	public String getLogPath(){
		File file = new File(DIRPATH_LOG);
		if(!file.exists()){
			file.mkdirs();
		}
		return DIRPATH_LOG;
	}
}
