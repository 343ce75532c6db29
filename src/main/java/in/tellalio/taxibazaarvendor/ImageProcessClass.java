/*
 * Builds a URL-encoded form body from a map of fields and posts it over HttpURLConnection,
 * returning the reply lines joined together. ImageHttpRequest opens the connection, writes the
 * body that formData builds and reads the reply; formData joins the entries in the map's iteration
 * order.
 */
package in.tellalio.taxibazaarvendor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a form (URL-encoded) POST of the given fields, such as the Base64 images of AddVehicle and
 * AddDriver, and returns the reply text.
 */
public class ImageProcessClass {

    /**
     * Blocks, so it is called from AsyncTask.doInBackground. Returns "" when the request fails or
     * the server does not answer 200.
     */
    public String ImageHttpRequest(String requestURL, HashMap<String, String> PData) {
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(requestURL).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // The body is written as UTF-8, the same charset formData gives URLEncoder, so the
            // escaped bytes reach the server unchanged.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
            bufferedWriter.write(formData(PData));
            bufferedWriter.close();

            // For any code other than 200 the reply body is never read, so the caller cannot tell
            // a server error from a network failure.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine drops line breaks, so a reply of "a\nb" comes back as "ab".
                    stringBuilder.append(line);
                }
                bufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on every exception, so no connection is left open.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return stringBuilder.toString();
    }

    // key1=value1&key2=value2, each part URL-encoded
    private String formData(HashMap<String, String> params) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        // A HashMap has no fixed order, so the fields may reach the server in any order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            stringBuilder.append("=");
            // Keys and values are encoded one by one. A "&" or "=" inside a value is escaped and
            // cannot split a field, and a space becomes "+".
            stringBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return stringBuilder.toString();
    }
}
