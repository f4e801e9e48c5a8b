/*
 * Runs one HTTP request to the chat service off the UI thread and hands the reply body to the
 * activity that started it. The constructor stores the URL, body, verb and ChatMethod tag.
 * doInBackground calls executeRequest, which calls sendRequest. sendRequest connects, sends the
 * session's cookies, writes any POST body, reads the reply into response and merges Set-Cookie
 * headers back into the shared ChatSession. onPostExecute passes the string through deliverResult
 * to the activity's onResponse, tagged with the ChatMethod so that one listener can tell the
 * replies apart.
 */
package com.solsadex.ic.avaya;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

public class ApiRequestTask extends AsyncTask {

    /**
     * The launching activity itself, cast in the constructor, so that activity must implement
     * ResponseListener.
     */
    public ChatResponseHandler.ResponseListener listener;
    ChatMethod method;
    ChatSession session;
    private String url = "";
    private String httpMethod = "GET";
    private String body = "";
    private int retries = 0;
    private String response;
    private Activity activity;
    /**
     * Checked only by executeRequest; while false, a failed request is never retried.
     */
    boolean retryOnFailure = false;

    /**
     * post is unboxed, so it must not be null. The cast of activity throws ClassCastException
     * unless the activity implements ResponseListener.
     */
    public ApiRequestTask(Activity activity,ChatSession session, final String inUrl, String body, ChatMethod method, Boolean post) {
        url = inUrl;
        this.session = session;
        this.body = body;
        httpMethod = "GET";

        if (post) {
            httpMethod = "POST";
        }
        this.activity = activity;
        listener = (ChatResponseHandler.ResponseListener)activity;
        this.method = method;


    }

    /**
     * Joins lines with no separator, so a reply of "a\nb" becomes "ab". An IOException ends
     * reading and returns whatever text was collected up to that point.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Returns false on a timeout, EOFException or other IOException. In those cases response keeps
     * its earlier value, which is null if no reply has been read yet.
     */
    private boolean sendRequest() {

        URL requestUrl;
        HttpURLConnection connection;

        try {
            requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();

            // Output must be enabled before getOutputStream can be used for the POST body further
            // down.
            if (0 == httpMethod.compareToIgnoreCase("POST")){
                connection.setDoOutput(true);
            }

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod(httpMethod);
            connection.setConnectTimeout(5000);

            // Sends only the first space-separated token of each stored cookie. For example,
            // "SID=abc; Path=/" contributes "SID=abc; ", which drops the attributes and keeps the
            // name=value pair with its semicolon.
            List<String> cookies = session.getCookies();
            String cookieHeader = "";

            if (null != cookies) {
                for(String cookie : cookies){
                    cookieHeader += (cookie.split(" ")[0] + " ");
                }
            }

            // An empty list yields "", so no Cookie header is sent at all.
            if(cookieHeader.length() > 1)
                connection.setRequestProperty("Cookie", cookieHeader);

            if (httpMethod.compareTo("POST") == 0) {
                OutputStreamWriter out = new OutputStreamWriter(
                        connection.getOutputStream());
                out.write(body);
                out.close();
            }

            // Set after the body is written but before getInputStream, so it limits the wait for
            // the reply to 30 s. The connect step is limited to 5 s.
            connection.setReadTimeout(30000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            response = readStream(in);

            // Server cookies are stored in the session so that the next request, from this task or
            // another, sends them back.
            List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");


            if(null != setCookies && setCookies.size() > 0)
                session.addCookies(setCookies);

        } catch (SocketTimeoutException e) {
            return false;
        } catch (EOFException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * When retryOnFailure is set, a failed attempt is retried exactly once after a 5 s pause. The
     * retry's success flag is ignored, and response is returned in every case.
     */
    protected String executeRequest(String... urls) {

        boolean success = sendRequest();

         if (!success)
         {
        	 if (false == retryOnFailure) {
        		 return response;
        	 }

             try {
                 Thread.sleep(5000, 0);
             } catch (InterruptedException e) {
                 e.printStackTrace();
             }

             sendRequest();

        }

        return response;
    }

    /**
     * Does nothing once the activity is finishing. A JSONException from the listener is shown as a
     * toast such as "ChatMethodPoll : <message>".
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);

        if (!activity.isFinishing()) {
            try {
                listener.onResponse(retries, method, result);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, method + " : " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequest();
    }

    /**
     * Still reports the current response to the listener, passing retries when it is above 1 and 1
     * otherwise.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (retries > 1) {
            try {
                listener.onResponse(retries, method, response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            try {
                listener.onResponse(1,method,response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        deliverResult((String)result);
    }
}
