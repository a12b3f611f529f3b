/*
 * Static helpers shared by the Robolectric tests. smsCode scans Robolectric's captured log under
 * the BmobSMS tag for a six-digit code sent to a phone. login and loginOnScreen both request a
 * code, read it back with smsCode and sign in with it, one by calling Bmob directly and one by
 * filling in and tapping the login screen. restartProcess resets WordStudyStatusUtil's static
 * state by reflection, and next builds the activity another one last started.
 */
package com.obnonia.primeschool;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.view.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a user signed in by SMS code, the code the SMS stand-in logged, the next screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The last code that the SMS stand-in logged for the phone. */
    public static String smsCode(String phone) {
        // Every match overwrites the previous one, so the last logged code wins; null is returned
        // when no entry matches.
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
        // For a message such as "phone=123 code=654321" and phone "123", group 1 is "654321".
        Pattern pattern = Pattern.compile("phone=" + phone + " code=(\\d{6})");
        for (ShadowLog.LogItem item : logs) {
            Matcher matcher = pattern.matcher(item.msg);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }

    /** Signs the phone's user in (creating it when new) the way LoginActivity does, and returns it. */
    public static KaixinUser login(String phone) {
        // The callbacks are left empty; the outcome is read afterwards from the log and from
        // BmobUser's current user.
        BmobSMS.requestSMSCode(phone, "", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
            }
        });
        // Runs the posted request so the code is in the log before smsCode reads it.
        ShadowLooper.idleMainLooper();
        BmobUser.signOrLoginByMobilePhone(phone, smsCode(phone), new LogInListener<KaixinUser>() {
            @Override
            public void done(KaixinUser user, BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
        // The signed-in user is taken from BmobUser's current user, not from the callback.
        return BmobUser.getCurrentUser(KaixinUser.class);
    }

    /** Signs the phone in on the login screen, as a student types and taps it. */
    public static LoginActivity loginOnScreen(String phone) {
        // Sign out first so the screen starts with no user signed in.
        BmobUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtUser)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        // The agreement box is checked before this tap, matching the order a student follows.
        login.findViewById(R.id.getIdentifyCode).performClick();
        // Lets the code request finish so the code can be read back from the log.
        ShadowLooper.idleMainLooper();
        ((TextView) login.findViewById(R.id.edtIdentifyCode)).setText(smsCode(phone));
        login.findViewById(R.id.btnLog).performClick();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** What a new process of the app starts with: WordStudyStatusUtil's cache and counts empty. */
    public static void restartProcess() throws Exception {
        // The three count arrays are zeroed in place; a renamed or retyped field makes this throw
        // and fails the test.
        for (String name : new String[]{"seeNum", "listenNum", "writeNum"}) {
            Field counts = WordStudyStatusUtil.class.getDeclaredField(name);
            counts.setAccessible(true);
            Arrays.fill((int[]) counts.get(null), 0);
        }
        Field list = WordStudyStatusUtil.class.getDeclaredField("wordStudyStatusList");
        list.setAccessible(true);
        // The cached list gets a new empty list and hasQueryed goes back to false.
        list.set(null, new ArrayList<>());
        Field queried = WordStudyStatusUtil.class.getDeclaredField("hasQueryed");
        queried.setAccessible(true);
        queried.setBoolean(null, false);
        // Both fields are nulled, since a new process would start without them.
        for (String name : new String[]{"cacheOwner", "appContext"}) {
            Field unset = WordStudyStatusUtil.class.getDeclaredField(name);
            unset.setAccessible(true);
            unset.set(null, null);
        }
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the last started intent off the queue; if nothing was started it is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Unchecked: the caller's T must match the started class, or the assignment at the call
        // site fails.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
