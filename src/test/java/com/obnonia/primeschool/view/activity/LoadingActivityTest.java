package com.obnonia.primeschool.view.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void splashCopiesTheDatabaseAndOpensHomeWithTwelveVolumes() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(new File(loading.getFilesDir(), "database/v2characters_v104.db").length() > 0);
        // the timer has not run out yet
        assertNull(shadowOf(loading).getNextStartedActivity());

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView covers = main.findViewById(R.id.main_volumeview);
        assertEquals(12, covers.getAdapter().getItemCount());
    }
}
