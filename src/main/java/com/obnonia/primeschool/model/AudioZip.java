/*
 * Describes a downloadable compressed audio package kept as a Bmob record, along with counters for
 * downloading and unpacking it. Edition, book, version and index are nullable Integers. Their
 * getters turn null into a number, so callers never get null from them. The int counters start at
 * non-zero defaults, so a new object reports 0 of 100 downloaded and 0 of 100 unpacked until real
 * sizes are set.
 */
package com.obnonia.primeschool.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class AudioZip extends BmobObject {

    //单词音频
    private BmobFile zipFile;  //压缩文件
    private long downId = 1;//下载该压缩包的唯一ID
    private int downSize = 0;//已经下载的文件大小
    private int fileSize = 100;//该压缩包文件总大小
    private Integer index;//压缩文件编号
    private int nowUnCount = 0;//目前已经解压的文件数量
    private int totalUnCount = 100;//该压缩包文件数量

    private Integer edition;
    private Integer bookId;
    private Integer versionNum;//适用版本

    public BmobFile getZipFile() {
        return zipFile;
    }

    public void setZipFile(BmobFile zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * An unset index reads as 1, not 0 as the other nullable getters here give. setIndex(null)
     * brings back that default.
     */
    public Integer getIndex() {
        if(index==null){
            return 1;
        }
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Null edition, book id and version all read as 0 here and below. A record missing them looks
     * the same as one stored with 0.
     */
    public Integer getEdition() {
        if (edition ==null){
            return 0;
        }else
        return edition;
    }

    public void setEdition(Integer edition) {
        this.edition = edition;
    }

    public Integer getBookId() {
        if(bookId ==null){
            return 0;
        }else
        return bookId;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public Integer getVersionNum() {
        if (versionNum == null){
            return 0;
        }else
        return versionNum;
    }

    public void setVersionNum(Integer versionNum) {
        this.versionNum = versionNum;
    }

    public long getDownId() {
        return downId;
    }

    public void setDownId(long downId) {
        this.downId = downId;
    }

    public int getDownSize() {
        return downSize;
    }

    public void setDownSize(int downSize) {
        this.downSize = downSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getNowUnCount() {
        return nowUnCount;
    }

    public void setNowUnCount(int nowUnCount) {
        this.nowUnCount = nowUnCount;
    }

    public int getTotalUnCount() {
        return totalUnCount;
    }

    public void setTotalUnCount(int totalUnCount) {
        this.totalUnCount = totalUnCount;
    }
}
