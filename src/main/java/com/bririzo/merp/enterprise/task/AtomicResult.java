/*
 * Lets a waiting thread collect the value that another thread sets.
 */
package com.bririzo.merp.enterprise.task;

/**
 * Holds the result that a synchronous request hands back from its callback.
 */
public class AtomicResult<T> {

    /**
     * volatile makes a value set on the callback thread visible to the thread that reads it
     * afterwards.
     */
    private volatile T mResult;

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }
}
