/*
 * Tests the add and edit event dialog shown from My Events. Each test registers a user through the
 * API, then logs in through the UI and opens My Events. Dates and times are set by tapping the
 * form's fields and driving the DatePickerDialog or TimePickerDialog each tap shows. Outcomes are
 * read from toasts, from whether the dialog is still added, and from the user's drafts and posted
 * events fetched back through the API with the saved token. Drafts are also seeded straight
 * through the API so the edit path can be opened from the Drafts tab.
 */
package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.click;
import static com.drameto.learn_ateso.TestSupport.name;
import static com.drameto.learn_ateso.TestSupport.pickPicture;
import static com.drameto.learn_ateso.TestSupport.picture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.activities.MyEventsActivity;
import com.drameto.learn_ateso.ui.fragments.AddEventFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import backend.StubBackend;

/** Job 10: the add / edit event dialog (AddEventFragment) with its date and time pickers. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {

    /**
     * Started fresh for each test, so stored events never carry over between tests.
     */
    private StubBackend backend;
    private String token;
    private int userId;
    private MyEventsActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        Result me = TestSupport.registerAndLogin("Akello", "akello@example.com", "secret1");
        // Kept with its "Bearer " prefix for the direct API calls that seed and read back events.
        token = "Bearer " + me.getAccess_token();
        // The owner id passed to the API calls, and checked inside the posted image's name.
        userId = me.getUser().getUser_id();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in through the UI and opens My Events from MainActivity's menu. */
    private void openMyEvents() {
        // The UI login must come before My Events is opened.
        TestSupport.loginThroughUi("akello@example.com", "secret1");
        // Reuses MyEventsTest's helper to reach My Events from MainActivity's menu.
        activity = MyEventsTest.openMyEvents(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Taps the add button and gives the new dialog. */
    private AddEventFragment openAddDialog() {
        click(activity.findViewById(R.id.add_event_fab));
        // The dialog is looked up by the tag it was shown with; any other tag would give null
        // here.
        return (AddEventFragment) activity.getSupportFragmentManager().findFragmentByTag("AddEventFragment");
    }

    /** A view of the dialog's form. */
    private static <T extends View> T field(AddEventFragment dialog, int id) {
        // requireView throws IllegalStateException if the dialog has no view yet or any more.
        return dialog.requireView().findViewById(id);
    }

    /** Types the title and description. */
    private static void type(AddEventFragment dialog, String title, String description) {
        ((EditText) field(dialog, R.id.new_event_title_et)).setText(title);
        ((EditText) field(dialog, R.id.edit_text_event)).setText(description);
    }

    /** Sets the date and time through the pickers the two fields open. */
    private static void pickDateAndTime(AddEventFragment dialog, int year, int month, int day, int hour, int minute) {
        click(field(dialog, R.id.event_date_edit_text));
        // The date field's tap shows the picker as the latest dialog, so it is taken from
        // ShadowDialog right away.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so Calendar.MAY (4) with day 20 means 20 May.
        datePicker.updateDate(year, month, day);
        // The positive button hands the chosen date to the field; only updating the picker would
        // leave the field empty.
        click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(field(dialog, R.id.event_time_edit_text));
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is 0 to 23, so 14 with 30 is half past two in the afternoon.
        timePicker.updateTime(hour, minute);
        click(timePicker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits for the toast that answers a request. */
    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user's drafts or posted events as the backend holds them. */
    private List<Event> stored(boolean drafts) throws Exception {
        // Page 0 with size 10 covers every event these tests create.
        return drafts
                ? api().getUserDraftEvents(token, 0, 10, userId).execute().body().getDraftEventList()
                : api().getUserPostedEvents(token, 0, 10, userId).execute().body().getPostedEventList();
    }

    /**
     * Job 10, post new: title, description, the date and 24-hour time set in the pickers and a
     * picture from the picker's result are posted; the backend stores one "yyyy-MM-dd HH:mm:ss".
     */
    @Test
    public void postsNewEventWithPickersAndPicture() throws Exception {
        openMyEvents();
        AddEventFragment dialog = openAddDialog();
        // Next year is used so the date is in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        type(dialog, "Harvest dance", "Drums at the square");
        pickDateAndTime(dialog, year, Calendar.MAY, 20, 14, 30);
        // The field shows the month name, the day, a comma and the year.
        assertEquals("May 20, " + year, ((EditText) field(dialog, R.id.event_date_edit_text)).getText().toString());
        // 14 stays 14 in the time field, so the display is 24-hour.
        assertEquals("14:30", ((EditText) field(dialog, R.id.event_time_edit_text)).getText().toString());
        pickPicture(activity, field(dialog, R.id.add_image_button), "dance.jpg");

        click(field(dialog, R.id.post_event_button));
        waitForToast("Event posted successfully");
        // A successful post dismisses the dialog.
        assertFalse(dialog.isAdded());
        Event event = stored(false).get(0);
        assertEquals("Harvest dance", event.getName());
        assertEquals("Drums at the square", event.getDescription());
        // Calendar.MAY plus one gives month 05, and seconds are filled in as 00.
        assertEquals(year + "-05-20 14:30:00", event.getEvent_date());
        // The image name is passed as the message, so a failure shows what was stored.
        assertTrue(event.getImage(), event.getImage().startsWith("LAIMG_") && event.getImage().contains("_U" + userId + "_"));
    }

    /**
     * Job 10, drafts: a draft opens from the Drafts tab with its stored date and 24-hour time
     * (14:30, not 02:30), is updated keeping them, and is posted without a new picture, keeping its
     * stored one; a new draft is saved without and with a picture (the two overloads).
     */
    @Test
    public void updatesAndPostsADraftThenSavesNewDrafts() throws Exception {
        // The draft is seeded straight through the API with a full "yyyy-MM-dd HH:mm:ss" date.
        api().saveDraftEvent(token, userId, "Wedding", "Songs", "2031-05-20 14:30:00", picture("w.jpg"), name("w.jpg")).execute();
        // Kept so its id and image can be compared after it is posted.
        Event wedding = stored(true).get(0);
        openMyEvents();

        // Tapping the draft's row opens the edit dialog.
        TestSupport.tapOnlyRow(activity, R.id.draft_events_list_recycler_view, R.id.event_caption_tv, R.id.event_post_container, "Wedding");
        // The dialog that opened is read from AddEventFragment's static field, not by tag.
        AddEventFragment edit = AddEventFragment.addEventFragment;
        // The draft's values reach the form asynchronously, so the title is polled before the
        // other fields are read.
        waitFor("the draft's values", () -> "Wedding".equals(((EditText) field(edit, R.id.new_event_title_et)).getText().toString()));
        assertEquals("May 20, 2031", ((EditText) field(edit, R.id.event_date_edit_text)).getText().toString());
        assertEquals("14:30", ((EditText) field(edit, R.id.event_time_edit_text)).getText().toString());
        type(edit, "Wedding", "Songs and dances");
        click(field(edit, R.id.save_draft_button));
        waitForToast("Draft updated successfully");
        Event updated = stored(true).get(0);
        assertEquals("Songs and dances", updated.getDescription());
        // The update resent the stored date and time unchanged.
        assertEquals("2031-05-20 14:30:00", updated.getEvent_date());

        TestSupport.tapOnlyRow(activity, R.id.draft_events_list_recycler_view, R.id.event_caption_tv, R.id.event_post_container, "Wedding");
        AddEventFragment post = AddEventFragment.addEventFragment;
        // The draft is reopened, and its updated description must show before posting.
        waitFor("the draft's values", () -> "Songs and dances".equals(((EditText) field(post, R.id.edit_text_event)).getText().toString()));
        click(field(post, R.id.post_event_button));
        waitForToast("Event posted successfully");
        Event posted = stored(false).get(0);
        // The same event id shows the draft became the posted event instead of a new one being
        // created.
        assertEquals(wedding.getEvent_id(), posted.getEvent_id());
        assertEquals("2031-05-20 14:30:00", posted.getEvent_date());
        // Posting without a new picture kept the draft's stored image.
        assertEquals(wedding.getImage(), posted.getImage());

        AddEventFragment plain = openAddDialog();
        type(plain, "Plain draft", "");
        click(field(plain, R.id.save_draft_button));
        // A saved draft dismisses the dialog, so waiting for that means the request finished.
        waitFor("the plain draft saved", () -> !plain.isAdded());
        AddEventFragment pictured = openAddDialog();
        type(pictured, "Pictured draft", "");
        pickPicture(activity, field(pictured, R.id.add_image_button), "pic.jpg");
        click(field(pictured, R.id.save_draft_button));
        waitFor("the pictured draft saved", () -> !pictured.isAdded());
        // The posted event has left the drafts, so only the two new drafts remain.
        List<Event> drafts = stored(true);
        // The later saved draft comes first in the list.
        assertEquals("Pictured draft", drafts.get(0).getName());
        assertNotNull(drafts.get(0).getImage());
        assertEquals("Plain draft", drafts.get(1).getName());
        // The draft saved without a picture has no image at all.
        assertNull(drafts.get(1).getImage());
    }

    /**
     * Job 10, the dialog's checks: an empty form, a new post without a picture and an empty draft
     * each show their message and send nothing.
     */
    @Test
    public void checksShowMessagesAndSendNothing() throws Exception {
        openMyEvents();
        AddEventFragment dialog = openAddDialog();

        // Tapping post with an empty form gives a toast and an error on each required field.
        click(field(dialog, R.id.post_event_button));
        assertEquals("Please fill in the required details", ShadowToast.getTextOfLatestToast());
        assertEquals("Event Title is required", ((EditText) field(dialog, R.id.new_event_title_et)).getError().toString());
        assertEquals("Event Date is required", ((EditText) field(dialog, R.id.event_date_edit_text)).getError().toString());

        // Saving a draft needs at least some content, so the same empty form is refused with its
        // own message.
        click(field(dialog, R.id.save_draft_button));
        assertEquals("Please add some content first", ShadowToast.getTextOfLatestToast());

        type(dialog, "Harvest dance", "Drums");
        pickDateAndTime(dialog, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MAY, 20, 14, 30);
        click(field(dialog, R.id.post_event_button));
        // A new post is refused without a picture even with every other field filled.
        assertEquals("Please add an image", ShadowToast.getTextOfLatestToast());

        // Each refusal left the dialog open.
        assertTrue(dialog.isAdded());
        // No progress dialog was ever shown, so none of the three taps started a request.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog);
        }
        // Both lists are empty, confirming that nothing reached the backend.
        assertTrue(stored(true).isEmpty());
        assertTrue(stored(false).isEmpty());
    }
}
