// Local stand-in for the Bmob SDK user class: _User rows, sign-up, SMS-code sign-in and the current user.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * A row of table "_User". The signed-in user's objectId is kept in the store's current_user
 * file, so it survives restarts; getCurrentUser reads that user's row afresh each time.
 */
public class BmobUser extends BmobObject {
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(Boolean verified) {
        this.mobilePhoneNumberVerified = verified;
    }

    /** The signed-in user, or null. */
    public static BmobUser getCurrentUser() {
        return getCurrentUser(BmobUser.class);
    }

    /** The signed-in user as an instance of c with all its columns, or null. */
    public static <T> T getCurrentUser(Class<T> c) {
        // Unlike the SDK, which hands back the user cached at sign-in, this reads the stored row
        // each time, so later updates show at once.
        synchronized (Bmob.class) {
            String id = Bmob.currentUserId();
            JsonObject row = id == null ? null : Bmob.find("_User", id);
            return row == null ? null : Bmob.GSON.fromJson(row, c);
        }
    }

    public static void logOut() {
        synchronized (Bmob.class) {
            Bmob.setCurrentUserId(null);
        }
    }

    /**
     * Signs in the user with this phone number, creating the _User row (username = phone) when
     * the number is new. The code must be the one BmobSMS.requestSMSCode made for the phone.
     */
    public static <T> void signOrLoginByMobilePhone(final String phone, final String smsCode,
                                                final LogInListener<T> listener) {
        Bmob.call(() -> {
            BmobSMS.useCode(phone, smsCode);
            JsonObject row = findBy("mobilePhoneNumber", phone);
            if (row == null) {
                BmobUser user = new BmobUser();
                user.setUsername(phone);
                user.setMobilePhoneNumber(phone);
                user.setMobilePhoneNumberVerified(true);
                user.insert();
                row = Bmob.find("_User", user.getObjectId());
            }
            Bmob.setCurrentUserId(row.get("objectId").getAsString());
            Class<?> c = Bmob.typeArg(listener);
            @SuppressWarnings("unchecked")
            T user = (T) Bmob.GSON.fromJson(row, c == null ? BmobUser.class : c);
            return user;
        }, listener::done);
    }

    /**
     * Sets a new password for the user whose phone the code was sent to.
     */
    public static void resetPasswordBySMSCode(final String smsCode, final String newPassword,
                                             final UpdateListener listener) {
        Bmob.call(() -> {
            String phone = BmobSMS.phoneOf(smsCode);
            JsonObject row = phone == null ? null : findBy("mobilePhoneNumber", phone);
            if (row == null) {
                throw new BmobException(207, "验证码错误");
            }
            BmobSMS.useCode(phone, smsCode);
            row.addProperty("password", newPassword);
            row.addProperty("updatedAt", Bmob.now());
            Bmob.write("_User");
            return null;
        }, (r, e) -> listener.done(e));
    }

    /**
     * Adds this user unless the username or phone number is taken; the new user becomes current.
     */
    @SuppressWarnings("unchecked")
    public <T> void signUp(final SaveListener<T> listener) {
        Bmob.call(() -> {
            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                throw new BmobException(304, "username or password is null");
            }
            if (findBy("username", username) != null) {
                throw new BmobException(202, "username '" + username + "' already taken");
            }
            if (mobilePhoneNumber != null && findBy("mobilePhoneNumber", mobilePhoneNumber) != null) {
                throw new BmobException(209, "mobilePhoneNumber '" + mobilePhoneNumber + "' already taken");
            }
            insert();
            Bmob.setCurrentUserId(getObjectId());
            return (T) this;
        }, listener::done);
    }

    private static JsonObject findBy(String key, String value) {
        for (JsonElement e : Bmob.table("_User")) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.isJsonPrimitive() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
