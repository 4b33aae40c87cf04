package com.renrirex.sgrydt.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    public static File downloadFile(String urlString, String fileName){
        String path = FilePathUtil.getInstance().getFilePath() + File.separator + fileName;
        File file = new File(path);
        InputStream fis = null;
        OutputStream fos = null;
        try {
            if(file.exists()){
                file.deleteOnExit();
            }
            file.createNewFile();

            fis = getInputStreamFromUrl(urlString);
            fos = new FileOutputStream(file);

            byte[] buf = new byte[4096];
            int ch = -1;
            while ((ch = fis.read(buf)) != -1){
                fos.write(buf, 0, ch);
            }
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                if(fis != null)
                    fis.close();
                if(fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static InputStream getInputStreamFromUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream fis = conn.getInputStream();
        return fis;
    }
}
