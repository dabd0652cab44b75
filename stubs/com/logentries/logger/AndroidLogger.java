// Stand-in for the Logentries Android library com.logentries.logger.AndroidLogger: a plain stand-in that sends and
// keeps nothing; lines go to the platform log only.
package com.logentries.logger;

import android.util.Log;

public class AndroidLogger {
    public void log(String message) {
        Log.i("AndroidLogger", message);
    }
}
