// Local stand-in for the Bmob SDK listener: receives a list of results (BmobBatch.doBatch).
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of a batch, one entry per item in order.
 */
public abstract class QueryListListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
