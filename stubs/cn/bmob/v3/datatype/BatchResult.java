// Local stand-in for the Bmob SDK batch result: the outcome of one item of a BmobBatch.
package cn.bmob.v3.datatype;

import cn.bmob.v3.exception.BmobException;

/**
 * One item's outcome; getError() is null when the item succeeded.
 */
public class BatchResult {
    /**
     * Unlike the SDK's batch result, this carries no objectId or createdAt.
     */
    private final BmobException error;

    public BatchResult(BmobException error) {
        this.error = error;
    }

    public BmobException getError() {
        return error;
    }
}
