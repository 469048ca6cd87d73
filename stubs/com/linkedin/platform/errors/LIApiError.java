/*
 * Stand-in for the LinkedIn SDK's API error (see APIHelper): carries the reason a request failed.
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
