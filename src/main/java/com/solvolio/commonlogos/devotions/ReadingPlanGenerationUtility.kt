package com.solvolio.commonlogos.devotions

import android.util.Log
import com.solvolio.commonlogos.CommonLogosServices

/**
 * Sharing of reading plans with a group.
 */
object ReadingPlanGenerationUtility {
    private const val TAG = "ReadingPlanGeneration"
    private const val RETRY_DELAY_MILLIS = 1000L

    /**
     * Shares the plan with the group, trying up to [attempts] times while the plan is not yet stored; [onComplete]
     * gets whether it was shared. Blocks while it waits, so call it off the main thread.
     */
    @JvmStatic
    fun startCollaboration(readingPlanId: String?, groupId: Int, attempts: Int, onComplete: (Boolean) -> Unit) {
        if (readingPlanId != null) {
            for (attempt in 1..attempts) {
                val plan = CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId)
                if (plan != null) {
                    plan.groupId = groupId.toString()
                    plan.saveDocument()
                    onComplete(true)
                    return
                }
                if (attempt < attempts) {
                    Thread.sleep(RETRY_DELAY_MILLIS)
                }
            }
        }
        Log.w(TAG, "Could not share reading plan $readingPlanId with group $groupId")
        onComplete(false)
    }
}
