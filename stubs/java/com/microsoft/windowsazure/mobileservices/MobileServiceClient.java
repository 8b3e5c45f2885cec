/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;

import java.net.MalformedURLException;
import java.net.URL;

/** Client of the mobile service at a URL. Its tables refuse every request (see MobileServiceTable). */
public class MobileServiceClient {

	private final URL url;
	private final Context contexto;
	private final MobileServiceSyncContext syncContext = new MobileServiceSyncContext();

	public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
		this.url = new URL(appUrl);
		this.contexto = context;
	}

	/** Not kept: the stand-in makes no HTTP request. */
	public void setAndroidHttpClientFactory(OkHttpClientFactory factory) {
	}

	public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
		return new MobileServiceTable<E>(url, clazz.getSimpleName());
	}

	public MobileServiceSyncContext getSyncContext() {
		return syncContext;
	}

	public Context getContext() {
		return contexto;
	}
}
