package com.e1c.mobile;

import java.util.function.Consumer;

/**
 * A pending answer: the request code it is kept under, its timestamp and the consumer that gets the
 * answer.
 */
public interface DelayedValue {

    long getTimestamp();

    Consumer getConsumer();

    int getRequestCode();
}
