package com.zallavex.spns.client.android;

/**
 * Public and concrete with a public no-argument constructor, which Android needs in order to
 * instantiate a service. The base class is abstract and package-private. The app's messaging
 * service extends this one, so each received message is handed to SPNS.
 */
public class SPNSNotificationHandlerService extends SPNSNotificationProcessingService {

	public SPNSNotificationHandlerService() {}

}
