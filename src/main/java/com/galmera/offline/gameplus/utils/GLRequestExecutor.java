package com.galmera.offline.gameplus.utils;

import android.os.Handler;
import android.os.Looper;

import com.galmera.offline.gameplus.utils.network.GLGetRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the request off the main thread; its onSuccess or onFailure runs on the main thread. */
    public static void doAsync(final GLGetRequest request) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(request.execute());
            }
        });
    }
}
