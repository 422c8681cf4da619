/*
 * Drives the account screens under Robolectric against a stub backend that is started before each
 * test and stopped after it. Each screen is built from the intent the previous screen started. The
 * test taps MainActivity's account item, then buttons and links, with open and build. It reads the
 * results three ways: it queries the backend through the api() client, it reads the toasts, and it
 * reads the session and the local user table. Requests finish asynchronously, so outcomes are
 * polled with waitFor. The last test points the app at a failing base URL through a system
 * property to reach the error branches.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.click;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.pickPicture;
import static com.drameto.learn_ateso.TestSupport.text;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.data.database.AtesoDatabase;
import com.drameto.learn_ateso.data.network.api.LocalRetrofitApi;
import com.drameto.learn_ateso.helpers.SessionManager;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.models.User;
import com.drameto.learn_ateso.ui.activities.LoginActivity;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.activities.RegisterActivity;
import com.drameto.learn_ateso.ui.activities.UserProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.StubBackend;

/** Jobs 11 to 13: register, log in, and the profile (counts, save, change password, log out). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reset for every test, so users registered in one test do not exist in the next.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 11: Main -> Login -> Register; the backend stores gender and email in their places; Login opens. */
    @Test
    public void registerStoresTheUserAndOpensLogin() throws Exception {
        // With no session, the account item opens LoginActivity, and the register link there leads
        // on to RegisterActivity.
        Activity register = open(mainAccount(LoginActivity.class), R.id.login_register_link,
                RegisterActivity.class);
        fillRegister(register, "Akello Grace", "akello@example.com", "pw12345");
        click(register.findViewById(R.id.register_gender_female));
        click(register.findViewById(R.id.register_button));
        // startedIs only peeks, so the started intent stays queued; polling is needed because the
        // register request completes asynchronously.
        waitFor("LoginActivity", () -> startedIs(register, LoginActivity.class));

        // Logging in with the same email and password reads the stored record back, which also
        // proves the password was stored.
        User stored = api().userLogin("akello@example.com", "pw12345").execute().body().getUser();
        assertEquals("akello@example.com", stored.getEmail());
        assertEquals("Female", stored.getGender());
        assertEquals("Akello Grace", stored.getName());
    }

    /** Job 11 refusal: an email already registered shows a message and Login is not opened. */
    @Test
    public void registerRefusesAnEmailAlreadyRegistered() throws Exception {
        // The email is registered through the API first, so the form's submission hits an existing
        // address.
        TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        Activity register = open(mainAccount(LoginActivity.class), R.id.login_register_link,
                RegisterActivity.class);
        fillRegister(register, "Another", "okello@example.com", "other1");
        click(register.findViewById(R.id.register_gender_male));
        click(register.findViewById(R.id.register_button));
        String failed = register.getString(R.string.account_registration_failed);
        waitFor("refusal message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity returns null when nothing was started, so Login never opened.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** Job 12: login saves the session and the user row, sends the registration id, opens Main. */
    @Test
    public void loginSavesSessionRowAndRegistrationId() throws Exception {
        // The returned id is kept to match against both the session and the backend's record of
        // the registration id.
        int userId = TestSupport.registerAndLogin("Opio", "opio@example.com", "secret1").getUser().getUser_id();
        Activity login = mainAccount(LoginActivity.class);
        fillLogin(login, "opio@example.com", "secret1");
        click(login.findViewById(R.id.login_button));
        // Peeking keeps the intent in the queue, so its flags can be read on the next line.
        waitFor("MainActivity", () -> startedIs(login, MainActivity.class));
        // Back must not return to the logged-out MainActivity below.
        assertTrue((shadowOf(login).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The login screen finishes itself, so it is not left on the back stack either.
        assertTrue(login.isFinishing());

        // A new SessionManager on the same context reads back what the login screen saved.
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        assertEquals(userId, session.getUserId());
        assertEquals("opio@example.com", session.getUserEmail());
        assertNotNull(session.getUserToken());
        // The session's registration id must equal the one the backend recorded for this user id,
        // proving it was sent.
        assertEquals(session.getRegistrationId(), backend.registrationIdOf(userId));
        // The local user row is written asynchronously, so it is polled instead of read once.
        waitFor("user row", () -> "opio@example.com".equals(userRowEmail()));
    }

    /** Job 12 refusals: empty fields show their errors and send nothing; a wrong password shows the backend's message. */
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        TestSupport.registerAndLogin("Opio", "opio@example.com", "secret1");
        Activity login = mainAccount(LoginActivity.class);
        // The toast count is recorded first, so the check further down shows that the empty-field
        // tap added no toast.
        int toastsBefore = ShadowToast.shownToastCount();
        click(login.findViewById(R.id.login_button));
        assertEquals(login.getString(R.string.account_error_email_required),
                ((EditText) login.findViewById(R.id.login_email_et)).getError().toString());
        assertEquals(login.getString(R.string.account_error_password_required),
                ((EditText) login.findViewById(R.id.login_password_et)).getError().toString());
        // The progress view stays hidden, showing that validation stopped the request before it
        // started.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());

        fillLogin(login, "opio@example.com", "wrong");
        click(login.findViewById(R.id.login_button));
        waitFor("backend message", () -> "Incorrect email or password".equals(ShadowToast.getTextOfLatestToast()));
        // The count rose by exactly one, so the wrong password produced a single toast and the
        // earlier empty-field tap produced none.
        assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login leaves the session logged out.
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    /** Job 13: counts, save profile with a picture, change password, log out. */
    @Test
    public void profileShowsCountsSavesChangesPasswordAndLogsOut() throws Exception {
        // The data is seeded through the API with the bearer token: three articles, one heritage
        // item and two events, so the profile should show 3, 1 and 2.
        Result me = TestSupport.registerAndLogin("Emuria", "emuria@example.com", "secret1");
        String token = "Bearer " + me.getAccess_token();
        int id = me.getUser().getUser_id();
        for (int i = 0; i < 3; i++) {
            api().postArticle(token, id, "Article " + i, "Text", picture("a.jpg"), name("a.jpg")).execute();
        }
        api().postHeritage(token, id, "Dance", picture("h.jpg"), name("h.jpg")).execute();
        for (int i = 0; i < 2; i++) {
            api().postEvent(token, id, "Event " + i, "Fun", "2030-01-02 10:00:00", picture("e.jpg"), name("e.jpg"))
                    .execute();
        }
        // MainActivity is built before the UI login, and the account item still leads to the
        // profile, so the menu action checks the session when it is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginThroughUi("emuria@example.com", "secret1");
        Activity profile = open(main, R.id.action_account, UserProfileActivity.class);
        // The counts load asynchronously, so all three are polled together until they match.
        waitFor("counts", () -> "3".equals(text(profile, R.id.profile_articles_count))
                && "1".equals(text(profile, R.id.profile_heritage_count))
                && "2".equals(text(profile, R.id.profile_events_count)));

        // Save the profile with a picture from the gallery and a new email.
        pickPicture(profile, profile.findViewById(R.id.profile_pick_image_button), "me.jpg");
        setText(profile, R.id.profile_name_et, "Emuria Joy");
        setText(profile, R.id.profile_email_et, "joy@example.com");
        click(profile.findViewById(R.id.profile_gender_male));
        click(profile.findViewById(R.id.profile_save_button));
        waitFor("profile saved", () -> "Profile saved".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in with the new email and the old password proves the email changed and the
        // password did not.
        User stored = api().userLogin("joy@example.com", "secret1").execute().body().getUser();
        assertEquals("Emuria Joy", stored.getName());
        assertEquals("Male", stored.getGender());
        // The picture's stored name is passed as the assertion message, so a failure shows the
        // actual value.
        assertTrue(stored.getProfile_pic(), stored.getProfile_pic().startsWith("LAIMG_"));

        // Change the password (the backend checks the email the session now holds).
        setText(profile, R.id.profile_current_password_et, "secret1");
        // The profile's password change is checked against the email the session now holds, which
        // the save above changed.
        setText(profile, R.id.profile_new_password_et, "newpass2");
        setText(profile, R.id.profile_confirm_password_et, "newpass2");
        click(profile.findViewById(R.id.profile_change_password_button));
        waitFor("password changed", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // getError false means the backend accepted the new password.
        assertFalse(api().userLogin("joy@example.com", "newpass2").execute().body().getError());

        // Logout clears the session before the click returns, so it is checked without waiting;
        // only the row deletion is polled.
        click(profile.findViewById(R.id.profile_logout_button));
        assertFalse(new SessionManager(profile).isLoggedIn());
        assertTrue(startedIs(profile, MainActivity.class));
        // userRowEmail returns null once the user table is empty.
        waitFor("user row deleted", () -> userRowEmail() == null);
    }

    /** Job 13 refusals: saving without a picture and a mismatched confirmation show their messages and send nothing. */
    @Test
    public void profileRefusesMissingPictureAndMismatchedConfirmation() throws Exception {
        TestSupport.registerAndLogin("Emuria", "emuria@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginThroughUi("emuria@example.com", "secret1");
        Activity profile = open(main, R.id.action_account, UserProfileActivity.class);

        setText(profile, R.id.profile_name_et, "Renamed");
        click(profile.findViewById(R.id.profile_gender_female));
        click(profile.findViewById(R.id.profile_save_button));
        // Checked at once, without waiting, because the missing picture is caught before any
        // request is made.
        assertEquals(profile.getString(R.string.account_error_picture_required), ShadowToast.getTextOfLatestToast());

        setText(profile, R.id.profile_current_password_et, "secret1");
        setText(profile, R.id.profile_new_password_et, "newpass2");
        setText(profile, R.id.profile_confirm_password_et, "newpass3");
        click(profile.findViewById(R.id.profile_change_password_button));
        // The mismatch is also caught locally, so the toast is already there when the click
        // returns.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());

        // The stored name is unchanged, showing that the refused save sent nothing.
        User stored = api().userLogin("emuria@example.com", "secret1").execute().body().getUser();
        assertEquals("Emuria", stored.getName());
    }

    /** Jobs 11 and 13 on an error status with no body: register and change password each say they failed. */
    @Test
    public void registerAndChangePasswordReportAnErrorStatus() throws Exception {
        // The working URL is kept so it can be restored for the second half of the test.
        String working = backend.baseUrl();
        // A base URL the backend answers with 404.
        String failing = working + "gone/";
        // This screen opens against the working URL; only the request made on the click is meant
        // to reach the failing one.
        Activity register = open(mainAccount(LoginActivity.class), R.id.login_register_link,
                RegisterActivity.class);
        fillRegister(register, "Akello Grace", "akello@example.com", "pw12345");
        click(register.findViewById(R.id.register_gender_female));
        // The property is switched between filling the form and tapping, so the test relies on the
        // request reading it at send time.
        System.setProperty(LocalRetrofitApi.API_URL_PROPERTY, failing);
        click(register.findViewById(R.id.register_button));
        String failed = register.getString(R.string.account_registration_failed);
        waitFor("registration failed message", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The progress view is hidden again after the failure, and no screen was started.
        assertEquals(View.GONE, register.findViewById(R.id.register_progress).getVisibility());
        assertNull(shadowOf(register).getNextStartedActivity());

        // The working URL is restored so the second user can be registered and logged in normally.
        System.setProperty(LocalRetrofitApi.API_URL_PROPERTY, working);
        TestSupport.registerAndLogin("Emuria", "emuria@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginThroughUi("emuria@example.com", "secret1");
        Activity profile = open(main, R.id.action_account, UserProfileActivity.class);
        setText(profile, R.id.profile_current_password_et, "secret1");
        setText(profile, R.id.profile_new_password_et, "newpass2");
        setText(profile, R.id.profile_confirm_password_et, "newpass2");
        // The URL is switched again just before the tap, after the profile has opened with the
        // working one.
        System.setProperty(LocalRetrofitApi.API_URL_PROPERTY, failing);
        click(profile.findViewById(R.id.profile_change_password_button));
        // Password change reports its own fixed text, not the registration string resource.
        waitFor("password not changed message", () -> "Error occurred. Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts MainActivity and taps its account item; builds the screen that opens. */
    private static Activity mainAccount(Class<? extends Activity> expected) {
        // With no session, the expected screen is the login screen.
        return open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.action_account, expected);
    }

    /** Taps the menu item (on Main) or the view (elsewhere) and builds the activity it starts. */
    private static Activity open(Activity from, int id, Class<? extends Activity> expected) {
        // MainActivity exposes the account entry as an options menu item, which the shadow clicks
        // by id; other screens use ordinary views.
        if (from instanceof MainActivity) {
            shadowOf(from).clickMenuItem(id);
        } else {
            click(from.findViewById(id));
        }
        return build(from, expected);
    }

    /** Builds the activity the given one started last. */
    private static Activity build(Activity from, Class<? extends Activity> expected) {
        // get consumes the intent, so a later peek will not see it; if nothing was started, next
        // is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing class names makes a wrong screen fail with both names in the message.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the started intent, so its
        // extras reach the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** True when the next started activity of the screen is of the class. */
    private static boolean startedIs(Activity from, Class<?> type) {
        // Peeking leaves the intent queued, so startedIs can be polled repeatedly and then
        // followed by get or another peek.
        Intent next = shadowOf(from).peekNextStartedActivity();
        // An intent with no component (an implicit one) counts as not started.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** Fills the register form's text fields. */
    private static void fillRegister(Activity register, String name, String email, String password) {
        setText(register, R.id.register_name_et, name);
        setText(register, R.id.register_email_et, email);
        setText(register, R.id.register_password_et, password);
    }

    /** Fills the login form. */
    private static void fillLogin(Activity login, String email, String password) {
        setText(login, R.id.login_email_et, email);
        setText(login, R.id.login_password_et, password);
    }

    /** Types into a field. */
    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The email of the user table's one row (null when empty), read off the main thread. */
    private static String userRowEmail() {
        // A fresh executor per call keeps the database read off the main thread; it is shut down
        // in finally whether the read succeeds or not.
        ExecutorService disk = Executors.newSingleThreadExecutor();
        try {
            return disk.submit(() -> {
                try (Cursor c = AtesoDatabase.getInstance(RuntimeEnvironment.getApplication())
                        .usersDao().getUserDetails()) {
                    // moveToFirst is false on an empty table, giving null; only the first row is
                    // read.
                    return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("email")) : null;
                }
            }).get();
        } catch (Exception e) {
            // Checked exceptions are wrapped, so callers need not declare them and a failed read
            // fails the test.
            throw new AssertionError(e);
        } finally {
            disk.shutdown();
        }
    }
}
