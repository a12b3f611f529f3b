// Local stand-in for the Bmob SDK listener: reports the end of an update, delete or SMS check.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of an update, delete, SMS verification or password reset; e is null on success.
 */
public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
