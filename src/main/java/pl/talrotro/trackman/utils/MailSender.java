/*
 * Opens a mail app on a new message to the address in lbl_mail_address. The subject names the app,
 * and the body ends with a footer giving the app version and a device description built from
 * manufacturer, marketing name and model.
 */
package pl.talrotro.trackman.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.jaredrummler.android.device.DeviceName;

import pl.talrotro.trackman.R;

public class MailSender {
	public static void contactUs(Context context) {
		String manufacturer = Build.MANUFACTURER.toUpperCase();
		String deviceName = DeviceName.getDeviceName();
		String model = Build.MODEL;
		String deviceDesc = String.format("%s %s (%s)", manufacturer, deviceName, model);

		// Stays empty when the package lookup fails, leaving just "v" after the app name in the
		// footer.
		String version = "";
		String appName = context.getString(R.string.app_name);
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Example: versionName 1.4 and versionCode 14 give "1.4(14)".
			version = String.format("%s(%d)", packageInfo.versionName, packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		String text = "\n\n---\n" +
				"%s v%s\n" +
				"Urządzenie: %s";
		text = String.format(text, appName, version, deviceDesc);

		String mailToFormat = "mailto:%s?subject=%s&body=%s";
		String email = context.getString(R.string.lbl_mail_address);
		String subject = context.getString(R.string.lbl_mail_subject, appName);

		// Subject and body are URI-encoded so that spaces, newlines and "&" do not break the
		// mailto query; the address is inserted as is.
		String mailTo = String.format(mailToFormat, email, Uri.encode(subject), Uri.encode(text));
		Uri uri = Uri.parse(mailTo);
		context.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
	}
}
