package com.e1c.mobile;

import java.util.function.Consumer;

/**
 * A pending answer: the value it is kept under, its delay and the consumer that gets the answer.
 */
public interface DelayedValue {

    long getDelay();

    Consumer getConsumer();

    int getValue();
}
