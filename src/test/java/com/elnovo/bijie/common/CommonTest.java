/*
 * Robolectric tests for shared helpers: closing the top screen through the app's activity manager,
 * form encoding of request parameters, the single shared loading dialog, pull-to-refresh on
 * XListView, and the date picker service. Each test builds the screens it needs with
 * Robolectric.buildActivity(...).setup() and drives one helper directly. Work the helper posts to
 * the main thread is flushed with ShadowLooper.idleMainLooper() before the assertions read the
 * result.
 */
package com.elnovo.bijie.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.volley.volley.RequestParams;
import com.elnovo.bijie.home.ui.HomeActivity;
import com.elnovo.bijie.user.service.DatePickDialogService;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.elnovo.bijie.user.ui.SettingActivity;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void headerBackFinishesTheTopScreenThatIsStillOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingActivity is finished directly first. The assertions then require finishActivity()
        // to skip it and close LoginActivity, the newest screen still open, while HomeActivity,
        // opened earlier, stays open.
        setting.finish();
        ActivityManager.getAppManager().finishActivity();
        assertTrue(login.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void formFieldsAreUtf8AndNullIsEmpty() throws Exception {
        RequestParams params = new RequestParams();
        // The space must come out as '+', and each of the two Han characters as its three UTF-8
        // bytes percent-encoded. The null value must become an empty value, giving "deviceId=".
        // Pairs must keep the order they were put in.
        params.put("name", "张 三");
        params.put("deviceId", null);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8",
                params.getEntity().getContentType().getValue());
        assertEquals("name=%E5%BC%A0+%E4%B8%89&deviceId=", EntityUtils.toString(params.getEntity()));
    }

    @Test
    public void theSharedLoadingDialogShowsOnceAndDismissesSafely() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoadingFragment loading = LoadingFragment.getInitialize();
        // Dismissing before the dialog was ever shown must not throw.
        loading.dismiss();
        loading.show(home.getSupportFragmentManager(), "a");
        // Showing the same instance twice under different tags must still leave one added
        // fragment.
        loading.show(home.getSupportFragmentManager(), "b");
        // The show is committed through the fragment manager on the main looper, so isAdded() only
        // reflects it after idling.
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isAdded());
        loading.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isAdded());
        // A second dismiss after removal must also be harmless.
        loading.dismiss();
    }

    @Test
    public void pullingTheListDownRefreshesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Built with null attributes, the list must still add its refresh header, which is the
        // single header counted below.
        XListView list = new XListView(home, null);
        // A one-element array lets the anonymous listener count calls, since it can only capture
        // final locals.
        final int[] refreshed = new int[1];
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshed[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        assertEquals(1, list.getHeaderViewsCount());
        long t = SystemClock.uptimeMillis();
        // Both pulls use the same timestamps. Only the vertical distance differs: 30 pixels (10 to
        // 40) must not refresh, while 190 pixels (10 to 200) must. The refresh threshold therefore
        // lies between the two.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 40, 0));
        assertEquals(0, refreshed[0]);
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void theChosenDateIsWrittenAsTheCallersParseIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView target = new TextView(home);
        // The initial text is parsed into the picker's date.
        DatePickerDialog dialog = new DatePickDialogService(home, "起始日期选择", "2026年03月05日 10:00", target)
                .dateTimePickDialog();
        assertEquals(2026, dialog.getDatePicker().getYear());
        // DatePicker months are zero-based, so March is 2.
        assertEquals(2, dialog.getDatePicker().getMonth());
        // Confirming writes the chosen date to the TextView as yyyy-MM-dd, for example 2026-03-05,
        // the form the callers parse.
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2026-03-05", target.getText().toString());
    }
}
