/*
 * An abstract Runnable that adds only a public mStopped flag, which starts false.
 */
package com.tordavia.cherishutility;


public abstract class ThreadRunable implements Runnable {

    public boolean mStopped = false;
}
