/*
 * Gives out greenDAO sessions on one database; the lock keeps two threads from opening it twice.
 */
package valsarix.market;

import android.content.Context;

import valsarix.market.dao.DaoMaster;
import valsarix.market.dao.DaoSession;

/**
 * Sessions on the app's one database file. The database is opened once for the running App
 * instance; each call gives a fresh session, so no entity cache is shared between callers.
 */
public class DaoHelper {
    public static final String DB_NAME = "market-db";

    public static DaoMaster daoMaster;
    /** The context the open database belongs to; a new App instance opens it again. */
    public static Context daoMasterContext;

    /**
     * Reads App.getContext() on each call, so the check below follows the current App instance.
     */
    public static synchronized DaoSession newSession() {
        Context context = App.getContext();
        if (daoMaster == null || daoMasterContext != context) {
            DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME) {
            };
            // getWritableDb opens the file, creating it if needed; every later session shares this
            // connection.
            daoMaster = new DaoMaster(helper.getWritableDb());
            daoMasterContext = context;
        }
        return daoMaster.newSession();
    }
}
