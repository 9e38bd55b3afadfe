package com.solvolio.commonlogos

/**
 * A notice from one part of the app to the others, sent through AppNotificationManager.
 */
data class AppNotification(val kind: AppNotificationKind)
