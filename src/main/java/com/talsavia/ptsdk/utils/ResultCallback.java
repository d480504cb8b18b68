/*
 * Single-method callback that hands an untyped result object back to its caller.
 */
package com.talsavia.ptsdk.utils;

public interface ResultCallback {
    public void onResult(Object result);
}
