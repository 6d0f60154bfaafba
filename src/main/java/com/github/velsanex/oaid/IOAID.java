/*
 * One id source, which reports whether it works and passes its result to an IGetter.
 */
package com.github.velsanex.oaid;

public interface IOAID {
    boolean supported();

    void doGet(IGetter getter);
}
