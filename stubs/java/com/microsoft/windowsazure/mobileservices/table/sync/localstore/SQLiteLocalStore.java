/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/** Local store for offline sync. The stand-in keeps no offline store: nothing is ever synced into it. */
public class SQLiteLocalStore {

	public SQLiteLocalStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
	}

	public void defineTable(String tableName, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException {
	}
}
