package in.tellalio.taxibazaarvendor;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the process. It is built from the application context, so no
 * activity is kept alive by it.
 */
public class HTTPRequestHelper {

    private static HTTPRequestHelper mInstance;
    private final RequestQueue mRequestQueue;

    private HTTPRequestHelper(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized HTTPRequestHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HTTPRequestHelper(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
