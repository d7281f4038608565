/*
 * Opens HTTP or HTTPS connections with a fixed JSON setup, sends a request body and reads back the
 * reply. Each transmit method picks the connection type from the URL's protocol. It gets a
 * connection from one of the four factory methods, configured by prepareConnection for POST or by
 * prepareConnectionRequestMethodGET. It then writes the body, hands the connection to getResponse
 * and disconnects. getResponse turns any status other than 200 into an "error - <code>" string,
 * which the JSON-returning methods then fail to parse.
 */
package com.pelmelix.utility;

import android.util.Log;

import com.pelmelix.vo.HeaderVO;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class with various helper methods used to make http(s) connection
 */
public class HttpURLConnectionUtils {

    private static final String TAG = "HttpURLConnectionUtils";

    /**
     * Casts the opened connection to HttpsURLConnection, so the URL must use the https protocol;
     * an http URL makes the cast throw ClassCastException, which is why callers branch on
     * getProtocol first.
     */
    public static HttpsURLConnection getHttpsURLConnection(URL url) throws IOException {

        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        prepareConnection(httpsURLConnection);
        return httpsURLConnection;

    }

    /**
     * Accepts both http and https URLs, since HttpsURLConnection extends HttpURLConnection; the
     * returned connection is configured for POST but has not connected yet.
     */
    public static HttpURLConnection getHttpURLConnection(URL url) throws IOException {

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        prepareConnection(httpURLConnection);
        return httpURLConnection;
    }

    public static HttpsURLConnection getHttpsURLConnectionRequestMethodGET(URL url) throws IOException {

        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        prepareConnectionRequestMethodGET(httpsURLConnection);
        return httpsURLConnection;

    }

    public static HttpURLConnection getHttpURLConnectionRequestMethodGET(URL url) throws IOException {

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        prepareConnectionRequestMethodGET(httpURLConnection);
        return httpURLConnection;
    }


    /**
     * Leaves the request method at the HttpURLConnection default of GET and does not enable
     * output, unlike prepareConnection. The read timeout is 6 * 60 * 1000 = 360000 ms, six
     * minutes, and the connect timeout is ten seconds.
     */
    private static void prepareConnectionRequestMethodGET(HttpURLConnection conn) throws IOException {
        conn.setReadTimeout(6 * 60 * 1000); // milliseconds
        conn.setConnectTimeout(10000); // milliseconds
        conn.setChunkedStreamingMode(0);
        conn.setUseCaches(false);
        conn.setRequestProperty("charset", "utf-8");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
    }

    private static void prepareConnection(HttpURLConnection conn) throws IOException {
        conn.setReadTimeout(6 * 60 * 1000); // milliseconds
        conn.setConnectTimeout(10000); // milliseconds
        // A chunk length of 0 selects the default chunk size, so a body is streamed in chunks with
        // no Content-Length header. All of these settings must be made before getOutputStream or
        // getResponseCode connects.
        conn.setChunkedStreamingMode(0);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("charset", "utf-8");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
    }

    /**
     * Always asks for compression, so a JSON body longer than 860 bytes goes out gzipped; no extra
     * headers are added.
     */
    public static JSONObject transmitJSON(URL postUrl, JSONObject data) throws IOException, JSONException {
        return transmitString(postUrl, data.toString(), null, true);
    }

    /**
     * Sends the raw bytes unchanged, with no compression or extra headers, and returns null for
     * any protocol other than http or https. Unlike transmitString, a reply that is not JSON,
     * including the "error - <code>" text from getResponse, raises JSONException to the caller
     * instead of returning null.
     */
    public static JSONObject transmitByteArray(URL postUrl, byte[] data) throws IOException, JSONException {

        if (postUrl.getProtocol().equalsIgnoreCase("https")) {

            HttpsURLConnection httpsURLConnection = getHttpsURLConnection(postUrl);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(data, 0, data.length);
            byteArrayOutputStream.writeTo(outputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            JSONObject result = new JSONObject(getResponse(httpsURLConnection));
            httpsURLConnection.disconnect();

            return result;

        } else if (postUrl.getProtocol().equalsIgnoreCase("http")) {

            HttpURLConnection httpURLConnection = getHttpURLConnection(postUrl);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byteArrayOutputStream.write(data, 0, data.length);
            byteArrayOutputStream.writeTo(outputStream);
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();

            JSONObject result = new JSONObject(getResponse(httpURLConnection));
            httpURLConnection.disconnect();

            return result;
        }

        return null;
    }

    /**
     * Same as the four-argument form without extra headers; compress is unboxed, so passing null
     * throws NullPointerException.
     */
    public static JSONObject transmitString(URL postUrl, String data, Boolean compress) throws IOException, JSONException {
        return transmitString(postUrl, data, null, compress);
    }

    public static JSONObject transmitString(URL postUrl, String data, HeaderVO[] headers, Boolean compress) throws IOException, JSONException {

        HttpURLConnection conn;
        if (postUrl.getProtocol().equalsIgnoreCase("https"))
            conn = getHttpsURLConnection(postUrl);
        else
            conn = getHttpURLConnection(postUrl);

        OutputStreamWriter osw = null;

        // Send header information here
        if (headers != null) {
            // Caller headers are set after the JSON defaults from prepareConnection, so a header
            // with the same name replaces the default; the compression headers below are set later
            // still.
            for (HeaderVO header : headers) {
                conn.setRequestProperty(header.getField(), header.getNewValue());
            }
        }

        // Send POST output.
        byte[] dataBytes = data.getBytes();

        // The threshold counts the bytes from data.getBytes(), not characters: with Android's
        // default UTF-8, 500 two-byte characters make 1000 bytes and are gzipped. At 860 bytes or
        // fewer, or when compress is false, the text is written plainly.
        if (compress && dataBytes.length > 860) {
            conn.setRequestProperty("Content-encoding",
                    "gzip");
            conn.setRequestProperty("Content-type",
                    "application/octet-stream");
            GZIPOutputStream gos = new GZIPOutputStream(conn.getOutputStream());
            gos.write(dataBytes);
            gos.flush();
            // Closing the gzip stream writes the gzip trailer, without which the body cannot be
            // decompressed.
            gos.close();

        } else {
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(data);
            osw.flush();
            osw.close();
        }

        // The body must be fully written first, because reading the status code completes the
        // request.
        String response = getResponse(conn);

        conn.disconnect();

        // A non-200 reply arrives as text such as "error - 404", which is not JSON; the parse
        // fails, the error is logged and the method returns null.
        try {
            return new JSONObject(response);
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Like the four-argument form, but requestMethodGET picks the GET setup instead of POST; it is
     * unboxed, so null throws NullPointerException.
     */
    public static JSONObject transmitString(URL postUrl, String data, HeaderVO[] headers, Boolean compress,
                                            Boolean requestMethodGET) throws IOException, JSONException {

        HttpURLConnection conn;
        if (postUrl.getProtocol().equalsIgnoreCase("https")) {
            if (!requestMethodGET) {
                conn = getHttpsURLConnection(postUrl);
            } else {
                conn = getHttpsURLConnectionRequestMethodGET(postUrl);
            }
        } else {
            if (!requestMethodGET) {
                conn = getHttpURLConnection(postUrl);
            } else {
                conn = getHttpURLConnectionRequestMethodGET(postUrl);
            }
        }

        OutputStreamWriter osw = null;

        // Send header information here
        if (headers != null) {
            for (HeaderVO header : headers) {
                conn.setRequestProperty(header.getField(), header.getNewValue());
            }
        }

        // Send request body, if any.
        byte[] dataBytes = data.getBytes();

        if (compress && dataBytes.length > 860) {
            conn.setRequestProperty("Content-encoding",
                    "gzip");
            conn.setRequestProperty("Content-type",
                    "application/octet-stream");
            GZIPOutputStream gos = new GZIPOutputStream(conn.getOutputStream());
            gos.write(dataBytes);
            gos.flush();
            gos.close();

        } else {
            // An empty body is skipped, so a call with data "" never opens the output stream.
            if (data.length() > 0) {
                osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(data);
                osw.flush();
                osw.close();
            }
        }

        String response = getResponse(conn);

        conn.disconnect();

        try {
            return new JSONObject(response);
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }

        return null;

    }

    /**
     * Always uses the GET setup whatever requestMethodGET says, and returns the raw reply text
     * unparsed, so an error status comes back as the "error - <code>" string.
     */
    public static String getStringRequestMethodGET(URL postUrl, Boolean requestMethodGET)
            throws IOException {

        HttpURLConnection conn;

        if (postUrl.getProtocol().equalsIgnoreCase("https")) {
            conn = getHttpsURLConnectionRequestMethodGET(postUrl);
        } else {
            conn = getHttpURLConnectionRequestMethodGET(postUrl);
        }

        String response = getResponse(conn);

        conn.disconnect();

        return response;

    }

    /**
     * Reads the body only for status 200; any other code, including other 2xx codes such as 204,
     * is logged with the URL and message and returned as "error - " plus the code. Lines are
     * joined without separators, so a reply of "{" and "}" on two lines becomes "{}".
     */
    private static String getResponse(HttpURLConnection conn) throws IOException {

        String line;
        String responseString = "";

        if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            conn.getInputStream()), 8192);
            while ((line = reader.readLine()) != null) {
                responseString = responseString + line;
            }
            reader.close();
        } else {
            String message = conn.getURL().toString() + " - "
                    + conn.getResponseCode() + " - "
                    + conn.getResponseMessage();
            Log.e(TAG, message);
            responseString = "error - " + conn.getResponseCode();
        }

        return responseString;
    }
}
