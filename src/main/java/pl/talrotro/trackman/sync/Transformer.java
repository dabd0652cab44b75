/*
 * Converts one FROM value into a TO; TableUpdater skips any null result it returns.
 */
package pl.talrotro.trackman.sync;

public interface Transformer<FROM,TO> {
    TO transform(FROM from);
}
