package com.solvolio.workspace

import android.animation.AnimatorSet

/**
 * Once the layouts popup's view is laid out, joins its enter animation to [builder] and starts
 * [animatorSet], the set the builder belongs to.
 */
fun OpenWorkspaceLayoutsOnVisible(
    fragment: WorkspaceAnimationFragment,
    builder: AnimatorSet.Builder,
    animatorSet: AnimatorSet
): () -> Unit = {
    builder.with(fragment.createEnterAnimator())
    animatorSet.start()
}
