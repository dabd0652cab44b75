/*
 * Starts a fixed Service with an action string and extras, so subclasses issue sync requests just
 * by naming an action.
 */
package pl.talrotro.trackman.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class AbstractSyncManager
{
	protected final Context context;
	private final Class<? extends Service> serviceClass;

	public AbstractSyncManager(Context context, Class<? extends Service> serviceClass)
	{
		this.context = context;
		this.serviceClass = serviceClass;
	}

	protected void startSync(String action)
	{
		// Passes an empty Bundle so calls without extras build their intent the same way as calls
		// with them.
		startSync(action, new Bundle());
	}

	protected void startSync(String action, Bundle bundle)
	{
		Intent intent = createIntent(action, bundle);
		context.startService(intent);
	}

	@NonNull
	protected Intent createIntent(String action, Bundle bundle)
	{
		final Intent intent = new Intent(context, serviceClass);
		intent.setAction(action);
		intent.putExtras(bundle);
		return intent;
	}

}
