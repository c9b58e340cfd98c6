/*
 * Builds the status list of label and value pairs for battery percent, installed app count and
 * enabled app count, appended in that order. Each StatusData holds a value string and a label
 * string from the app's resources. The two app counts each open their own DataManager, count
 * cursor rows and close the database again.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;

import mivovik.androidapps.smart.model.StatusData;
import mivovik.androidapps.smart.provider.DataManager;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.ArrayList;
import java.util.List;

public class StatusBanner {
    /**
     * Created once in the constructor and never cleared, so each getStatusData call adds three
     * more entries to the same list.
     */
    private List<StatusData> mStatusList = null;
    private Context mContext;

    public StatusBanner(Context ctx) {
        mContext = ctx;
        mStatusList = new ArrayList<StatusData>();
    }

    public List<StatusData> getStatusData() {
        addBatteryData();
        addTotalAppIsntalled();
        addAppsEnabled();
        return mStatusList;
    }

    private void addTotalAppIsntalled() {
        DataManager dataMgr = new DataManager(mContext);
        int appCount = 0;
        try {
            Cursor cursor = dataMgr.getAllApps();
            if (cursor != null) {
                // An empty cursor leaves the count at 0, and the check below then closes it.
                if (cursor.getCount() > 0) {
                    appCount = cursor.getCount();
                    cursor.close();
                }
            }
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure while querying is reported as a count of 0 rather than thrown.
            appCount = 0;
        }
        if (dataMgr != null) {
            // This closes the database only if it is still open; the status entry is added either
            // way.
            if (dataMgr.isOpen()) {
                dataMgr.close();
            }
        }

        StatusData status = new StatusData();
        status.setVal(appCount + "");
        status.setVal_text(mContext.getString(R.string.apps_installed));
        mStatusList.add(status);
    }

    private void addAppsEnabled() {
        DataManager dataMgr = new DataManager(mContext);
        int enabledCount = 0;
        try {
            // Counts the rows that fetchDistAll returns for the filter "pkg_enable = 1".
            Cursor cur = dataMgr.fetchDistAll("pkg_enable = 1", null);
            if (cur != null) {
                if (cur.getCount() > 0) {
                    enabledCount = cur.getCount();
                    cur.close();
                }
            }
            if (cur != null) {
                if (!cur.isClosed()) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            enabledCount = 0;
        }
        if (dataMgr != null) {
            if (dataMgr.isOpen()) {
                dataMgr.close();
            }
        }

        StatusData status = new StatusData();
        status.setVal(enabledCount + "");
        status.setVal_text(mContext.getString(R.string.apps_enabled));
        mStatusList.add(status);
    }

    private void addBatteryData() {
        int batteryLevel;
        // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
        // without keeping a registration.
        Intent batteryStatus = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, a level of 45 on a scale of 100 gives 0.45, stored as "45%". The int cast
        // truncates, so 2 out of 3 becomes 66.
        float per = (float) batteryLevel / scale;

        batteryLevel = (int) (per * 100f);

        StatusData status = new StatusData();
        status.setVal(batteryLevel + "%");
        status.setVal_text(mContext.getString(R.string.battery_percent));
        mStatusList.add(status);
    }

}
