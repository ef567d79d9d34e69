/*
 * Maps a previous or next navigation step to a signed offset, -1 or +1, and gives the opposite
 * sign for scrollbars.
 */
package com.renvorio.pacs.impaxee.utils;

public enum NavigationDirection {
    PREV(-1),
    NEXT(1);

    private final int stepSize;

    private NavigationDirection(int stepSize) {
        this.stepSize = stepSize;
    }
    
    public int getStepSize() {
        return stepSize;
    }

    public int toScrollbarDirection() {
        return -stepSize;
    }
}
