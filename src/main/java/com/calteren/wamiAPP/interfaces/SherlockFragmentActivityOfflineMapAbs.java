/*
 * Base activity that calls flush on its offline map fragment before it starts another activity, by
 * either overload, and before the default back handling runs. flush looks the fragment up in the
 * support fragment manager under two ids.
 */
package com.calteren.wamiAPP.interfaces;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.calteren.wamiAPP.R;
import com.calteren.wamiAPP.fragments.OfflineMapFragment;
import com.calteren.wamiAPP.log.Log;
import com.calteren.wamiAPP.notifications.NotificationActivity;

public abstract class SherlockFragmentActivityOfflineMapAbs extends NotificationActivity {
    private static final String TAG = "SherlockFragmentActivityOfflineMapAbs";

    /**
     * Both startActivity overloads flush the map first, so the fragment's flushMap runs before the
     * new activity is launched.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        flush();
        super.startActivity(intent, options);
    }

    @Override
    public void startActivity(Intent intent) {
        flush();
        super.startActivity(intent);
    }

    /**
     * Only logs, at error level, and then leaves the rest to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {

        Log.e(TAG, "Configuration Changed");
        super.onConfigurationChanged(configuration);

    }

    @Override
    public void onBackPressed() {
        flush();
        super.onBackPressed();
    }

    /**
     * Looks for R.id.map_fragment first and only then for R.id.offline_map_fragment. It calls
     * flushMap on whichever is found and returns true, or logs an error and returns false when
     * neither exists. Any fragment under these ids must be an OfflineMapFragment, or the cast
     * throws ClassCastException.
     */
    protected boolean flush() {
        boolean rtn = false;

        if (getSupportFragmentManager().findFragmentById(R.id.map_fragment)!=null) {
            ((OfflineMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).flushMap();
            rtn = true;
        }
        if (getSupportFragmentManager().findFragmentById(R.id.map_fragment)!=null) {
            ((OfflineMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment)).flushMap();
            rtn = true;
        } else if (getSupportFragmentManager().findFragmentById(R.id.offline_map_fragment)!=null) {
            ((OfflineMapFragment)getSupportFragmentManager().findFragmentById(R.id.offline_map_fragment)).flushMap();
            rtn = true;
        } else {
            Log.e(TAG, "né offline_map_fragment né map_fragment trovati");
        }

        return rtn;
    }


}
