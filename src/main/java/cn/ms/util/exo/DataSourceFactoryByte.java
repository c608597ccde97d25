/*
 * Gives ExoPlayer a new DataSourceByte for each request, over the file when one was given and
 * otherwise over the byte array, so every source keeps its own read state.
 */
package cn.ms.util.exo;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;

public class DataSourceFactoryByte implements DataSource.Factory {
    byte[] byteArray;
    File file;
    public DataSourceFactoryByte(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public DataSourceFactoryByte(File file) {
        this.file = file;
    }

    @Override
    public DataSource createDataSource() {
        if(file != null){
            return new DataSourceByte(file);
        }else{
            return new DataSourceByte(byteArray);
        }
    }
}
