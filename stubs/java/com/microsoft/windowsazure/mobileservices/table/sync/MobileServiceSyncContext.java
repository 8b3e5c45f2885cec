/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Offline sync context of a client: initialized once with a local store (local work, no request). */
public class MobileServiceSyncContext {

	private volatile boolean inicializado = false;

	public boolean isInitialized() {
		return inicializado;
	}

	public Future<Void> initialize(SQLiteLocalStore localStore, SimpleSyncHandler handler) {
		inicializado = true;
		return CompletableFuture.completedFuture(null);
	}
}
