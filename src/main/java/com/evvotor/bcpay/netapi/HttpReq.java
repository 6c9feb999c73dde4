/*
 * Performs one HTTP GET or POST against a fixed URL and returns the status code with the whole
 * response body as a ReqResult, or null if anything throws. Callers set headers, body and timeouts
 * first. They then call get or post on the current thread, or asyncGet or asyncPost to run the
 * same request in an AsyncTask and hand the result to the HttpReqCallback on the main thread. The
 * open connection is kept in a field so cancel can drop it.
 */
package com.evvotor.bcpay.netapi;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class HttpReq {
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 15000;
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded;charset=UTF-8";
    /**
     * Both timeouts are in milliseconds, so 15000 allows 15 seconds for connecting and for each
     * read.
     */
    private int connectTimeout = CONNECT_TIMEOUT;
    private int readTimeout = READ_TIMEOUT;
    private String reqUrl;
    private byte[] postData;
    private HashMap<String, String> headers;
    private HttpReqCallback reqCallback;
    /**
     * Volatile so cancel, called from another thread, sees the connection that request opened;
     * each request overwrites it, so cancel only reaches the latest one.
     */
    private volatile HttpURLConnection urlConnection;

    public HttpReq(String url) {
        reqUrl = url;
    }

    /**
     * A null argument is ignored and keeps any earlier body; the string is stored as UTF-8 bytes,
     * and with no body a POST is sent empty.
     */
    public void setPostData(String data) {
        if (data != null) {
            try {
                postData = data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Headers with an empty key or a null value are skipped, and adding the same key again
     * replaces its value.
     */
    public void addHeader(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }
            headers.put(key, value);
        }
    }

    public void addHeaderContentTypeJson() {
        addHeader(CONTENT_TYPE, CONTENT_TYPE_JSON);
    }

    public void addHeaderContentTypeForm() {
        addHeader(CONTENT_TYPE, CONTENT_TYPE_FORM);
    }

    /**
     * Negative values are ignored; zero is passed on to HttpURLConnection, where it means no
     * timeout.
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout >= 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public void setReadTimeout(int readTimeout) {
        if (readTimeout >= 0) {
            this.readTimeout = readTimeout;
        }
    }

    public ReqResult get() {
        return request(false);
    }

    public ReqResult post() {
        return request(true);
    }

    public void setAsyncCallback(HttpReqCallback callback) {
        this.reqCallback = callback;
    }

    public void asyncGet() {
        asyncRequest(false);
    }

    public void asyncPost() {
        asyncRequest(true);
    }

    /**
     * The method flag reaches the background task as the execute argument; onPostExecute runs on
     * the main thread and passes a null result on when the request failed, and the callback is
     * read only then, so it may be set after starting.
     */
    private void asyncRequest(final boolean isPost) {
        new AsyncTask<Object, Void, ReqResult>() {

            @Override
            protected ReqResult doInBackground(Object... params) {
                boolean isPost = (Boolean) params[0];
                ReqResult reqResult = request(isPost);
                return reqResult;
            }

            protected void onPostExecute(ReqResult result) {
                if (reqCallback != null) {
                    reqCallback.OnReqResult(result);
                }
            }
        }.execute(isPost);

    }

    /**
     * Any exception, including the one getInputStream throws for error statuses such as 404, is
     * only printed, so the caller gets null rather than a result holding that status.
     */
    private ReqResult request(boolean isPost) {
        ReqResult result = null;

        try {
            URL url = new URL(reqUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoInput(true);
            // Headers must be added before getOutputStream or getInputStream, since either call
            // opens the connection.
            if (headers != null) {
                Iterator<String> hearder = headers.keySet().iterator();
                String key;
                while (hearder.hasNext()) {
                    key = hearder.next();
                    urlConnection.addRequestProperty(key, headers.get(key));
                }
            }
            if (isPost) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // writeStream closes this stream, which completes the request body before the
                // response is read.
                BufferedOutputStream outStream = new BufferedOutputStream(urlConnection.getOutputStream());
                writeStream(outStream, postData);

            } else {
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
            }
            InputStream inStream = new BufferedInputStream(urlConnection.getInputStream());
            byte[] data = readStream(inStream);
            result = new ReqResult(urlConnection.getResponseCode(), data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Copies the stream in 1024-byte chunks until end of stream, then closes both streams; an
     * empty body gives a zero-length array.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        byte[] result = outSteam.toByteArray();
        outSteam.close();
        inputStream.close();
        return result;
    }

    /**
     * Closes the stream even when there is nothing to write.
     */
    public static void writeStream(OutputStream outputStream, byte[] outData) throws IOException {
        if (outData != null) {
            outputStream.write(outData, 0, outData.length);
            outputStream.flush();
        }
        outputStream.close();
    }

    /**
     * May be called from any thread; a request whose connection is dropped this way fails and
     * yields null.
     */
    public void cancel() {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

}
