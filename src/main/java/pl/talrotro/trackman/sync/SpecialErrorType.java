package pl.talrotro.trackman.sync;

/**
 * Types of severe connection errors that
 * can occur during API call.
 */
public enum SpecialErrorType {
    SERVER_UNAVAILABLE,
    CONNECTION_TIMEOUT,
    UNAUTHORIZED,
    BAD_RESPONSE_CODE,
    SERVER_ERROR
}
