package com.obvanix.utilities;

/**
 * Kinds of request the worker task handles.
 */
public class CredentialCheck {

    public enum RequestType {
        SELECTED_SERVER
    }
}
