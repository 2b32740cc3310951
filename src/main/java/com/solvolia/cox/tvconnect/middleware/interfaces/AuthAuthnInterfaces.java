/*
 * Declares login with a username and password, and automatic login.
 */
package com.solvolia.cox.tvconnect.middleware.interfaces;

public interface AuthAuthnInterfaces {

    void loginWithCredentials(String username, String password);
    void autoLogin();
}
