package com.solvolio.commonlogos.readingplan.presenter

/**
 * A simple exception with simple message.
 */
class MessageException(val appMessage: String) : RuntimeException(appMessage)
