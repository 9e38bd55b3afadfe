package com.solvolio.utility;

/**
 * A callback that takes one argument.
 */
public interface RunnableOfT<T> {
    void run(T t);
}
