/*
 * An immutable DelayedValue holding a request code, a timestamp and the BooleanConsumer that takes
 * the answer. getConsumer returns that consumer typed as a plain Consumer.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

/**
 * Holds a request code, a timestamp and a consumer for later use.
 */
public final class DelayedCallback implements DelayedValue
{
    public final int requestCode;
    public final long timestamp;
    /**
     * Because this is a BooleanConsumer, any value passed to its accept must be a non-null
     * Boolean, or the cast throws.
     */
    public final BooleanConsumer consumer;

    public DelayedCallback(final int requestCode, final long timestamp, final BooleanConsumer consumer)
    {
        this.requestCode = requestCode;
        this.timestamp = timestamp;
        this.consumer = consumer;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final Consumer getConsumer() {
        return this.consumer;
    }

    @Override
    public final int getRequestCode() {
        return this.requestCode;
    }
}
