/*
 * Stands in for the session manager with one in-memory flag: persistSession sets it, logout clears
 * it, and the login check and session id follow it, while the user id, username and token answers
 * are fixed.
 */
package pl.talrotro.trackman.sync.test;

import pl.talrotro.trackman.sync.ISessionManager;
import pl.talrotro.trackman.sync.dtos.UserDto;

public class FakeSessionManager implements ISessionManager {
    private boolean loggedIn = false;

    public FakeSessionManager() {
        //no argument constructor
    }

    public FakeSessionManager(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public boolean isUserLoggedIn() {
        return loggedIn;
    }

    @Override
    public String getSessionId() {
        // A non-null session id exists only while the flag is set.
        return loggedIn ? "randomcharsequence" : null;
    }

    @Override
    public void persistSession(String sessionId, UserDto userDto) {
        // Both arguments are ignored; no id or user data is kept.
        loggedIn = true;
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public String getUsername() {
        return "unknown@test.com";
    }

    @Override
    public boolean isFcmTokenValid() {
        return true;
    }

    @Override
    public void updateFcmToken() {

    }
}
