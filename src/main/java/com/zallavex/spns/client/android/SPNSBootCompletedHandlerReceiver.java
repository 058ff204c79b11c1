package com.zallavex.spns.client.android;

/**
 * Public and concrete with a public no-argument constructor, which Android needs in order to
 * instantiate a receiver. The base class is abstract and package-private.
 */
public class SPNSBootCompletedHandlerReceiver extends SPNSBootCompletedReceiver {

	public SPNSBootCompletedHandlerReceiver() {}

}
