package com.solvolio.utility

/**
 * Marks a class or member that is reached by reflection or from native code (JSON binding, JNI),
 * so that a shrinker keeps it.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.PROPERTY)
annotation class KeepForProguard
