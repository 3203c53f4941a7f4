package com.e1c.mobile;

import java.util.function.Consumer;

/**
 * Holds a request code, a timestamp and a consumer for later use. Both branches of every getter
 * return the same field, so kind never changes a result.
 */
public final class DelayedCallback implements DelayedValue
{
    public final int kind;
    public final int requestCode;
    public final long timestamp;
    public final BooleanConsumer consumer;

    public DelayedCallback(final int requestCode, final long timestamp, final BooleanConsumer consumer, final int kind)
    {
        this.kind = kind;
        this.requestCode = requestCode;
        this.timestamp = timestamp;
        this.consumer = consumer;
    }

    @Override
    public final long getTimestamp() {
        switch (this.kind) {
        case 0:
            return this.timestamp;
        default:
            return this.timestamp;
        }
    }

    @Override
    public final Consumer getConsumer() {
        switch (this.kind) {
        case 0:
            return this.consumer;
        default:
            return this.consumer;
        }
    }

    @Override
    public final int getRequestCode() {
        switch (this.kind) {
        case 0:
            return this.requestCode;
        default:
            return this.requestCode;
        }
    }
}
