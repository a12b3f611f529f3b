// Local stand-in for the Bmob SDK listener: receives the user signed in by phone and SMS code.
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of a sign-in; the user class is read from this listener's type argument.
 */
public abstract class LogInListener<T> {
    public abstract void done(T user, BmobException e);
}
