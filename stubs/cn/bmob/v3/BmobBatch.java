// Local stand-in for the Bmob SDK batch: deletes a list of rows in order, one result per row.
package cn.bmob.v3;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListListener;

/**
 * Collects deletions; doBatch runs them.
 */
public class BmobBatch {
    private final List<BmobObject> deletes = new ArrayList<>();

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        deletes.addAll(objects);
        return this;
    }

    /**
     * Deletes each row in order; a row that fails gets its error in its own BatchResult.
     */
    public void doBatch(final QueryListListener<BatchResult> listener) {
        Bmob.call(() -> {
            List<BatchResult> results = new ArrayList<>();
            for (BmobObject o : deletes) {
                BmobException error = null;
                try {
                    // Each delete runs at once on the local store, where the real SDK sends the
                    // whole batch as one network request.
                    o.deleteRow();
                } catch (BmobException e) {
                    error = e;
                }
                results.add(new BatchResult(error));
            }
            deletes.clear();
            return results;
        }, listener::done);
    }
}
