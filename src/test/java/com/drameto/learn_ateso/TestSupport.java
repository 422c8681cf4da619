/*
 * Sets up and drives the app under Robolectric for the tests. startBackend must run first: it
 * clears the app's cached singletons, goes online, registers TestImageProvider and points
 * LocalRetrofitApi's URL property at a new StubBackend, which later app requests and api() calls
 * then use. The remaining helpers work through the main looper. waitFor polls a condition while
 * advancing it, and click, pickPicture, pullToRefresh and tapOnlyRow act as a user would, then let
 * the queued work run. Seeding goes through the same APIService the app uses.
 */
package com.drameto.learn_ateso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import com.drameto.learn_ateso.data.network.api.APIService;
import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.models.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * What the tests share: the backend stand-in on loopback with the app pointed at it, a fresh
 * process state for the app's singletons, waiting on the main looper, and seeding through the API.
 */
public final class TestSupport {

    /**
     * Classes whose cached instance must not carry over from one test to the next; they are looked
     * up by name through reflection.
     */
    private static final String[] SINGLETONS = {
            "com.drameto.learn_ateso.data.network.LoginRegisterUser",
            "com.drameto.learn_ateso.data.network.ExploreTesoNetworkActions",
            "com.drameto.learn_ateso.data.AtesoRepository",
            "com.drameto.learn_ateso.data.database.AtesoDatabase"};

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TestSupport() {
    }

    /** Starts the backend, points the app at it and gives a new process state; call in @Before. */
    public static StubBackend startBackend() throws Exception {
        // Robolectric keeps static fields between tests: drop the singletons that hold a context.
        for (String name : SINGLETONS) {
            // Class.forName loads and initialises each class, so a name that does not resolve
            // fails here with ClassNotFoundException.
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-final fields typed as the class itself are cleared; for
                // example, an AtesoRepository-typed field in AtesoRepository is nulled, while a
                // static String in it is kept.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Every test starts online, so screens that check connectivity on start fetch at once.
        setOnline(true);

        // Registered before any activity starts, so the content Uris that pickPicture returns
        // resolve.
        org.robolectric.Robolectric.setupContentProvider(TestImageProvider.class, TestImageProvider.AUTHORITY);

        StubBackend backend = StubBackend.start(0);
        // The property is set only after start, from the running backend, so the app is always
        // given the URL of a backend that is already started.
        System.setProperty(LocalRetrofitApi.API_URL_PROPERTY, backend.baseUrl());
        return backend;
    }

    /** Puts the device online on Wi-Fi, or offline with no network transport. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A new capabilities object has no transports; only the online case adds Wi-Fi.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // Attached to the current active network, the one a connectivity check asks about.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses real time, because the looper clock is virtual and only moves when
        // idleFor runs.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idleFor moves the looper clock 20 ms and runs everything due by then, so delayed
            // posts fire without real waiting; the real sleep below gives background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that first holds in the last round still
            // passes.
            assertFalse("timed out waiting for " + what, System.currentTimeMillis() > end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's own API client, for seeding the backend and reading it back. */
    public static APIService api() {
        return new LocalRetrofitApi().getRetrofitService();
    }

    /** Registers a user through the API and logs in; returns the login reply. */
    public static Result registerAndLogin(String name, String email, String password) throws Exception {
        api().createUser(name, "Female", email, password).execute();
        // The registration reply is not checked; the login body is returned as is, and Retrofit's
        // body() is null when the login answers with an error status.
        return api().userLogin(email, password).execute().body();
    }

    /** A small picture file as the Add dialogs send one. */
    public static MultipartBody.Part picture(String fileName) throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        // The part is named file and carries fileName as its filename, with the temp file as its
        // content.
        return MultipartBody.Part.createFormData("file", fileName,
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    /** The plain-text part that carries the picture's name. */
    public static RequestBody name(String fileName) {
        return RequestBody.create(MediaType.parse("text/plain"), fileName);
    }

    /** Logs in through LoginActivity as a user would; returns once MainActivity is started. */
    public static void loginThroughUi(String email, String password) {
        Activity login = org.robolectric.Robolectric.buildActivity(
                com.drameto.learn_ateso.ui.activities.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor("MainActivity after login", () -> {
            // peekNextStartedActivity looks without consuming, so the same intent can be checked
            // again each round until MainActivity appears.
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().endsWith("MainActivity");
        });
    }

    /** Clicks a view and runs the looper. */
    public static void click(View view) {
        view.performClick();
        // idle runs only what is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text a TextView inside the view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps an add-picture button, permissions granted, and returns the gallery picture through the picker's result. */
    public static void pickPicture(Activity host, View button, String fileName) {
        // Granted before the click, so a permission check in the button's handler passes without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(button);
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TestImageProvider.uri(fileName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end of the list page by page until it holds all the items. */
    public static void scrollThrough(RecyclerView list, int items) {
        // Assumes pages of 10 items. It waits for 10, 20 and so on, and each time scrolls to the
        // last loaded row so paging asks for the next page. For example, 25 items waits for 10 and
        // 20 and then for exactly 25.
        for (int shown = 10; shown < items; shown += 10) {
            // The lambda needs an effectively final value, so shown is copied into target.
            int target = shown;
            waitFor("a page", () -> list.getAdapter().getItemCount() >= target);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        waitFor("all " + items + " items", () -> list.getAdapter().getItemCount() == items);
    }

    /**
     * Pulls a list down to refresh it: what SwipeRefreshLayout calls once its pull animation ends
     * (Robolectric draws no frames, so the animation itself never ends).
     */
    public static void pullToRefresh(Activity activity, int swipeId) throws Exception {
        // Reads SwipeRefreshLayout's private mListener field by reflection and calls the screen's
        // listener directly; the layout's own refreshing state is never set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(swipeId))).onRefresh();
    }

    /** Waits until the list holds one row, checks the row's text and taps the view clickId in it. */
    public static void tapOnlyRow(Activity activity, int listId, int textId, int clickId, String text) {
        waitFor("one row in the list", () -> {
            RecyclerView list = activity.findViewById(listId);
            // Exactly one item in the adapter, not merely at least one.
            return list != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = activity.findViewById(listId);
        // Under Robolectric a ViewPager2 page that was off screen when its rows arrived now and
        // then keeps them as pending updates with no layout requested: ask for the layout pass.
        list.requestLayout();
        // findViewHolderForAdapterPosition stays null until a layout pass has bound position 0.
        waitFor("the row laid out", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Fails the test when the only row shows text other than the expected one.
        assertEquals(text, text(row, textId));
        click(row.findViewById(clickId));
    }
}
