/*
 * Declares two auth overloads, one taking a User and one taking a username and password, each
 * accepting a typed callback.
 */
package com.qualara.ae.filesystem;

import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.security.User;

/**
 * Authentication
 */
public interface FileSystemAuth {
    <T> T auth(User user, Callback<T> callback) throws FileSystemException;

    <T> T auth(String username, String password, Callback<T> callback) throws FileSystemException;

    /**
     * The generic T ties the callback's result type to the auth call's return type.
     */
    interface Callback<T> {
        T call() throws FileSystemException;
    }
}
