/*
 * Shows a full-screen dialog form for creating or editing an event: a title, a description, a date
 * and time picked from dialogs, and one image copied from a picked content URI into an app-private
 * file. Posting and saving a draft store nothing here. They pass the form values to the hosting
 * activity through the three listener interfaces, show a blocking progress dialog, and wait for
 * the host to call postNewEventResponse. When the event id is above zero, onCreate starts
 * observing that event through the view model, and the progress bar stays visible until
 * displayDetails fills the form. Picking an image runs a permission check, the picker, a path
 * lookup used to spot a repeated pick, and then a copy into a temp file, which becomes imageFile
 * only once it is fully written.
 */
package com.drameto.learn_ateso.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.models.Event;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AddEventFragment extends DialogFragment implements View.OnClickListener {
  /**
   * newInstance stores each fragment it creates here, replacing the previous one; nothing else in
   * this class reads or clears it.
   */
  public static AddEventFragment addEventFragment;
  private final static String TAG = AddEventFragment.class.getSimpleName();
  private static final int SELECT_IMAGE_REQUEST_CODE = 25;
  private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 55;
  private static final String USER_ID = "userId";
  private static final String EVENT_ID = "eventId";
  /**
   * The three listeners are all taken from the same host context in onAttach. Posting with a new
   * image goes through mListener, posting an edited event that keeps its stored image goes through
   * postEventListener, and every draft save goes through mDraftListener.
   */
  private AddEventDialogListener mListener;
  private DraftEventDialogListener mDraftListener;
  private PostEventListener postEventListener;

  //Field
  private String eventTitle;
  private String eventContent;
  private String eventDate;
  private String eventTime;
  /**
   * mUserId goes into the name of the copied image file. mEventId decides between a new event (0
   * or less, sent to the listeners as 0) and an edit of an existing one (above 0, sent as is).
   */
  private int mUserId;
  private int mEventId;

  /**
   * This dialog is not cancelable, so it stays up until postNewEventResponse dismisses it after
   * the host reports back.
   */
  private ProgressDialog pDialog;
  private File mPhotoFile;
  /**
   * Holds the app-private copy of the picked image. It is set only by saveContentToFile after a
   * complete copy, so a failed pick leaves the previous image in place. While it is null, posting
   * a new event is refused.
   */
  private File imageFile;
  /**
   * A single-column projection used by getImageFilePath to read the MediaStore path of a picked
   * URI.
   */
  String[] projection = {MediaStore.MediaColumns.DATA};
  /**
   * Holds the path (or the URI string) of the image last picked. checkImage compares each new pick
   * against it to detect a re-pick of the same image.
   */
  private String imageFilePath = "non";
  private DatePickerDialog mDatePickerDialog;
  private TimePickerDialog mTimePicker;
  /**
   * Shared by both pickers: the date picker opens on its day and writes the chosen day back into
   * it, and the time picker takes its starting hour and minute from it.
   */
  private Calendar myCalendar = Calendar.getInstance();

  /**
   * A copy of the event fetched for editing. It stays null for a new event or until the view model
   * delivers a result. getEventDetails checks its image to allow posting an edit without choosing
   * a new picture.
   */
  private Event event;
  private ExploreTesoViewModel exploreTesoViewModel;

  //UI references
  private Button addImageButton, postEventButton;
  private MaterialButton saveDraftEventButton;
  private EditText eventDateEt, eventTimeEt;
  private TextInputEditText eventTitleEt, eventDescEt;
  private ImageView uploadImagePreview;
  private Toolbar toolbar;
  private ProgressBar progressBar;

  public AddEventFragment() {
    // Required empty public constructor
  }

  /**
   * Packs both ids into the arguments Bundle so that onCreate can read them back when the system
   * recreates the fragment.
   */
  public static AddEventFragment newInstance(int userId, int eventId) {
    AddEventFragment fragment = new AddEventFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(USER_ID, userId);
    bundle.putInt(EVENT_ID, eventId);
    fragment.setArguments(bundle);
    addEventFragment = fragment;
    return addEventFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style has to be set here in onCreate, before the dialog is built, for the full-screen
    // theme to take effect.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

    if (getArguments() != null) {
      mUserId = getArguments().getInt(USER_ID);
      mEventId = getArguments().getInt(EVENT_ID);
      // Only an existing event (id above 0) is fetched. getAllWidgets later shows the progress bar
      // for the same case, and displayDetails or a null result hides it.
      if (mEventId > 0) {
        fetchEventDetails(mUserId, mEventId);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    // getDialog() returns null when the fragment is shown embedded rather than as a dialog, so the
    // window is only resized and animated when a dialog exists.
    if (dialog != null) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      dialog.getWindow().setLayout(width, height);
      dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_add_event, container, false);
    // Widgets are looked up first because the picker callbacks set up next write into the date and
    // time fields.
    getAllWidgets(view);
    setUpCalendar();
    setUpClock();


    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    toolbar.setTitle("Add Event");
    toolbar.inflateMenu(R.menu.save_article_dialog);

    //Event handling
    toolbar.setOnMenuItemClickListener(item -> {
      int itemId = item.getItemId();
      if (itemId == R.id.action_info) {
        showUserInstructionsDialog();

      } else {
        getEventDetails();
      }
      return true;
    });
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Only AddEventDialogListener is checked, but the host is then cast to all three interfaces,
    // so it must implement each of them or the cast throws ClassCastException.
    if (context instanceof AddEventDialogListener) {
      mListener = (AddEventDialogListener) context;
      mDraftListener = (DraftEventDialogListener) context;
      postEventListener = (PostEventListener) context;
    } else {
      throw new RuntimeException(context.toString()
        + " must implement AddArticleDialogListener or DraftArticleDialogListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  private void getAllWidgets(View view) {
    toolbar = view.findViewById(R.id.add_event_toolbar);
    eventTitleEt = view.findViewById(R.id.new_event_title_et);
    eventDescEt = view.findViewById(R.id.edit_text_event);
    uploadImagePreview = view.findViewById(R.id.new_event_image);

    addImageButton = view.findViewById(R.id.add_image_button);
    addImageButton.setOnClickListener(this);

    postEventButton = view.findViewById(R.id.post_event_button);
    postEventButton.setOnClickListener(this);

    saveDraftEventButton = view.findViewById(R.id.save_draft_button);
    saveDraftEventButton.setOnClickListener(this);

    eventTimeEt = view.findViewById(R.id.event_time_edit_text);
    eventTimeEt.setOnClickListener(this);

    eventDateEt = view.findViewById(R.id.event_date_edit_text);
    eventDateEt.setOnClickListener(this);

    // Created once per view and reused by every submit; its message is changed before each show.
    pDialog = new ProgressDialog(requireActivity());
    pDialog.setCancelable(false);

    progressBar = view.findViewById(R.id.add_event_progress_bar);
    if (mEventId > 0) {
      showBar();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.add_image_button:
        if (checkAndRequestPermissions()) {
          selectEventImage();
        }
        break;
      case R.id.post_event_button:
        getEventDetails();
        break;
      case R.id.save_draft_button:
        getDraftEventDetails();
        break;
      case R.id.event_date_edit_text:
        mDatePickerDialog.show();
        break;
      case R.id.event_time_edit_text:
        mTimePicker.show();
        break;

    }
  }

  /**
   * Sets an error on each empty field, rather than stopping at the first one, so that all missing
   * fields are marked at once. Then it picks a path. With a new image, it sends everything with
   * the file to mListener. When editing an event that already has a stored image, it posts without
   * a file. Otherwise it asks for an image. The progress dialog stays up until the host calls
   * postNewEventResponse.
   */
  private void getEventDetails() {
    eventTitle = eventTitleEt.getText().toString().trim();
    if (TextUtils.isEmpty(eventTitle)) {
      eventTitleEt.setError("Event Title is required");
    }

    eventContent = eventDescEt.getText().toString().trim();
    if (TextUtils.isEmpty(eventContent)) {
      eventDescEt.setError("Event description is required");
    }

    eventDate = eventDateEt.getText().toString().trim();
    if (TextUtils.isEmpty(eventDate)) {
      eventDateEt.setError("Event Date is required");
    }

    eventTime = eventTimeEt.getText().toString().trim();
    if (TextUtils.isEmpty(eventTime)) {
      eventTimeEt.setError("Event Time is required");
    }

    // All four fields are required. For example, a filled title and description with no date
    // leaves eventDateEt marked and ends in the toast below.
    if (!eventTitle.isEmpty() && !eventContent.isEmpty() && !eventDate.isEmpty() && !eventTime.isEmpty()) {
      // A newly picked image takes priority, even when editing an event that already has one.
      if (imageFile != null) {
        if (mEventId > 0) {
          pDialog.setMessage("Updating and posting  ...");
          mListener.newEventDetails(mEventId, eventTitle, eventContent, eventDate, eventTime, imageFile);
        } else {
          pDialog.setMessage("Posting Event ...");
          mListener.newEventDetails(0, eventTitle, eventContent, eventDate, eventTime, imageFile);
        }

        showDialog();
      } else if (mEventId > 0 && event != null && event.getImage() != null) {
        pDialog.setMessage("Updating and posting ...");
        showDialog();
        postEventListener.postEventDetails(mEventId, eventTitle, eventContent, eventDate, eventTime);
      } else {
        Toast.makeText(requireActivity(), "Please add an image",
          Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(requireActivity(), "Please fill in the required details",
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Saves partial content with no required fields. The first branch rejects a form with no text in
   * any field and no image. The second covers an image alone; for example, an empty form with a
   * picked photo is saved as a draft holding only that photo. The third covers any text, with or
   * without an image.
   */
  private void getDraftEventDetails() {
    eventTitle = eventTitleEt.getText().toString().trim();
    eventContent = eventDescEt.getText().toString().trim();
    eventDate = eventDateEt.getText().toString().trim();
    eventTime = eventTimeEt.getText().toString().trim();

    if (eventTitle.isEmpty() && eventContent.isEmpty() && imageFile == null
      && eventDate.isEmpty() && eventTime.isEmpty()) {
      eventDescEt.setError("Event description is required");
      eventTitleEt.setError("Event Title is required");
      eventTimeEt.setError("Event time is required");
      eventDateEt.setError("Event date is required");
      Toast.makeText(requireActivity(), "Please add some content first",
        Toast.LENGTH_LONG).show();
    } else if (eventTitle.isEmpty() && eventContent.isEmpty() && eventDate.isEmpty() && eventTime.isEmpty()) {
      if (mEventId > 0) {
        pDialog.setMessage("Updating draft ...");
        mDraftListener.draftEventDetails(mEventId, eventTitle, eventContent, eventDate, eventTime, imageFile);
      } else {
        pDialog.setMessage("Saving draft ...");
        mDraftListener.draftEventDetails(0, eventTitle, eventContent, eventDate, eventTime, imageFile);
      }
      showDialog();
    } else {

      if (imageFile != null) {
        if (mEventId > 0) {
          pDialog.setMessage("Updating draft  ...");
          mDraftListener.draftEventDetails(mEventId, eventTitle, eventContent, eventDate, eventTime, imageFile);
        } else {
          pDialog.setMessage("Saving draft ...");
          mDraftListener.draftEventDetails(0, eventTitle, eventContent, eventDate, eventTime, imageFile);
        }
      } else {
        if (mEventId > 0) {
          pDialog.setMessage("Updating draft  ...");
          mDraftListener.draftEventDetails(mEventId, eventTitle, eventContent, eventDate, eventTime, null);
        } else {
          pDialog.setMessage("Saving draft ...");
          mDraftListener.draftEventDetails(0, eventTitle, eventContent, eventDate, eventTime, null);
        }
      }

      showDialog();
    }
  }

  /**
   * Called by the host once it has handled a post or draft. The progress dialog always closes, and
   * the form itself closes only on success, so a failed save keeps the user's input. The toast
   * uses the main activity as its context because on success this fragment has just been
   * dismissed.
   */
  public void postNewEventResponse(Boolean success, String message, int duration) {
    pDialog.dismiss();
    if (success) {
      dismiss();
    }
    Toast.makeText(MainActivity.getActivityInstance(), message, Toast.LENGTH_SHORT).show();
  }

  public interface AddEventDialogListener {
    void newEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime, File imageFile);
  }

  public interface DraftEventDialogListener {
    void draftEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime, File imageFile);
  }

  public interface PostEventListener {
    void postEventDetails(int eventId, String eventTitle, String eventContent, String eventDate, String eventTime);
  }

  private void setUpCalendar() {
    // The picker opens on myCalendar's date. A chosen day is written back into myCalendar and
    // shown through updateLabel.
    mDatePickerDialog = new DatePickerDialog(requireActivity(), (view, year, month, dayOfMonth) -> {
      myCalendar.set(year, month, dayOfMonth);
      updateLabel();
    }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

    // Subtracting one second from now keeps today selectable while disabling every earlier day.
    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
  }

  private void setUpClock() {
    int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
    int minute = myCalendar.get(Calendar.MINUTE);

    mTimePicker = new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
        // Zero-padded 24-hour text, so hour 9 and minute 5 become "09:05", which matches the
        // "HH:mm" form that displayDetails writes when editing.
        eventTimeEt.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
        Log.e(TAG, "Selected time " + eventTimeEt.getText().toString().trim());
      }
    }, hour, minute, true);//24 hour time
    mTimePicker.setTitle("Select Time");
  }

  /**
   * Only the date part of myCalendar is shown, in the "MMM dd, yyyy" pattern with US month names.
   */
  private void updateLabel() {
    String myFormat = "MMM dd, yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
    eventDateEt.setText(sdf.format(myCalendar.getTime()));

  }

  private void selectEventImage() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // The result arrives in onActivityResult under SELECT_IMAGE_REQUEST_CODE.
    startActivityForResult(intent, SELECT_IMAGE_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // When an Image is picked
    if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE_REQUEST_CODE) {
      // Some pickers return their selection as ClipData even for a single image. Each item goes
      // through the same path handling, and since every successful copy replaces imageFile, the
      // last item processed becomes the image that is kept.
      if (data.getClipData() != null) {
        ClipData mClipData = data.getClipData();

        for (int i = 0; i < mClipData.getItemCount(); i++) {
          ClipData.Item item = mClipData.getItemAt(i);
          Uri uri = item.getUri();
          Log.e(TAG, "URI when getClipData not null: " + uri);
          getImageFilePath(uri);

        }
      } else if (data.getData() != null) {
        Uri uri = data.getData();
        Log.e(TAG, "URI when getData not null: " + uri);
        getImageFilePath(uri);
      }
    }
  }

  private boolean checkAndRequestPermissions() {
    // Before API 23, storage permissions are granted at install time, so the picker can open
    // directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
      int writePermissionCheck = ContextCompat.checkSelfPermission(requireActivity(),
        Manifest.permission.WRITE_EXTERNAL_STORAGE);

      int readPermissionCheck = ContextCompat.checkSelfPermission(requireActivity(),
        Manifest.permission.READ_EXTERNAL_STORAGE);

      List<String> listPermissionsNeeded = new ArrayList<>();

      if (writePermissionCheck != PackageManager.PERMISSION_GRANTED)
        listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

      if (readPermissionCheck != PackageManager.PERMISSION_GRANTED)
        listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);


      // When anything is missing, it returns false and the picker is not opened now;
      // onRequestPermissionsResult opens it once both storage permissions are granted.
      if (!listPermissionsNeeded.isEmpty()) {
        ActivityCompat.requestPermissions(requireActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
          REQUEST_ID_MULTIPLE_PERMISSIONS);
        return false;
      }else return true;
    }

    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String permissions[], @NonNull int[] grantResults) {
    Log.d(TAG, "Permission callback called ----");
    if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
      // The map starts with every listed permission marked as granted and is then overwritten with
      // the actual results. Any permission not in this request therefore counts as granted, and
      // only the two storage entries decide the outcome.
      Map<String, Integer> perms = new HashMap<>();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        // Initialize the map with all the permissions
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
      }


      // An empty result array means the request was interrupted, so nothing happens and the user
      // has to tap the image button again.
      if (grantResults.length > 0) {
        for (int i = 0; i < permissions.length; i++)
          perms.put(permissions[i], grantResults[i]);


        // Check for storage read and write permissions
        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
          && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          // All Permissions Granted
          Log.d(TAG, "Write, Read external storage and Camera permissions granted");
          selectEventImage();
        } else {
          // Permission Denied
          Log.d(TAG, "Some permissions are not granted, ask again");
          // permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
          // shouldShowRequestPermissionRationale will return true
          if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //showing the dialog again here
            new AlertDialog.Builder(requireActivity()).setTitle("Permission Request")
              .setMessage("Permission is required for the app to write and read from storage")
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  //Ask for permission
                  ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
                }
              }).show();
          } else {
            Toast.makeText(requireActivity(), "Please go to settings and enable required permissions", Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Every row of the cursor is handed to checkImage. When the provider gives no file path in the
   * DATA column, the URI string is used instead so the duplicate check still has something to
   * compare.
   */
  public void getImageFilePath(Uri uri){
    Cursor cursor = MainActivity.getActivityInstance().getContentResolver().query(uri, projection, null, null, null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String contentFilePath = cursor.getString(cursor.getColumnIndex( MediaStore.MediaColumns.DATA));
        if (contentFilePath != null) {
          checkImage(contentFilePath, uri);
        } else {
          contentFilePath = String.valueOf(uri);
          checkImage(contentFilePath, uri);
        }

      }
      cursor.close();
    }
  }

  /**
   * A pick equal to the current one, compared without case, only shows a toast and makes no new
   * copy. Any other pick updates the preview and starts the copy. imageFilePath is updated in both
   * cases, so the next pick is compared against this one.
   */
  public void checkImage(String contentFilePath, Uri uri) {
    if (imageFilePath.equalsIgnoreCase(contentFilePath)) {
      Toast.makeText(requireActivity(), "This is the current image being previewed",
        Toast.LENGTH_LONG).show();
    } else {
      uploadImagePreview.setImageURI(uri);
      getFileName(uri);
    }

    imageFilePath = contentFilePath;
  }

  /**
   * Reads the provider's display name for logging and then starts the copy. The copied file's name
   * does not come from this display name.
   */
  private void getFileName(Uri uri) {
    Cursor cursor = MainActivity.getActivityInstance().getContentResolver().query(uri, null, null, null, null);
    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
    cursor.moveToFirst();
    String name = cursor.getString(nameIndex);
    cursor.close();
    createNewFileName(name, uri);

    Log.e(TAG, "Name of file = " + name);

  }

  /**
   * The file name is built from today's date and the user id, for example "LAIMG_" plus the
   * yyyyMMdd date plus "_U7_" for user 7. createTempFile appends random digits and ".jpg", so
   * repeated picks on the same day get distinct files in the app's external pictures directory.
   */
  private File createNewFileName(String oldName, Uri uri) {
    // Create a name for the saved image file
    String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US)
      .format(new Date());
    String imageFileName = "LAIMG_" + timeStamp + "_U" + mUserId + "_";
    File image = null;
    try {
       image = File.createTempFile(
        imageFileName,     /* prefix */
        ".jpg",   /* suffix */
        MainActivity.getActivityInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)     /* directory */
      );
    } catch (IOException e) {
      e.printStackTrace();
      // With no file to copy into, there is no new picture to keep.
      return null;
    }

    // The copy decides whether the new file becomes imageFile; the returned file is still a
    // candidate, not a confirmed image.
    saveContentToFile(uri, image);

    return image;
  }

  private void saveContentToFile(Uri uri, File imageFile) {

    // The streams are closed whether or not the copy succeeds. A failed copy is not kept.
    try (InputStream inputStream = MainActivity.getActivityInstance().getContentResolver().openInputStream(uri);
         BufferedSource source = Okio.buffer(Okio.source(inputStream));
         BufferedSink sink = Okio.buffer(Okio.sink(imageFile))) {
      // writeAll streams the whole source into the sink in buffered chunks, so the image is never
      // held entirely in memory.
      sink.writeAll(source);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    // Reached only after a complete copy, so imageFile never points at a partial file.
    this.imageFile = imageFile;
    Log.e(TAG, "Uri added = " + uri);
    Log.e(TAG, "Image file added = " + imageFile);
  }

  /**
   * The dialog is purely informational: its single button only closes it, and it can also be
   * dismissed by tapping outside.
   */
  private void showUserInstructionsDialog() {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
    builder.setCancelable(true);
    builder.setTitle("Post an Event");
    builder.setMessage("Post an upcoming Teso event so others can see and know about it.");
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.show();
  }

  private void fetchEventDetails(int mUserId, int eventId) {
    // The view model is scoped to this fragment, so it survives configuration changes along with
    // the fragment.
    ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity());
    exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

    // The observer is tied to the fragment's lifecycle and runs on every emission. Each one shows
    // the bar again, and only a matching event hides it through displayDetails.
    exploreTesoViewModel.getEventDetails(eventId, mUserId).observe(this, event -> {
      showBar();
      if (event != null) {
        // Only the listed fields are copied into a fresh Event, and getEventDetails later relies
        // on this copy's image to allow posting without a new picture.
        this.event = new Event();

        this.event.setPosted_on(event.getPosted_on());
        this.event.setDescription(event.getDescription());
        this.event.setPosterName(event.getPosterName());
        this.event.setEvent_date(event.getEvent_date());
        this.event.setImage(event.getImage());
        this.event.setName(event.getName());
        this.event.setEvent_id(event.getEvent_id());
        this.event.setEvent_status(event.getEvent_status());

        Log.e(TAG, "Event details name is " + event.getName());

        // An emission for a different event id leaves the form untouched and the progress bar
        // showing.
        if (eventId == event.getEvent_id()) {
          displayDetails();
        } else {
          showBar();
        }

      } else {
        hideBar();
        Log.e(TAG, "Event details not retrieved");
      }
    });
  }

  /**
   * Fills the form from the fetched event and leaves any empty fields as they were. The image is
   * loaded from the server's event picture folder by file name, and the progress bar is hidden at
   * the end.
   */
  private void displayDetails() {
    if (event.getName() != null) {
      eventTitleEt.setText(event.getName());
    }

    if (event.getDescription() != null) {
      eventDescEt.setText(event.getDescription());
    }

    try {
      if (event.getImage() != null) {
        // A half-size thumbnail loads first and cross-fades into the full image, which is scaled
        // to fit inside the preview.
        Glide.with(this)
          .load("https://www.app.example/assets/images/event_pics/" + event.getImage())
          .thumbnail(0.5f)
          .transition(DrawableTransitionOptions.withCrossFade())
          .apply(new RequestOptions()
            .fitCenter())
          .into(uploadImagePreview);

      }
    } catch (Exception ex) {
      ex.printStackTrace();
      Log.e(TAG, "" + ex.getMessage());
    }

    if (event.getEvent_date() != null) {
      // The stored date-time string is split into the two fields. The time uses the form's own
      // 24-hour "HH:mm", so "14:30:00" is shown as "14:30".
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
      SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
      Date date;
      String dateDisplayed = null;
      String timeDisplayed = null;

      // If the stored string does not match "yyyy-MM-dd HH:mm:ss", both displayed values stay null
      // and both fields are cleared rather than left with stale text.
      try {
        date = sdf.parse(event.getEvent_date());
        dateDisplayed = sdfDate.format(date);
        timeDisplayed = sdfTime.format(date);
      } catch (Exception e) {
        e.printStackTrace();
      }
      eventDateEt.setText(dateDisplayed);
      eventTimeEt.setText(timeDisplayed);
    }

    hideBar();
  }

  private void showDialog() {
    // The check keeps a second submit from trying to show a dialog that is already showing.
    if (!pDialog.isShowing())
      pDialog.show();
  }

  private void hideDialog() {
    if (pDialog.isShowing())
      pDialog.dismiss();
  }

  /**
   * INVISIBLE keeps the bar's layout space, so the form does not shift when it hides or reappears.
   */
  private void showBar() {
    progressBar.setVisibility(View.VISIBLE);
  }

  private void hideBar() {
    progressBar.setVisibility(View.INVISIBLE);
  }
}
