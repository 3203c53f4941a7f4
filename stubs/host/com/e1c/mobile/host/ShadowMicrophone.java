package com.e1c.mobile.host;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the device's microphone (replaces Robolectric's AudioRecord shadow): 16-bit PCM of a
 * 440 Hz tone at the recording's rate and channel count, delivered in real time (a read of n bytes
 * takes as long as n bytes of sound last). The minimum buffer holds 100 ms.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {

    @RealObject
    private AudioRecord record;
    private long frames;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return audioFormat == AudioFormat.ENCODING_PCM_16BIT ? sampleRate / 10 * channelCount * 2 : AudioRecord.ERROR_BAD_VALUE;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
        int channels = record.getChannelCount();
        int rate = record.getSampleRate();
        int count = size / (2 * channels);
        try {
            Thread.sleep(count * 1000L / rate);
        } catch (InterruptedException e) {
            return AudioRecord.ERROR_DEAD_OBJECT;
        }
        for (int i = 0; i < count; i++, frames++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * frames / rate));
            for (int c = 0; c < channels; c++) {
                data[offset++] = (byte) sample;
                data[offset++] = (byte) (sample >> 8);
            }
        }
        return count * 2 * channels;
    }
}
