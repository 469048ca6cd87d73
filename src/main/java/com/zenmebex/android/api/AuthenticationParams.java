/*
 * Request body carrying a username and password, with the grant type fixed to "password".
 */
package com.zenmebex.android.api;

class AuthenticationParams extends GsonRequestBody {
    String grant_type = "password";
    String username;
    String password;

    AuthenticationParams(String username, String password) {
        this.username = username;
        this.password = password;
    }

}
