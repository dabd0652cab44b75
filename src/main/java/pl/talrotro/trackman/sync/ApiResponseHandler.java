/*
 * Receives the outcome of one asynchronous API call and turns failures into local broadcasts.
 * Subclasses must implement onSuccess, while onNotModified does nothing unless overridden. Both
 * error paths build a Bundle with one localized message under EXTRA_ERROR_INFO and send it as
 * ACTION_ERROR_OCCURRED through deliverErrorBundle. An UNAUTHORIZED error also sends
 * ACTION_LOGGED_OUT.
 */
package pl.talrotro.trackman.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import pl.talrotro.trackman.R;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.configuration.Resources;
import pl.talrotro.trackman.sync.dtos.ErrorDto;

public abstract class ApiResponseHandler<T> {

    /**
     * Used for string resources; kept for the handler's lifetime.
     */
    private final Context context;
    private final LocalBroadcastManager broadcastManager;

    public ApiResponseHandler(Context context) {
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public abstract void onSuccess(T result);

    /**
     * The default is a no-op, so handlers that don't override it produce no callback and no
     * broadcast for this outcome.
     */
    public void onNotModified() {

    }

    public void onNormalError(List<ErrorDto> errors) {

        Bundle bundle = new Bundle();

        final Resources res = Configuration.getResources();

        String errorMessage = context.getString(R.string.err_general_message);

        // Only the first error is turned into text. A null Resources, a null list or an empty list
        // all leave the general message in place.
        if(res != null && errors != null && !errors.isEmpty()) {
            errorMessage = res.getMessage(errors.get(0));
        }

        bundle.putString(ServerSyncService.EXTRA_ERROR_INFO, errorMessage);

        deliverErrorBundle(bundle);
    }

    public void onSpecialError(SpecialErrorType errorType) {

        Bundle bundle = new Bundle();

        String errorMessage;

        // Any type other than the three listed falls back to the general message.
        switch (errorType) {
            case SERVER_UNAVAILABLE:
                errorMessage = context.getString(R.string.err_server_unavailable);
                break;
            case CONNECTION_TIMEOUT:
                errorMessage = context.getString(R.string.err_timeout_reached);
                break;
            case UNAUTHORIZED:
                errorMessage = context.getString(R.string.err_logout_user);
                break;
            default:
                errorMessage = context.getString(R.string.err_general_message);
        }

        bundle.putString(ServerSyncService.EXTRA_ERROR_INFO, errorMessage);

        deliverErrorBundle(bundle);

        // The logout broadcast is sent after the error broadcast, so receivers of both get the
        // error message first.
        if(errorType == SpecialErrorType.UNAUTHORIZED) {
            Intent intent = new Intent(ServerSyncService.ACTION_LOGGED_OUT);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Every error path in this class ends here. Subclasses can pass their own Bundle and it goes
     * out under the same action.
     */
    protected void deliverErrorBundle(Bundle errorBundle) {
        Intent intent = new Intent(ServerSyncService.ACTION_ERROR_OCCURRED);
        intent.putExtras(errorBundle);
        broadcastManager.sendBroadcast(intent);
    }
}
