/*
 * Keeps the limit that a rejected tag broke, so callers can read it without parsing the message,
 * which names both the limit and the tag.
 */
package com.zallavex.spns.client.android;

/**
 * A tag is longer than the server accepts.
 */
public class SPNSTagNameTooLongException extends SPNSException {

    private final int tagNameLengthLimit;

    SPNSTagNameTooLongException(String tag, int tagNameLengthLimit) {
        super(String.format("Tag name exceeds %d characters: %s", tagNameLengthLimit, tag));
        this.tagNameLengthLimit = tagNameLengthLimit;
    }

    public int getTagNameLengthLimit() {
        return tagNameLengthLimit;
    }
}
