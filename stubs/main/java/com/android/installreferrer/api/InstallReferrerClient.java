// Stand-in for the Play Install Referrer library, written for this project's calls.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * A referrer service that always connects and answers the string held in {@link #referrer}.
 * The setup listener is called on the main looper, after startConnection has returned.
 */
public class InstallReferrerClient {

    /** Response codes of the setup listener. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    /** The referrer this install answers; tests or a run may set it before connecting. */
    public static volatile String referrer = "utm_source=google-play&utm_medium=organic";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected = false;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        mainHandler.post(() -> {
            connected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public void endConnection() {
        connected = false;
    }

    /** Throws IllegalStateException unless connected. */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("not connected to the install referrer service");
        }
        return new ReferrerDetails(referrer);
    }
}
