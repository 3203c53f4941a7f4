package com.e1c.mobile.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Stand-in for the device's media decoder: a MediaPlayer opened on a RIFF/WAVE file (a path, or a
 * descriptor with offset and length) reports the duration its header gives (data size / byte
 * rate); one opened on a recording of ShadowDeviceRecorder reports the duration and frame size the
 * recording's record gives. Other sources play as Robolectric's MediaPlayer does.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaDecoder extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            read(file.getChannel(), 0, DataSource.toDataSource(path));
        } catch (IOException e) {
            // Not a readable file: Robolectric's own answer for the source stands.
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        read(new FileInputStream(fd).getChannel(), offset, DataSource.toDataSource(fd, offset, length));
        super.setDataSource(fd, offset, length);
    }

    private void read(FileChannel channel, long offset, DataSource source) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(header, offset);
        String text = new String(header.array(), 0, header.position(), "ISO-8859-1");
        if (text.startsWith("RIFF") && text.startsWith("WAVE", 8)) {
            long dataSize = header.getInt(40) & 0xFFFFFFFFL;
            int byteRate = Math.max(header.getInt(28), 1);
            addMediaInfo(source, new MediaInfo((int) (dataSize * 1000 / byteRate), 0));
        } else if (text.startsWith(ShadowDeviceRecorder.RECORD)) {
            // "recorded <format> <duration ms> <width> <height>"
            String[] fields = text.trim().split(" ");
            addMediaInfo(source, new MediaInfo(Integer.parseInt(fields[2]), 0));
            ReflectionHelpers.setField(this, "videoWidth", Integer.parseInt(fields[3]));
            ReflectionHelpers.setField(this, "videoHeight", Integer.parseInt(fields[4]));
        }
    }
}
