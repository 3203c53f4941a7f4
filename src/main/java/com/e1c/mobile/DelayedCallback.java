package com.e1c.mobile;

import java.util.function.Consumer;

/**
 * Holds a value, a delay and a consumer for later use. Both branches of every getter return the
 * same field, so kind never changes a result.
 */
public final class DelayedCallback implements DelayedValue
{
    public final int kind;
    public final int value;
    public final long delay;
    public final BooleanConsumer consumer;

    public DelayedCallback(final int value, final long delay, final BooleanConsumer consumer, final int kind)
    {
        this.kind = kind;
        this.value = value;
        this.delay = delay;
        this.consumer = consumer;
    }

    @Override
    public final long getDelay() {
        switch (this.kind) {
        case 0:
            return this.delay;
        default:
            return this.delay;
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
    public final int getValue() {
        switch (this.kind) {
        case 0:
            return this.value;
        default:
            return this.value;
        }
    }
}
