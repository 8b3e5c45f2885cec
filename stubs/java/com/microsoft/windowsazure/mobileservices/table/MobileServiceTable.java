/*
 * STAND-IN (not the Azure Mobile Apps SDK, which is not served): only what tpv.caja.SalirActivity calls.
 * The licence service it stands for is not served either: every call to the service refuses.
 */
package com.microsoft.windowsazure.mobileservices.table;

import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceException;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * A table of the mobile service. Query, look-up, insert and update are requests to the service: each one
 * refuses, as a failed future holding a MobileServiceException, and is logged (tag "MobileServiceTable").
 */
public class MobileServiceTable<E> {

	private final URL url;
	private final String nombre;

	public MobileServiceTable(URL url, String nombre) {
		this.url = url;
		this.nombre = nombre;
	}

	/** A query on the table, built field by field and sent by execute(). */
	public class ExecutableQuery {

		private final StringBuilder filtro = new StringBuilder();

		public ExecutableQuery field(String campo) {
			filtro.append(campo);
			return this;
		}

		public ExecutableQuery eq(Object valor) {
			filtro.append(" eq '").append(valor).append("'");
			return this;
		}

		public Future<List<E>> execute() {
			return rechazar("query " + filtro);
		}
	}

	public ExecutableQuery where() {
		return new ExecutableQuery();
	}

	public Future<E> lookUp(Object id) {
		return rechazar("lookUp " + id);
	}

	public Future<E> insert(E item) {
		return rechazar("insert");
	}

	public Future<E> update(E item) {
		return rechazar("update");
	}

	private <T> Future<T> rechazar(String peticion) {
		String mensaje = "The licence service (" + url + ") refused " + peticion + " on table " + nombre;
		Log.w("MobileServiceTable", mensaje);
		CompletableFuture<T> f = new CompletableFuture<T>();
		f.completeExceptionally(new MobileServiceException(mensaje));
		return f;
	}
}
