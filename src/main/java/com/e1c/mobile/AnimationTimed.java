/*
 * Contract for timed animations: running flag, state code, long handle and AnimationSet end
 * notice.
 */
package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

public interface AnimationTimed {

    boolean isRunning();

    int getState();

    void setHandle(long handle);

    void onSetEnd(AnimationSet set, boolean finished);
}
