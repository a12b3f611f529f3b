// Local stand-in for the Bmob SDK SMS service: makes a 6-digit code per phone and logs it instead of sending it.
package cn.bmob.v3;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * No message is sent: requestSMSCode logs "phone=&lt;phone&gt; code=&lt;code&gt;" under the tag
 * "BmobSMS". A code is good for one successful use, for the phone it was made for; a new request
 * replaces it.
 */
public class BmobSMS {
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int lastSmsId;

    /**
     * Makes a new code for the phone and answers the SMS id; the template is not used.
     */
    public static void requestSMSCode(final String phone, String template, final QueryListener<Integer> listener) {
        Bmob.call(() -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            // Codes live only in this in-memory map, so they are lost when the process ends and
            // never expire, unlike the service's time-limited codes.
            CODES.put(phone, code);
            Log.i("BmobSMS", "phone=" + phone + " code=" + code);
            return ++lastSmsId;
        }, listener::done);
    }

    public static void verifySmsCode(final String phone, final String code, final UpdateListener listener) {
        Bmob.call(() -> {
            useCode(phone, code);
            return null;
        }, (r, e) -> listener.done(e));
    }

    /** Consumes the phone's code, or throws when it is not the code last made for the phone. */
    static void useCode(String phone, String code) throws BmobException {
        if (code == null || !code.equals(CODES.get(phone))) {
            throw new BmobException(207, "验证码错误");
        }
        CODES.remove(phone);
    }

    /** The phone an outstanding code was made for, or null. */
    static String phoneOf(String code) {
        for (Map.Entry<String, String> e : CODES.entrySet()) {
            if (e.getValue().equals(code)) {
                return e.getKey();
            }
        }
        return null;
    }

    static void reset() {
        CODES.clear();
    }
}
