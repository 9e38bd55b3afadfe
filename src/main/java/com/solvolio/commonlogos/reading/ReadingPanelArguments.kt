package com.solvolio.commonlogos.reading

/**
 * Base of the arguments a reading panel of one kind is opened with.
 */
abstract class ReadingPanelArguments
