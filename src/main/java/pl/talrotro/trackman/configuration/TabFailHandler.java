/*
 * Single-method callback: implementers supply onTabFailed, which takes no arguments and returns
 * nothing.
 */
package pl.talrotro.trackman.configuration;

public interface TabFailHandler {
    void onTabFailed();
}
