package pl.talrotro.trackman.sync.dtos;

/**
 * New account sent to users/register. The IMEI may be null.
 */
public class RegisterUserDto {
    /**
     * The class has no getters. Its fields are set once in the constructor and go out as the
     * request body.
     */
    private final String email;
    private final String password;
    private final boolean marketing;
    private final String imei;

    public RegisterUserDto(String email, String password, boolean marketing, String imei) {
        this.email = email;
        this.password = password;
        this.marketing = marketing;
        this.imei = imei;
    }
}
