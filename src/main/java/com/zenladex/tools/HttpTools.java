/*
 * Sends HTTP GET and POST requests through HttpURLConnection, taking request parameters from an
 * Android Bundle. A GET adds the Bundle's string entries to the URL as a query. A POST writes a
 * multipart body: string entries become form fields and byte[] entries become file parts. Both
 * return the response stream, which the string wrappers read fully and downloadFile copies to a
 * local file. Each connection passes through createConnection, which sets a fixed User-Agent and a
 * multipart Content-Type.
 */
package com.zenladex.tools;

import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpTools {

    private static final String CONTENT_TYPE_HEADER = "Content-Type";

    private static final String USER_AGENT_HEADER = "User-Agent";

    private static final String USER_AGENT_BASE = "FBAndroidSDK";

    /**
     * Separates the multipart parts; the POST body writer and the Content-Type header both use
     * this constant, so changing it here changes both.
     */
    private static final String MIME_BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

    private static final String UTF8 = "UTF-8";

    private static final String TAG = "HttpTools";

    private static String getUserAgent() {
        // Yields "FBAndroidSDK.1.0.0".
        return String.format("%s.%s", USER_AGENT_BASE, "1.0.0");
    }

    private static String getMimeContentType() {
        return String.format("multipart/form-data; boundary=%s", MIME_BOUNDARY);
    }

    /**
     * Writes only string-valued fields and skips other Bundle values. Each field is prefixed with
     * CRLF and followed by "--" plus the boundary, so the caller must write the opening
     * "--boundary" before it and a closing "--" after the last part. A null Bundle yields an empty
     * string.
     */
    public static String encodePostBody(Bundle parameters, String boundary) {
        if (parameters == null)
            return "";
        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            Object parameter = parameters.get(key);
            if (!(parameter instanceof String)) {
                continue;
            }

            sb.append("\r\n" + "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + parameter);
            sb.append("\r\n" + "--" + boundary);
        }

        return sb.toString();
    }

    /**
     * Joins string entries as key=value pairs with "&", URL-encoding keys and values as UTF-8 and
     * skipping other values. For keys a="x y" and b="1" this gives "a=x+y&b=1". A null Bundle
     * yields "".
     */
    public static String encodeUrl(Bundle parameters) throws UnsupportedEncodingException {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (parameters.get(key) instanceof String) {
                if (first)
                    first = false;
                else
                    sb.append("&");
                sb.append(URLEncoder.encode(key, UTF8) + "=" + URLEncoder.encode(parameters.getString(key), UTF8));
            }
        }
        return sb.toString();
    }

    /**
     * Creates any missing parent directories, then copies the stream in 4 KB chunks until read
     * returns -1, and closes both streams once the copy finishes.
     */
    public static void saveInputStreamToFile(InputStream source, String localFilePath) throws IOException {
        File file = new File(localFilePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
        byte data[] = new byte[4096];
        int count;
        while ((count = source.read(data)) != -1) {
            output.write(data, 0, count);
        }
        output.flush();
        source.close();
        output.close();
    }

    /**
     * Returns true only when both the GET and the file write complete. An IOException, including
     * one from a malformed URL, is printed and yields false.
     */
    public static boolean downloadFile(String url,Bundle params,String localFilePath,int timeout) {
        boolean result = false;
        try {
            InputStream in = _httpGet(url,params,timeout);
            HttpTools.saveInputStreamToFile(in,localFilePath);
            result = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty(USER_AGENT_HEADER, getUserAgent());
        connection.setRequestProperty(CONTENT_TYPE_HEADER, getMimeContentType());
        return connection;
    }

    /**
     * params must be non-null; httpPost substitutes an empty Bundle when it gets null. Chunked
     * mode sends the body without declaring its length first.
     */
    public static InputStream _httpPost(String url,final Bundle params, int timeout) throws IOException {
        URL _url = new URL(url);
        HttpURLConnection conn = createConnection(_url);
        conn.setChunkedStreamingMode(0);
        conn.setRequestMethod("POST");
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/form-data;" + "boundary=" + MIME_BOUNDARY);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(timeout);

        conn.connect();

        OutputStream os = new BufferedOutputStream(conn.getOutputStream());

        // Collects the byte[] values, which are sent as file parts after the string fields.
        Bundle imageParams = new Bundle();
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o instanceof byte[]) {
                imageParams.putByteArray(key, (byte[]) o);
            }
        }

        try {
            // Body shape: "--B", then each string part ending in "\r\n--B", then each byte part
            // ending the same way, then "--\r\n". The last boundary thus becomes the closing
            // "--B--\r\n".
            os.write(("--" + MIME_BOUNDARY).getBytes());
            os.write(encodePostBody(params, MIME_BOUNDARY).getBytes());

            if (!imageParams.isEmpty()) {
                for (String key : imageParams.keySet()) {
                    os.write(("\r\n" + "Content-Disposition: form-data; filename=\"" + key + "\"" + "\r\n").getBytes());
                    os.write(("Content-Type: " + "content/unknown" + "\r\n" + "\r\n").getBytes());
                    os.write(imageParams.getByteArray(key));
                    os.write(("\r\n" + "--" + MIME_BOUNDARY).getBytes());
                }
            }
            os.write(("--" + "\r\n").getBytes());

            os.flush();
        } finally {
            os.close();
        }
        // The response is read only after the body stream is closed; a non-2xx status makes
        // getInputStream throw an IOException.
        return conn.getInputStream();
    }

    public static InputStream _httpGet(String url,Bundle params, int timeout) throws MalformedURLException,IOException {

        // When params is given, the encoded query is appended to the url after a new "?".
        if (params != null) {
            String encodedQuery = encodeUrl(params);
            url += "?" + encodedQuery;
        }

        URL _url = new URL(url);
        HttpURLConnection conn = createConnection(_url);
        conn.setRequestMethod("GET");
        conn.setRequestProperty(CONTENT_TYPE_HEADER, "multipart/form-data;" + "boundary=" + MIME_BOUNDARY);
        // The timeout is in milliseconds and applies to connecting only.
        conn.setConnectTimeout(timeout);
        conn.connect();
        return conn.getInputStream();
    }


    public static String httpGet(String url,Bundle params, int timeout) throws IOException {
        return convertInputStreamToString(_httpGet(url,params,timeout));
    }

    public static String httpPost(String url,Bundle params, int timeout) throws IOException {
        if(params == null){
            params = new Bundle();
        }
        return convertInputStreamToString(_httpPost(url,params,timeout));
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset. readLine drops line terminators, so a
        // multi-line response comes back joined into a single line.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while((line = bufferedReader.readLine()) != null)
            result.append(line);
        inputStream.close();
        return result.toString();
    }
}
