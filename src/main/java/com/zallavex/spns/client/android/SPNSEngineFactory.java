/*
 * Gives out one SPNSEngine per application context from a process-wide singleton. The engine is
 * created lazily inside a synchronized method, so concurrent first calls cannot build two engines.
 * Contexts are held as weak keys.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.WeakHashMap;

final class SPNSEngineFactory {

	@NonNull
	private final WeakHashMap<Context, SPNSEngine> map = new WeakHashMap<Context, SPNSEngine>();

	private SPNSEngineFactory() {
	}

	@NonNull
	static SPNSEngineFactory getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@NonNull
	synchronized SPNSEngine getEngine(@NonNull final Context context) throws SPNSConfigurationException {

		// Load the instance for the context of this application.
		final Context applicationContext = context.getApplicationContext();
		// The key is the application context, so all activities of an app share one engine.
		SPNSEngine instance = map.get(applicationContext);

		// Create and save an instance if it doesn't exist.
		if (instance == null) {
			instance = new SPNSEngine(applicationContext);
			map.put(applicationContext, instance);
		}

		return instance;
	}

	/**
	 * The holder class creates the instance the first time getInstance reads it.
	 */
	private static class SingletonHolder {

		private static final SPNSEngineFactory INSTANCE = new SPNSEngineFactory();
	}
}
