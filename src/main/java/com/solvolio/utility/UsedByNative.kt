package com.solvolio.utility

/**
 * Marks a class or member that native code reaches through JNI, so that a shrinker keeps it.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY)
annotation class UsedByNative
