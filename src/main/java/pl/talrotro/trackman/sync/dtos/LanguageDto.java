/*
 * Holds one language name, read through getName.
 */
package pl.talrotro.trackman.sync.dtos;

public class LanguageDto {
    private String name;

    public String getName() {
        return name;
    }
}
