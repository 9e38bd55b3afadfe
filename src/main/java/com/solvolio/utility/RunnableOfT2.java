package com.solvolio.utility;

/**
 * A callback that takes two arguments.
 */
public interface RunnableOfT2<T1, T2> {
    void run(T1 t1, T2 t2);
}
