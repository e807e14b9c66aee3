/* Stand-in for Branch (a deep-link service that is not rebuilt here): a session's referring
 * parameters are the query parameters of the link the app was opened with (e.g.
 * xeropan://open?openKey=5&lessonId=12), all as strings; the listener hears them on the main
 * thread. */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    public boolean initSession(final BranchReferralInitListener listener, final Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    if (data != null && data.isHierarchical()) {
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    }
                } catch (JSONException e) {
                    listener.onInitFinished(null, new BranchError(e.getMessage()));
                    return;
                }
                listener.onInitFinished(params, null);
            }
        });
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
