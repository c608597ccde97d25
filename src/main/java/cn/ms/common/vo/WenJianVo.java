/*
 * Plain holder for one row of a file list. It has nine private fields with pass-through getters
 * and setters and no logic. The two header fields hold library objects from zip4j and junrar, so
 * an entry that refers to an archive member keeps that header with it.
 */
package cn.ms.common.vo;

import net.lingala.zip4j.model.FileHeader;

/**
 * A local file in a file list, or an entry inside a zip/rar archive (then fileHeader or
 * fileHeaderRar points at it and filePath is where it is unpacked to).
 */
public class WenJianVo {
    private String id;
    private String fileName;
    private String filePath;
    private int fileType; // 1文件夹，2txt文件，3音乐，5压缩包，6epub
    private long size;
    private long instrTime;
    private int daoRu; // 1为已导入
    private FileHeader fileHeader; // zip包中的文件
    /**
     * The full package name is needed because the imported zip4j FileHeader already uses the
     * simple name FileHeader.
     */
    private com.github.junrar.rarfile.FileHeader fileHeaderRar; // rar包中的文件

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getInstrTime() {
        return instrTime;
    }

    public void setInstrTime(long instrTime) {
        this.instrTime = instrTime;
    }

    public int getDaoRu() {
        return daoRu;
    }

    public void setDaoRu(int daoRu) {
        this.daoRu = daoRu;
    }

    public FileHeader getFileHeader() {
        return fileHeader;
    }

    public void setFileHeader(FileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public com.github.junrar.rarfile.FileHeader getFileHeaderRar() {
        return fileHeaderRar;
    }

    public void setFileHeaderRar(com.github.junrar.rarfile.FileHeader fileHeaderRar) {
        this.fileHeaderRar = fileHeaderRar;
    }
}
