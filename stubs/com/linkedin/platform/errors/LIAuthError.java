/*
 * Stand-in for the LinkedIn SDK's sign-in error (see LISessionManager): carries the reason a
 * session did not start.
 */
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {

    public LIAuthError(String message) {
        super(message);
    }
}
