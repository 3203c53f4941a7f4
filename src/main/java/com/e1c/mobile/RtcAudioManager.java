package com.e1c.mobile;

/**
 * A call's audio manager (videocalls.RtcAudioManagerImpl).
 */
public interface RtcAudioManager {
}
