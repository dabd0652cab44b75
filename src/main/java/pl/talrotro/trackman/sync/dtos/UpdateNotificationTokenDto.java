package pl.talrotro.trackman.sync.dtos;

/**
 * Data transfer object containing the FCM token for a token update.
 */
public class UpdateNotificationTokenDto {
    private final String token;

    /**
     * The token is stored as given; null is not rejected.
     */
    public UpdateNotificationTokenDto(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
