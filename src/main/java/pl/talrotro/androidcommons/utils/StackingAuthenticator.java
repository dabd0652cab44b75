package pl.talrotro.androidcommons.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Stack;

/**
 * Maintains stack of {@link java.net.PasswordAuthentication} objects
 * and supplies them for each request
 */
public class StackingAuthenticator extends Authenticator {
    /**
     * LIFO: the most recently pushed credentials are used first, and each entry is used for one
     * challenge only.
     */
    Stack<PasswordAuthentication> authenticationStack = new Stack<>();

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Returning null gives no credentials, so the request goes on without authentication.
        if (authenticationStack.isEmpty())
            return null;

        return authenticationStack.pop();
    }

    /**
     * Create new {@link java.net.PasswordAuthentication} for each of the following requests
     * @param user user name
     * @param password password
     */
    public void push(String user, String password) {
        authenticationStack.push(
                new PasswordAuthentication(user, password.toCharArray()));
    }
}
