// Local stand-in for the Bmob SDK listener: receives the result of save (objectId) or signUp (user).
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Result of a save or sign-up.
 */
public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
