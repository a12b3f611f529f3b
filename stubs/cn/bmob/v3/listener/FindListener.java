// Local stand-in for the Bmob SDK listener: receives the rows found by BmobQuery.findObjects.
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of a find; the row class is read from this listener's type argument.
 */
public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
