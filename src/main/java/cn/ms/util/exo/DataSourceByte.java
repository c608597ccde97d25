package cn.ms.util.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.ByteArrayInputStream;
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
     * The stream is opened once per instance and never rewound, so each instance serves a single
     * pass.
     */
    private  InputStream inputStream;
    private  long length;

    public DataSourceByte(byte[] bs){
        this.length = bs.length;
        inputStream = new ByteArrayInputStream(bs);
    }
    public DataSourceByte(File file){
        try {
            this.length = file.length();
            inputStream = new FileInputStream(file);
        }catch (Exception e){
            // On failure the error is only printed and inputStream stays null. A later read then
            // throws, and close skips the stream.
            e.printStackTrace();
        }
    }
    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) {
        // The DataSpec position and length are ignored: the full length is reported and reading
        // starts wherever the stream is.
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) {
        try {
            // The -1 returned at end of stream is the value ExoPlayer treats as end of input.
            return inputStream.read(buffer, offset, readLength);
        } catch (Exception e) {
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
        // Not a real location. Each call returns a new random value.
        return Uri.parse(UUID.randomUUID().toString());
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return DataSource.super.getResponseHeaders();
    }

}
