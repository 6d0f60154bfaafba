/*
 * Receives the outcome of one id request: the id, or the error.
 */
package com.github.velsanex.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Throwable error);
}
