/*
 * Session state: login flag, stored user identity and session id, saving and clearing, and FCM
 * token validity.
 */
package pl.talrotro.trackman.sync;

import pl.talrotro.trackman.sync.dtos.UserDto;

public interface ISessionManager {
    boolean isUserLoggedIn();

    String getUsername();

    long getUserId();

    String getSessionId();

    void persistSession(String sessionId, UserDto user);

    void logout();

    void updateFcmToken();

    boolean isFcmTokenValid();
}
