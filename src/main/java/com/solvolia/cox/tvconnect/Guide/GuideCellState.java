package com.solvolia.cox.tvconnect.Guide;

// States for GuideCell information

enum GuideCellState {
    /**
     * Lifecycle states of a GuideCell. Inactive is the state on creation and after recycle().
     */
    Active, Stale, Fresh, Inactive
}
