package com.solvolio.utility;

import com.google.common.base.Predicate;

/**
 * A Guava Predicate, for use with Guava collection helpers such as Iterables.filter.
 */
public interface OurPredicate<T> extends Predicate<T> {
}
