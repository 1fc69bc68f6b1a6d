/*
 * Implements Java's per-thread hook for exceptions that no code caught.
 */
package calnoren.niustore.base;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

    }
}
