// Local stand-in for the Bmob SDK listener: receives the number of rows a BmobQuery matches.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of BmobQuery.count.
 */
public abstract class CountListener {
    public abstract void done(Integer count, BmobException e);
}
