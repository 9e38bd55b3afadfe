package com.solvolio.commonlogos.app;

/**
 * Implemented by the main activity: holds the state that the next workspace animation starts from.
 */
public interface IAnimationControl {
    AnimationState getAnimationState();

    void setAnimationState(AnimationState animationState);
}
