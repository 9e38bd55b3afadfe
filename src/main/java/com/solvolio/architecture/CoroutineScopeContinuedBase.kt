package com.solvolio.architecture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * A coroutine scope that runs in an owner's context, so its coroutines use the owner's job and
 * are cancelled with it.
 */
abstract class CoroutineScopeContinuedBase(override val coroutineContext: CoroutineContext) : CoroutineScope
