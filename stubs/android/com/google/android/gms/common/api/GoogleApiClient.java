package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient (Play services cannot run here): connect() reports
 * onConnected(null) to the connection callbacks on the main looper, and the client is connected
 * from then until disconnect(), which also drops a connection still pending. It never fails or
 * gets suspended.
 */
public final class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private final Runnable connection = new Runnable() {
        @Override
        public void run() {
            connecting = false;
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            handler.post(connection);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connection);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * Accepted and never called: connecting cannot fail here.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
