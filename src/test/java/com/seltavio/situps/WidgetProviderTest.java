package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private Context context;
    private AppWidgetManager manager;
    private RemoteViews posted;

    /** A widget manager whose service keeps what the provider posts for its component. */
    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        // The service interface is hidden from the SDK, so it is looked up by name.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // args[1] is the RemoteViews of updateAppWidgetProvider; every other call returns null,
        // which throws if the method returns a primitive.
        Object recorder = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider")) {
                posted = (RemoteViews) args[1];
            }
            return null;
        });
        manager = AppWidgetManager.getInstance(context);
        // With the service swapped, every update the provider posts lands in posted.
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(manager, recorder);
    }

    @Test
    public void showsDailyAverageWeeklyTotalAndTrend() {
        update();
        assertWidget("0", "0", R.drawable.arrow_down);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        insert(day, 1000);
        // 1000 over 11 days, nothing this week: below the average.
        update();
        // 1000 / 11 = 90.9, shown as 90.
        assertWidget("90", "0", R.drawable.arrow_down);

        insert(Calendar.getInstance(), 2000);
        update();
        // 3000 / 11 = 272.7, shown as 272; this week's 2000 is above it, so the arrow points up.
        assertWidget("272", "2000", R.drawable.arrow_up);
    }

    private void insert(Calendar day, int num) {
        // Calendar months count from 0, so 1 is added.
        SitUpsDatabase.getInstance().insertRecord(context, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH), 0, 0, num, WorkoutType.PRACTICE.getValue());
    }

    private void update() {
        new WidgetProvider().onUpdate(context, manager, new int[] {1});
    }

    private void assertWidget(String daily, String weekly, int arrow) {
        View view = posted.apply(context, new FrameLayout(context));
        assertEquals(daily, ((TextView) view.findViewById(R.id.daily)).getText().toString());
        assertEquals(weekly, ((TextView) view.findViewById(R.id.weekly)).getText().toString());
        ImageView arrowView = view.findViewById(R.id.arrow);
        assertEquals(arrow, shadowOf(arrowView.getDrawable()).getCreatedFromResId());
    }
}
