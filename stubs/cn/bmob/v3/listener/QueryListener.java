// Local stand-in for the Bmob SDK listener: receives one value (object, statistics or SMS id).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of a single-value query.
 */
public abstract class QueryListener<T> {
    public abstract void done(T result, BmobException e);
}
