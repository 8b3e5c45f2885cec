/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices;

/** A request the mobile service did not fulfil. */
public class MobileServiceException extends Exception {

	public MobileServiceException(String detailMessage) {
		super(detailMessage);
	}
}
