/*
 * A plain ArrayList of header cache entries; contains and indexOf match entries by URL.
 */
package com.zallavex.spns.client.android;

import java.util.ArrayList;

class SPNSHTTPHeaderCacheList extends ArrayList<SPNSHTTPHeaderCache> {

}
