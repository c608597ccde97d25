/*
 * An ExoPlayer DataSource that serves media from an in-memory byte array or from a File. The
 * constructor records the total length. open creates a new stream, skips to the DataSpec position
 * and sets how many bytes reads may return. read counts that budget down to the end of input, and
 * close closes the stream.
 */
package cn.ms.util.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.android.exoplayer2.C;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 自定义播放器数据源，从字节数组或文件读取
 */
public class DataSourceByte implements DataSource {

    /**
     * The stream is reopened from the source on every open, so each instance can be opened again.
     */
    private  InputStream inputStream;
    /**
     * Fixed at construction. For a File, the length is read at that moment, and a missing file
     * gives 0.
     */
    private  long length;
    private  byte[] bytes;
    private  File file;
    /**
     * Bytes that reads may still return before reporting end of input. Set by open.
     */
    private  long bytesRemaining;

    public DataSourceByte(byte[] bs){
        this.length = bs.length;
        this.bytes = bs;
    }
    public DataSourceByte(File file){
        this.length = file.length();
        this.file = file;
    }
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The stream is opened (again) and moved to the DataSpec position. A missing file fails
        // here with the I/O error.
        if (inputStream != null) {
            inputStream.close();
        }
        inputStream = bytes != null ? new ByteArrayInputStream(bytes) : new FileInputStream(file);
        // skip may move fewer bytes than asked, so the loop repeats. A result of 0 or less means
        // the data ended before the position, which throws EOFException.
        long toSkip = dataSpec.position;
        while (toSkip > 0) {
            long skipped = inputStream.skip(toSkip);
            if (skipped <= 0) {
                throw new EOFException();
            }
            toSkip -= skipped;
        }
        // With 1000 bytes, position 200 and an unset length, 800 bytes remain. An explicit
        // DataSpec length is used as given.
        bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : length - dataSpec.position;
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        try {
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // The int cast is safe because the minimum never exceeds readLength. The stream's -1
            // at its end passes through, which is the value ExoPlayer uses for end of input.
            int read = inputStream.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            if (read > 0) {
                bytesRemaining -= read;
            }
            return read;
        } catch (Exception e) {
            // I/O failures are wrapped unchecked because this read declares no IOException.
            throw new RuntimeException("传输" + "失败", e);
        }
    }
    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    @Override
    public Uri getUri() {
        // Each call returns a new random UUID string, so the URI differs between calls and says
        // nothing about the data.
        return Uri.parse(UUID.randomUUID().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // Uses the interface default, with no headers.
        return DataSource.super.getResponseHeaders();
    }

}
