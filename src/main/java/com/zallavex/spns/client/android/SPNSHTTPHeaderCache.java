/*
 * A serializable record of the response header fields and last request time for one URL. Equality
 * and hash code use only the URL, so two entries for the same URL with different headers are
 * equal, and a collection can find an entry by URL alone. equals throws NullPointerException when
 * the other entry's URL is null, and hashCode throws when this entry's URL is null.
 */
package com.zallavex.spns.client.android;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SPNSHTTPHeaderCache implements Serializable {

	private String url;
	private Map<String, List<String>> headerFields;
	private Date lastRequestTime;

	SPNSHTTPHeaderCache() {
	}

	SPNSHTTPHeaderCache(String url, Map<String, List<String>> headerFields, Date lastRequestTime) {
		this.url = url;
		this.headerFields = headerFields;
		this.lastRequestTime = lastRequestTime;
	}

	String getUrl() {
		return url;
	}

	void setUrl(String url) {
		this.url = url;
	}

	Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}

	void setHeaderFields(Map<String, List<String>> headerFields) {
		this.headerFields = headerFields;
	}

	public Date getLastRequestTime() {
		return lastRequestTime;
	}

	public void setLastRequestTime(Date lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}

	@Override
	public boolean equals(Object o) {

		if (o == null)
			return false;

		if (!(o instanceof SPNSHTTPHeaderCache))
			return false;

		if (((SPNSHTTPHeaderCache)o).getUrl().equals(this.getUrl()))
			return true;

		return false;
	}

	@Override
	public int hashCode() {
		return this.getUrl().hashCode();
	}
}
