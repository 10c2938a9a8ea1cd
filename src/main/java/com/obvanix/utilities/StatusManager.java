package com.obvanix.utilities;

/**
 * Implemented by the host activity; shows a connection status text to the user.
 */
public interface StatusManager {
    void onStatusChanged(String status);
}
