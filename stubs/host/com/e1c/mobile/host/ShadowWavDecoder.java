package com.e1c.mobile.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the device's media decoder on WAV files: a MediaPlayer opened on a RIFF/WAVE file
 * reports the duration its header gives (data size / byte rate); other sources play as Robolectric's
 * MediaPlayer does.
 */
@Implements(MediaPlayer.class)
public class ShadowWavDecoder extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[44];
            if (file.read(header) == 44 && new String(header, 0, 4).equals("RIFF") && new String(header, 8, 4).equals("WAVE")) {
                ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                long dataSize = fields.getInt(40) & 0xFFFFFFFFL;
                int byteRate = Math.max(fields.getInt(28), 1);
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (dataSize * 1000 / byteRate), 0));
            }
        } catch (IOException e) {
            // Not a readable file: Robolectric's own answer for the source stands.
        }
        super.setDataSource(path);
    }
}
