package com.fenrotor.billing;

/**
 * Thrown by the synchronous billing calls; carries the failed IabResult.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
