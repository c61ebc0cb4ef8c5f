// Stand-in for the Facebook SDK 3.x SessionState: the states a Session passes through.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
