/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices.http;

import com.squareup.okhttp.OkHttpClient;

/** Makes the OkHttpClient the mobile service client would use. */
public interface OkHttpClientFactory {

	OkHttpClient createOkHttpClient();
}
