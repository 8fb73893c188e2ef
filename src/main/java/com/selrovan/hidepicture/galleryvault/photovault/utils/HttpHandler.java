/*
 * Performs a blocking HTTP GET with HttpURLConnection and returns the whole response body decoded
 * as UTF-8.
 */
package com.selrovan.hidepicture.galleryvault.photovault.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    /**
     * GET request; returns the response body, or null when the request fails.
     */
    public String makeServiceCall(String reqUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            // getInputStream() throws for error statuses such as 404, so those responses end in
            // the catch and return null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies the body at most 4096 bytes per read until read() returns -1 at the end of
            // the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection after the body has
                // been read or the call has failed.
                conn.disconnect();
            }
        }
    }
}
