package com.zallavex.spns.client.android;

import java.util.Set;

/**
 * Receives the tags the server holds for this device (an unmodifiable set), or the failure.
 */
public interface SPNSTagsRetrieverListener extends SPNSListener<Set<String>> {
}
