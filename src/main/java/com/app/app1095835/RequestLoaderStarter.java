/*
 * Starts the shared request-loader thread at priority 4, only while it is still NEW, because
 * starting a thread twice throws.
 */
package com.app.app1095835;

final class RequestLoaderStarter implements Runnable {
    
    public void run() {
        if (Utilities.requestLoaderThread.getState() == Thread.State.NEW) {
            Utilities.requestLoaderThread.setPriority(4);
            Utilities.requestLoaderThread.start();
        }
    }
}
