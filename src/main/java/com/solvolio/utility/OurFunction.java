package com.solvolio.utility;

import com.google.common.base.Function;

/**
 * A Guava Function, for use with Guava collection helpers such as Iterables.transform.
 */
public interface OurFunction<F, T> extends Function<F, T> {
}
