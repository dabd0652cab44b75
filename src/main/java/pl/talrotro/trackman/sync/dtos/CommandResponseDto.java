/*
 * Holds one response string, read through getResponse.
 */
package pl.talrotro.trackman.sync.dtos;

public class CommandResponseDto {
    private String response;

    public String getResponse() {
        return response;
    }
}
