package com.dorvavia.igurt;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors shared by the whole app; database work runs one task after the other on a single
 * background thread.
 */
class AppExecutors {

    private static AppExecutors mInstance;
    private final Executor mDiskIO;

    private AppExecutors(Executor diskIO) {
        mDiskIO = diskIO;
    }

    static synchronized AppExecutors getInstance() {
        if (mInstance == null) {
            mInstance = new AppExecutors(Executors.newSingleThreadExecutor());
        }
        return mInstance;
    }

    Executor diskIO() {
        return mDiskIO;
    }
}
