// Local stand-in for the Bmob SDK listener: reports the end (and progress) of a BmobFile upload.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of BmobFile.uploadblock.
 */
public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    /** Upload progress in percent; the local copy finishes at once and never calls it. */
    public void onProgress(Integer value) {
    }
}
