package com.melbevan.etis.runtime.apps.otx.utils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the lanes of an OTX parallel block, each on its own thread: the pool keeps poolSize
 * threads and starts more when more lanes run at once, so no lane waits behind a blocked one.
 */
public class ParallelExecutor extends ThreadPoolExecutor {

    public ParallelExecutor(int poolSize) {
        super(poolSize, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }
}
