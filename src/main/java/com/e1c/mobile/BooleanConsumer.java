/*
 * Stores a Boolean passed to accept in slot 0 of a shared array, then calls the callback's
 * onResult, which can read the answer from that array.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer
{
    public final boolean[] result;
    public final ResultCallback callback;

    public BooleanConsumer(final boolean[] result, final ResultCallback callback)
    {
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final void accept(final Object value) {
        this.result[0] = ((Boolean)value).booleanValue();
        this.callback.onResult();
    }
}
