package com.drameto.learn_ateso.ui;

import static com.drameto.learn_ateso.TestSupport.api;
import static com.drameto.learn_ateso.TestSupport.click;
import static com.drameto.learn_ateso.TestSupport.pickPicture;
import static com.drameto.learn_ateso.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.TestSupport;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.models.Result;
import com.drameto.learn_ateso.ui.activities.MyHeritageActivity;
import com.drameto.learn_ateso.ui.fragments.AddHeritageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StubBackend;

/** Job 6: the add / edit heritage dialog of My Heritage, checked on the backend. */
@RunWith(RobolectricTestRunner.class)
public class AddHeritageTest {

    private StubBackend backend;
    private MyHeritageActivity activity;
    private String token;
    private int userId;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        Result me = TestSupport.registerAndLogin("Okello", "okello@example.com", "secret1");
        token = "Bearer " + me.getAccess_token();
        userId = me.getUser().getUser_id();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Logs in through the UI and opens My Heritage from MainActivity's menu. */
    private void openMyHeritage() {
        TestSupport.loginThroughUi("okello@example.com", "secret1");
        activity = MyHeritageTest.openMyHeritage();
    }

    /** The dialog's view with the given id. */
    private static <T extends android.view.View> T dialogView(int id) {
        return AddHeritageFragment.addHeritageFragment.getDialog().findViewById(id);
    }

    /** Opens the add dialog with the add button and types the caption. */
    private void addWithCaption(String caption) {
        click(activity.findViewById(R.id.add_heritage_fab));
        ((EditText) dialogView(R.id.edit_text_heritage_caption)).setText(caption);
    }

    /** Taps a dialog button, waits for the backend's answer as a Toast and for the form to close. */
    private static void sendAndWait(int buttonId, String toast) {
        AddHeritageFragment dialog = AddHeritageFragment.addHeritageFragment;
        ShadowToast.reset();
        click(dialogView(buttonId));
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the form to close", () -> !dialog.isAdded());
    }

    /** Opens the newest draft from the Drafts tab and waits until the dialog shows its caption. */
    private void openDraft(String caption) {
        waitFor("the draft's row", () -> {
            RecyclerView list = activity.findViewById(R.id.draft_heritage_list_recycler_view);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = activity.findViewById(R.id.draft_heritage_list_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the draft's caption", () -> AddHeritageFragment.addHeritageFragment.getDialog() != null
                && caption.equals(((EditText) dialogView(R.id.edit_text_heritage_caption)).getText().toString()));
    }

    /** Taps a dialog button that must be refused: its Toast shows and no progress dialog (no request) follows. */
    private static void refused(int buttonId, String toast) {
        ShadowToast.reset();
        click(dialogView(buttonId));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertSame(AddHeritageFragment.addHeritageFragment.getDialog(), ShadowDialog.getLatestDialog());
    }

    /** The user's drafts as the backend stores them, newest first. */
    private List<Heritage> drafts() throws Exception {
        return api().getUserDraftHeritage(token, 0, 10, userId).execute().body().getDraftHeritageList();
    }

    /** The user's posted heritage as the backend stores it, newest first. */
    private List<Heritage> posted() throws Exception {
        return api().getUserPostedHeritage(token, 0, 10, userId).execute().body().getPostedHeritageList();
    }

    /** Job 6: post new with a picture, drafts with and without one, update a draft, post it without a new picture. */
    @Test
    public void postSaveUpdateAndPostAnEdit() throws Exception {
        openMyHeritage();

        addWithCaption("Ateso wedding dance");
        pickPicture(activity, dialogView(R.id.add_image_button), "dance.jpg");
        sendAndWait(R.id.post_heritage_button, "Heritage posted successfully");
        Heritage dance = posted().get(0);
        assertEquals("Ateso wedding dance", dance.getCaption());
        // The picked picture is copied and sent under the app's own name: LAIMG_<date>_U<user>_….jpg
        assertTrue(dance.getImage(), dance.getImage().matches("LAIMG_\\d{8}_U" + userId + "_.*\\.jpg"));
        assertEquals("posted", dance.getHeritage_status());

        addWithCaption("Granary");
        sendAndWait(R.id.save_draft_button, "Draft saved successfully");
        addWithCaption("Millet harvest");
        pickPicture(activity, dialogView(R.id.add_image_button), "millet.jpg");
        sendAndWait(R.id.save_draft_button, "Draft saved successfully");
        List<Heritage> drafts = drafts();
        assertEquals(2, drafts.size());
        Heritage millet = drafts.get(0);
        assertEquals("Millet harvest", millet.getCaption());
        assertTrue(millet.getImage().startsWith("LAIMG_"));
        assertEquals("Granary", drafts.get(1).getCaption());
        assertNull(drafts.get(1).getImage());

        // The Drafts tab lists the newest first; the tap fills the edit dialog from the backend.
        activity = MyHeritageTest.openMyHeritage();
        openDraft("Millet harvest");
        ((EditText) dialogView(R.id.edit_text_heritage_caption)).setText("Millet harvest in Kumi");
        sendAndWait(R.id.save_draft_button, "Draft updated successfully");
        assertEquals("Millet harvest in Kumi", drafts().get(0).getCaption());
        assertEquals(millet.getImage(), drafts().get(0).getImage());

        openDraft("Millet harvest in Kumi");
        ((EditText) dialogView(R.id.edit_text_heritage_caption)).setText("Millet harvest, Kumi");
        sendAndWait(R.id.post_heritage_button, "Heritage posted successfully");
        assertEquals(1, drafts().size());
        Heritage posted = api().getHeritageDetails(userId, millet.getHeritage_id()).execute().body().getHeritage();
        assertEquals("Millet harvest, Kumi", posted.getCaption());
        assertEquals(millet.getImage(), posted.getImage());
        assertEquals("posted", posted.getHeritage_status());
    }

    /** Job 6, the dialog's own checks: empty caption, no picture on a new post or an edit, empty draft. */
    @Test
    public void checksShowTheirMessagesAndSendNothing() throws Exception {
        api().saveDraftHeritage(token, userId, "Granary").execute();
        openMyHeritage();

        addWithCaption("   ");
        EditText caption = dialogView(R.id.edit_text_heritage_caption);
        refused(R.id.post_heritage_button, "Please fill in the required details");
        assertEquals("Heritage caption is required", caption.getError().toString());
        refused(R.id.save_draft_button, "Please add some content first");
        assertEquals("Caption is required", caption.getError().toString());
        caption.setText("Clay pot");
        refused(R.id.post_heritage_button, "Please add an image");
        AddHeritageFragment.addHeritageFragment.dismiss();

        // A draft saved without a picture cannot be posted without one either.
        openDraft("Granary");
        refused(R.id.post_heritage_button, "Please add an image");

        List<Heritage> drafts = drafts();
        assertEquals(1, drafts.size());
        assertEquals("Granary", drafts.get(0).getCaption());
        assertTrue(posted().isEmpty());
    }
}
