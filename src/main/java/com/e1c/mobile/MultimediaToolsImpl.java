package com.e1c.mobile;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The platform's audio recorder, handed to the capture screen by
 * CaptureActivity.NativeGetMultimediaToolsImpl. Format 0 records MPEG-4/AAC with MediaRecorder;
 * any other format records 16-bit PCM with AudioRecord into a RIFF/WAVE file, whose header sizes
 * stopAudioRecording fills in. run() is the WAV writer's loop, on its own thread.
 */
public class MultimediaToolsImpl implements Runnable
{
    /** startAudioRecording's code when the recorder could not start (kept apart from the screen's 0-5). */
    public static final int ERROR_START = 6;
    public static final int WAV_HEADER_SIZE = 44;

    public MediaRecorder recorder;
    public AudioRecord audioRecord;
    public RandomAccessFile wav;
    public Thread writer;
    public byte[] buffer;
    public volatile boolean writing;
    public boolean backRecording;

    public int startAudioRecording(final String path, final int format, final boolean stereo, final int sampleRate, final int encodingBitRate, final boolean b6, final boolean backRecording)
    {
        stopAudioRecording(false);
        this.backRecording = backRecording;
        final int channels = stereo ? 2 : 1;
        final int rate = sampleRate > 0 ? sampleRate : 44100;
        try
        {
            if(format == 0)
            {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioChannels(channels);
                recorder.setAudioSamplingRate(rate);
                if(encodingBitRate > 0)
                    recorder.setAudioEncodingBitRate(encodingBitRate);
                recorder.setOutputFile(path);
                recorder.prepare();
                recorder.start();
            }
            else
            {
                final int channelMask = stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                final int bufferSize = AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
                if(bufferSize <= 0)
                    return ERROR_START;
                wav = new RandomAccessFile(path, "rw");
                wav.setLength(0);
                wav.write(wavHeader(channels, rate, 0));
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
                if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                    return ERROR_START;
                audioRecord.startRecording();
                buffer = new byte[bufferSize];
                writing = true;
                writer = new Thread(this, "wav-writer");
                writer.start();
            }
        }
        catch(IOException | RuntimeException e)
        {
            e.printStackTrace();
            return ERROR_START;
        }
        return 0;
    }

    /** Stops recording and finalises the file; does nothing when nothing records. */
    public void stopAudioRecording(final boolean b)
    {
        if(recorder != null)
        {
            try
            {
                recorder.stop();
            }
            catch(RuntimeException e)
            {
                // Not started, or stopped before any data: the file is left as it is.
            }
            recorder.release();
            recorder = null;
        }
        if(audioRecord != null)
        {
            writing = false;
            try
            {
                if(writer != null)
                    writer.join();
            }
            catch(InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            writer = null;
            if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if(wav != null)
        {
            try
            {
                // RIFF chunk size at 4 and data chunk size at 40, both little-endian.
                final int dataSize = (int)(wav.length() - WAV_HEADER_SIZE);
                wav.seek(4);
                wav.writeInt(Integer.reverseBytes(dataSize + WAV_HEADER_SIZE - 8));
                wav.seek(40);
                wav.writeInt(Integer.reverseBytes(dataSize));
                wav.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            wav = null;
        }
    }

    /** True when recording goes on while the screen is paused (asked for by backRecording). */
    public boolean continueInBackground(final CaptureActivity activity)
    {
        return backRecording && (recorder != null || audioRecord != null);
    }

    /** Recording goes on as it was: nothing to change when the screen is back. */
    public void onActivityResumed(final CaptureActivity activity)
    {
    }

    @Override
    public void run()
    {
        try
        {
            while(writing)
            {
                final int read = audioRecord.read(buffer, 0, buffer.length);
                if(read < 0)
                    break;
                wav.write(buffer, 0, read);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // A failed source or file ends the recording; isRecording tells the screen.
        writing = false;
    }

    /** Whether audio is being recorded now (false once a WAV source or file failed). */
    public boolean isRecording()
    {
        return recorder != null || writing;
    }

    public static byte[] wavHeader(final int channels, final int rate, final int dataSize)
    {
        final ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(dataSize + WAV_HEADER_SIZE - 8).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short)1).putShort((short)channels);
        header.putInt(rate).putInt(rate * channels * 2).putShort((short)(channels * 2)).putShort((short)16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
