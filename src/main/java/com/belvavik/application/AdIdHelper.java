/*
 * Binds to the Play services advertising-id service, waits for its binder, then makes two raw
 * binder calls. The reply string of code 1 is the id, and the reply int of code 2 becomes the
 * limit-tracking flag. The connection callback hands the binder to the calling thread through a
 * one-slot queue. The service is unbound however the calls end. transact recycles its own request
 * parcel, and the caller recycles each reply it returns.
 */
package com.belvavik.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The advertising id read straight from Google Play services' identifier service, for when the
 * advertising-id client returns no info. Must not run on the main thread.
 */
public class AdIdHelper {

	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static class AdIdInfo {

		private final String id;
		private final boolean limitAdTracking;

		public AdIdInfo(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTracking() {
			return limitAdTracking;
		}
	}

	public static AdIdInfo fetchFallbackInfo(Context context) throws Exception {
		// With capacity one, offer never blocks the callback; a second binder from a reconnect is
		// simply dropped.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			public void onServiceDisconnected(ComponentName name) {}
		};

		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new Exception("Advertising id service not available");

		try {
			// Waits at most 10 seconds for onServiceConnected; a null here means the wait timed
			// out.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null)
				throw new Exception("Advertising id service did not connect");

			Parcel reply = transact(binder, 1, false);
			String id = reply.readString();
			reply.recycle();

			reply = transact(binder, 2, true);
			// Any nonzero int counts as limited: 1 gives true, 0 gives false.
			boolean limitAdTracking = reply.readInt() != 0;
			reply.recycle();

			return new AdIdInfo(id, limitAdTracking);
		} finally {
			// In finally, so the unbind also runs after a timeout or a failed transaction.
			context.unbindService(connection);
		}
	}

	/** Calls the service's method number code; the second one takes a "limit tracking" flag. */
	private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The interface token must come first in the request, ahead of any argument.
			data.writeInterfaceToken(DESCRIPTOR);
			if (withFlag)
				data.writeInt(1);
			binder.transact(code, data, reply, 0);
			// Rethrows an exception the remote side wrote into the reply, before the caller reads
			// any value.
			reply.readException();
			return reply;
		} catch (Exception e) {
			// The caller never receives the reply on failure, so it is recycled here; on success
			// the caller owns it.
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}
}
