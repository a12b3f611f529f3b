/*
 * Checks the game start page: for each game type passed in the "type" extra, it shows that game's
 * progress from the gameInfo preferences, and its start button launches the matching game
 * activity. Clicks are read back through the intent Robolectric records as the next started
 * activity.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.ChuangguanSpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 游戏开始页：显示 gameInfo 里存的进度，开始对应的游戏。 */
@RunWith(RobolectricTestRunner.class)
public class DajiStartActivityTest {

    @Test
    public void eachGameShowsItsStoredProgressAndStartOpensIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Each game stores its progress under its own key; commit() writes it before any page
        // reads it.
        app.getSharedPreferences("gameInfo", Context.MODE_PRIVATE).edit()
                .putInt("同音字大消除", 2).putInt("火眼金睛", 7).putInt("写汉字", 3).commit();

        DajiStartActivity tongYin = open("同音");
        assertEquals("已通过2关", text(tongYin, R.id.timu));
        // The "同音" page reads the 同音字大消除 key and starts XiaoYinGameActivity.
        assertEquals(XiaoYinGameActivity.class.getName(), start(tongYin).getComponent().getClassName());
        // Starting a game also sets the 闯关 flag in ChuangguanSpUtil.
        assertTrue(ChuangguanSpUtil.getHasChuangguan(app));

        DajiStartActivity fireEye = open("火眼金睛");
        assertEquals("连续答对题数：7", text(fireEye, R.id.integral));
        assertEquals(FireEyeGameActivity.class.getName(), start(fireEye).getComponent().getClassName());

        DajiStartActivity write = open("写汉字");
        assertEquals("已通过3关", text(write, R.id.timu));
        Intent game = start(write);
        assertEquals(WriteGameActivity.class.getName(), game.getComponent().getClassName());
        // WriteGameActivity receives the same "type" extra that the start page was given.
        assertEquals("写汉字", game.getStringExtra("type"));

        write.findViewById(R.id.back).performClick();
        assertTrue(write.isFinishing());
    }

    /** 更多功能里的游戏项这样打开开始页 */
    private static DajiStartActivity open(String type) {
        return Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    private static Intent start(DajiStartActivity page) {
        page.findViewById(R.id.start).performClick();
        // Returns only the intent the click started; nothing is launched.
        return shadowOf(page).getNextStartedActivity();
    }

    private static String text(DajiStartActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
