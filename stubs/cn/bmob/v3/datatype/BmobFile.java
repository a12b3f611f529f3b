// Local stand-in for the Bmob SDK file type: "uploading" copies the file into the local store's folder.
package cn.bmob.v3.datatype;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

/**
 * A file kept in &lt;filesDir&gt;/bmob/files/; getFileUrl() is its file:// URL once uploaded.
 */
public class BmobFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    /**
     * Copies the file under a unique name and answers on the main thread.
     */
    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        // The copy runs on the calling thread before this returns, while the SDK uploads in the
        // background; only the callback is posted.
        try {
            File dir = new File(Bmob.storeDir(), "files");
            dir.mkdirs();
            File copy = new File(dir, System.currentTimeMillis() + "_" + file.getName());
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            url = "file://" + copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            error = new BmobException(9015, "upload failed: " + e.getMessage());
        }
        final BmobException e = error;
        Bmob.post(() -> listener.done(e));
    }

    public String getFileUrl() {
        return url;
    }
}
