/*
 * Shows a full-screen dialog form where a user writes a caption and picks an image, then posts it,
 * saves it as a draft, or updates an existing heritage entry. When built with a positive heritage
 * id, it loads that entry through a view model and fills the form; an id of zero means a new
 * entry. A picked image goes from the picker result through content-resolver queries into a new
 * JPEG copy in the app's external pictures folder, and that copy is what gets handed on. Posting
 * and drafting go to the host activity through three listener interfaces, and
 * postNewHeritageResponse closes the progress dialog afterwards. Storage permissions are checked
 * before the picker opens, and a later grant restarts the pick.
 */
package com.drameto.learn_ateso.ui.fragments;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.drameto.learn_ateso.R;
import com.drameto.learn_ateso.models.Heritage;
import com.drameto.learn_ateso.ui.activities.MainActivity;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModel;
import com.drameto.learn_ateso.ui.viewmodels.ExploreTesoViewModelFactory;
import com.drameto.learn_ateso.utilities.InjectorUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Implements View.OnClickListener itself, so one onClick handles the image, post and draft buttons
 * by view id.
 */
public class AddHeritageFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = AddHeritageFragment.class.getSimpleName();

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String USER_ID = "userId";
    private static final String HERITAGE_ID = "heritageId";

    private TextInputEditText heritageCaptionEt;
    private Button addImageButton;
    private Button postHeritageButton;
    private MaterialButton saveDraftHeritageButton;

    /**
     * Trimmed caption as last read from the text field by the post or draft handlers.
     */
    private String heritageCaption;

    private ImageView uploadImagePreview;

    private Toolbar toolbar;
    /**
     * Progress dialog shown while a post or draft is in flight; getAllWidgets makes it
     * non-cancelable, so it stays up until postNewHeritageResponse dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Inline bar shown while an existing entry is being loaded in edit mode.
     */
    private ProgressBar progressBar;

    private AddHeritageDialogListener mListener;
    private DraftHeritageDialogListener mDraftListener;
    private PostHeritageDialogListener postHeritageDialogListener;
    /**
     * Field-by-field copy of mHeritageDetails; the form and the post path read this copy, and it
     * stays null until the fetch delivers a non-null entry.
     */
    private Heritage heritage;
    private Heritage mHeritageDetails;
    /**
     * A heritage id above zero puts the form in edit mode; zero, the int default when no argument
     * is set, means a new entry.
     */
    private int mUserId,mHeritageId;
    /**
     * Set by newInstance to the most recently created instance; being static, it outlives any
     * single fragment.
     */
    public static AddHeritageFragment addHeritageFragment;
    private ExploreTesoViewModel exploreTesoViewModel;

    /**
     * Projection for getImageFilePath: only the file-path column is requested from the content
     * provider.
     */
    String[] projection = {MediaStore.MediaColumns.DATA};
    /**
     * Local copy of the picked image; it stays null until a copy succeeds, and whether it is null
     * decides which post and draft branch runs.
     */
    private File imageFile;
    /**
     * Path or URI string of the image last previewed, used by checkImage to spot a repeat pick; it
     * starts as a marker value before any pick.
     */
    private String imageFilePath = "non";

    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match to tell their own
     * callbacks apart.
     */
    private static final int SELECT_IMAGE_REQUEST_CODE = 25;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 55;


    /**
     * Packs both ids into the arguments bundle so they survive re-creation; a heritageId of 0
     * opens a blank form.
     */
    public static AddHeritageFragment newInstance(int userId,int heritageId) {
        AddHeritageFragment fragment = new AddHeritageFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        args.putInt(HERITAGE_ID,heritageId);
        fragment.setArguments(args);
        addHeritageFragment = fragment;
        return fragment;
    }

    public AddHeritageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
            mHeritageId = getArguments().getInt(HERITAGE_ID);
            // Only edit mode fetches an existing entry; a new entry starts empty.
            if(mHeritageId > 0){
                fetchHeritageDetails(mUserId,mHeritageId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window exists by onStart; stretching it to MATCH_PARENT on both axes
            // makes it fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_heritage,parent,false);
        // Widgets are bound here, so the toolbar setup in onViewCreated can rely on them.
        getAllWidgets(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });
        toolbar.setTitle("Add Heritage");
        toolbar.inflateMenu(R.menu.save_article_dialog);
        // Any menu item other than the info item runs the same post path as the post button.
        toolbar.setOnMenuItemClickListener( item -> {
            if(item.getItemId() == R.id.action_info){
                showUserInstructionsDialog();
            }else{
                getHeritageDetails();
            }

            return true;
        });
    }

    /**
     * The Ok button's listener is empty; tapping it just closes the dialog.
     */
    private void showUserInstructionsDialog(){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireActivity());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle("Post Teso Heritage Picture");
        dialogBuilder.setMessage("Post that picture that celebrates Teso culture and our Heritage.");
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement all three listener interfaces; the check covers the first, and
        // the two casts below throw ClassCastException for either of the others.
        if(!(context instanceof AddHeritageDialogListener)){
            throw new RuntimeException(context.toString()
            + " must implement AddHeritageDialogListener or DraftHeritageDialogListener or PostHeritageDialogListener");
        }
        mListener = (AddHeritageDialogListener)context;
        mDraftListener = (DraftHeritageDialogListener)context;
        postHeritageDialogListener = (PostHeritageDialogListener)context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Binds views and wires the three buttons to this fragment's onClick; it must run before
     * onViewCreated uses the toolbar.
     */
    private void getAllWidgets(@NonNull View view) {
        toolbar = view.findViewById(R.id.add_heritage_toolbar);
        heritageCaptionEt = view.findViewById(R.id.edit_text_heritage_caption);
        uploadImagePreview = view.findViewById(R.id.new_heritage_image);

        addImageButton = view.findViewById(R.id.add_image_button);
        addImageButton.setOnClickListener(this);
        postHeritageButton = view.findViewById(R.id.post_heritage_button);
        postHeritageButton.setOnClickListener(this);
        saveDraftHeritageButton = view.findViewById(R.id.save_draft_button);
        saveDraftHeritageButton.setOnClickListener(this);

        // The progress dialog is built once here and reused for every post and draft, with only
        // its message changing.
        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);

        progressBar = view.findViewById(R.id.add_heritage_progress_bar);
        // In edit mode the bar stays visible until the fetched entry is displayed or found
        // missing.
        if(mHeritageId > 0)showBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_image_button:
                // When permissions are missing, the request is made instead, and the picker opens
                // later from onRequestPermissionsResult.
                if(checkAndRequestPermissions()){
                    selectHeritageImage();
                }
                break;
            case R.id.post_heritage_button:
                getHeritageDetails();
                break;
            case R.id.save_draft_button:
                getDraftHeritageDetails();
                break;
        }
    }

    /**
     * A post needs a non-empty caption plus an image, either newly picked or already on the server
     * in edit mode; e.g. new entry with a caption and a picked file calls newHeritageDetails with
     * id 0, while the same in edit mode passes mHeritageId.
     */
    private void getHeritageDetails() {
        heritageCaption = heritageCaptionEt.getText().toString().trim();
        if(TextUtils.isEmpty(heritageCaption)){
            heritageCaptionEt.setError("Heritage caption is required");
        }

        // The error set above is not a return, so this second check is what stops an empty caption
        // from going further.
        if(!heritageCaption.isEmpty()){
            if(imageFile != null){
                if(mHeritageId > 0)  {
                    pDialog.setMessage("Updating and posting ...");
                    mListener.newHeritageDetails(mHeritageId,heritageCaption, imageFile);
                }
                else{
                    pDialog.setMessage("Posting Heritage ...");
                    mListener.newHeritageDetails(0,heritageCaption, imageFile);
                }
                showDialog();
            }else if (heritage != null && heritage.getImage() != null && mHeritageId > 0){
                pDialog.setMessage("Updating and posting ...");
                showDialog();
                postHeritageDialogListener.postHeritageDetails(mHeritageId, heritageCaption);
            }else{
                Toast.makeText(requireActivity(), "Please add an image", Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(requireActivity(), "Please fill in the required details", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A draft needs a caption or an image, not both; e.g. a caption with no pick sends null as the
     * file, and an empty caption with a pick sends an empty string plus the file.
     */
    private void getDraftHeritageDetails() {
        heritageCaption = heritageCaptionEt.getText().toString().trim();

        if(heritageCaption.isEmpty() && imageFile == null){
            heritageCaptionEt.setError("Caption is required");
            Toast.makeText(requireActivity(), "Please add some content first", Toast.LENGTH_LONG).show();

        }else if(!heritageCaption.isEmpty()){
            if(imageFile != null){
                if (mHeritageId > 0){
                    pDialog.setMessage("Updating draft ...");
                    mDraftListener.draftHeritageDetails(mHeritageId,heritageCaption,imageFile);
                }else{
                    pDialog.setMessage("Saving draft ...");
                    mDraftListener.draftHeritageDetails(0, heritageCaption, imageFile);
                }
            }else{
                // image is absent
                if (mHeritageId > 0){
                    pDialog.setMessage("Updating draft ...");
                    mDraftListener.draftHeritageDetails(mHeritageId, heritageCaption, null);
                }else{
                    pDialog.setMessage("Saving draft ...");
                    mDraftListener.draftHeritageDetails(0, heritageCaption, null);
                }
            }
            showDialog();
            // Logs the caption and the file, which may be null here, for each draft that has a
            // caption.
            Log.e(TAG, "title = " + heritageCaption + ", image = " + imageFile);

        }else{
            // caption is not entered
            if (mHeritageId > 0) {
                pDialog.setMessage("Updating draft ...");
                mDraftListener.draftHeritageDetails(mHeritageId, heritageCaption, imageFile);
            }else{
                pDialog.setMessage("Saving draft ...");
                mDraftListener.draftHeritageDetails(0, heritageCaption, imageFile);
            }
            showDialog();
        }
    }

    /**
     * The progress dialog is always dismissed, but the form closes only on success so a failed
     * post can be retried. The toast is shown through the activity instance rather than this
     * fragment's context.
     */
    public void postNewHeritageResponse(Boolean success, String message, int duration) {

        pDialog.dismiss();
        if (success) {
            dismiss();
        }
        // show a neutral toast
        Toast.makeText(MainActivity.getActivityInstance(),message, Toast.LENGTH_SHORT).show();

    }

    private void fetchHeritageDetails(int userID, int heritageId) {

        ExploreTesoViewModelFactory viewModelFactory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity());
        // The view model is scoped to this fragment and lives as long as the fragment does.
        exploreTesoViewModel = new ViewModelProvider(this,viewModelFactory).get(ExploreTesoViewModel.class);

        // Observed with the fragment as lifecycle owner; LiveData delivers only while the owner is
        // started, so the views from onCreateView exist by the time this callback runs.
        exploreTesoViewModel.getHeritageDetails(heritageId, userID).
                observe(this, heritage -> {
                    mHeritageDetails = heritage;
                    if (mHeritageDetails != null) {
                        // A fresh Heritage is filled on each emission, so the form reads a copy
                        // and not the view model's object.
                        this.heritage = new Heritage();
                        this.heritage.setHeritage_id(mHeritageDetails.getHeritage_id());
                        this.heritage.setCaption(mHeritageDetails.getCaption());
                        this.heritage.setHeritage_status(mHeritageDetails.getHeritage_status());
                        this.heritage.setImage(mHeritageDetails.getImage());
                        this.heritage.setPosted_by(mHeritageDetails.getPosted_by());
                        this.heritage.setPosted_on(mHeritageDetails.getPosted_on());
                        this.heritage.setPosterName(mHeritageDetails.getPosterName());
                        this.heritage.setIs_liked(mHeritageDetails.getIs_liked());
                        this.heritage.setLikes_number(mHeritageDetails.getLikes_number());

                        Log.e(TAG,"Heritage details caption is "
                                +this.mHeritageDetails.getCaption());
                        // The form is filled only when the delivered entry has the requested id;
                        // otherwise the bar stays up and a later emission is awaited.
                        if(heritageId == this.mHeritageDetails.getHeritage_id()
                        ){displayContent();}else{showBar();}
                    } else {
                        hideBar();
                        Log.e(TAG,"Heritage details not retrieved");
                    }
                });

    }

    /**
     * A null caption or image leaves that part of the form as it is; the image is loaded by its
     * stored file name under the server's heritage picture folder.
     */
    private void displayContent() {
        if(heritage.getCaption() != null){heritageCaptionEt.setText(heritage.getCaption());}
        if(heritage.getImage() != null){
            // thumbnail(0.5f) first shows a half-size version, and the cross-fade then swaps in
            // the full image.
            Glide.with(this).load("https://www.app-host.example/learn_ateso/"
                    + "assets/images/heritage_pics/"
                    + heritage.getImage())
                    .thumbnail(0.5f)
                    .transition(withCrossFade())
                    .apply(new RequestOptions().fitCenter())
                    .into(uploadImagePreview);
        }
        hideBar();

    }


    /**
     * ACTION_GET_CONTENT with an image MIME type lets the user pick from any app that can serve
     * images.
     */
    private void selectHeritageImage(){
        Intent chooseIntent = new Intent();
        // all types of images could be used - gif included
        chooseIntent.setType("image/*");
        //declare an intent to get content
        chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
        // start the Intent activity
        startActivityForResult(chooseIntent,SELECT_IMAGE_REQUEST_CODE);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick, or any result other than RESULT_OK, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE_REQUEST_CODE) {

                // Each item in the clip data goes through the same path in order, so after several
                // items the preview shows the last previewed one and imageFile holds the last copy
                // that succeeded.
                if (data.getClipData() != null) {
                    ClipData clipImageData = data.getClipData();
                    for (int i = 0; i < clipImageData.getItemCount(); i++) {
                        Uri imageUri = clipImageData.getItemAt(i).getUri();
                        Log.e(TAG, "URI when getClipData not null: " + imageUri);
                        getImageFilePath(imageUri);
                    }
                } else if (data.getData() != null){
                    Uri singleImageuri = data.getData();
                    Log.e(TAG, "URI when getData not null: "+singleImageuri);
                    getImageFilePath(singleImageuri);
                }
            }
        }

    }


    // method to check and request for required permissions.
    private boolean checkAndRequestPermissions() {
        //this check is to avoid older devices from asking for permissions that they did not ask
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check permission for write to external storage
            int writStoragePermission = ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStoragePermission = ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            //store all permissions being requested in a list
            List<String> listPermissionsNeeded = new ArrayList<>();

            // Only the permissions still missing go into the request; e.g. with read granted and
            // write denied, the array holds just WRITE_EXTERNAL_STORAGE.
            if (writStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            //if the list is not empty, request the permissions preferably as a String array
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(requireActivity(),
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                // false tells onClick not to open the picker yet; the grant callback opens it
                // instead.
                return false;
            }
        }
        // Below API 23 permissions are granted at install time, so this returns true without
        // asking.
        return true;
    }

    //  results for the dialog box to request for permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called ----");
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            Map<String, Integer> perms = new HashMap<>();
            // Entries start as granted, so a permission absent from this callback's arrays counts
            // as granted; the loop below overwrites each one with its real result.
            if (currentApiVersion >= Build.VERSION_CODES.M) {
                // Initialize the map with all the permissions
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            }
            //then allow this
            if (grantResults.length > 0) {
                // An empty grantResults means the request was interrupted, and then nothing
                // happens.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Only read and write decide the outcome; the camera entry placed in the map is
                // not checked.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Write, Read external storage and Camera permissions granted");
                    selectHeritageImage();
                } else {
                    Log.d(TAG, "Some permissions are not granted, ask again");
                    //permission is denied (this is the first time, when "never ask again" is not checked)
                    //so ask again explaining the usage of permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        //use an alert dialog explaining the use of the permissions to the users
                        new AlertDialog.Builder(requireActivity())
                                .setTitle("Permission Request")
                                .setMessage("Permission is required for the app to write and read from storage")
                                .setPositiveButton("OK", (dialog, which) ->
                                        //call the method again to check and request for permissions
                                        ActivityCompat.requestPermissions(requireActivity(),
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ID_MULTIPLE_PERMISSIONS))
                                .show();
                    } else {
                        // shouldShowRequestPermissionRationale is false once the user chose not to
                        // be asked again, so the user is sent to settings instead of being asked
                        // again.
                        Toast.makeText(requireActivity(), "Please go to settings and enable required permissions", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Each row's file path, or the URI string when the provider gives no path, is handed to
     * checkImage together with the URI.
     */
    public void getImageFilePath(Uri uri) {
        Cursor cursor = MainActivity.getActivityInstance()
                .getContentResolver()
                .query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (path != null){
                    checkImage(path,uri);
                }else{
                    // check if the provider uses streams to load images instead
                    String altPath  = String.valueOf(uri);
                    // Using the URI string as the path keeps the repeat-pick check in checkImage
                    // working for stream-only providers.
                    checkImage(altPath,uri);
                }
            }
            cursor.close();
        }
    }

    /**
     * Compares case-insensitively against the last previewed path; e.g. picking the same gallery
     * photo twice makes the second call only show a toast, so the copy is not redone.
     */
    public void checkImage(String path, Uri uri) {
        if(imageFilePath.equalsIgnoreCase(path)){
            // this image is already being previewed
            Toast.makeText(requireActivity(), "This is the current image being previewed", Toast.LENGTH_LONG).show();
        }else{
            uploadImagePreview.setImageURI(uri);
            getFileName(uri);
        }
        // Recorded in both branches, so the next pick is compared against this one.
        imageFilePath = path;
    }

    /**
     * Queries with a null projection, so every column comes back, then reads DISPLAY_NAME from the
     * first row before starting the copy.
     */
    private void getFileName(Uri uri) {
        Cursor returnCursor =
                MainActivity.getActivityInstance().getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String imageFileName = returnCursor.getString(nameIndex);
        returnCursor.close();
        createNewFileName(imageFileName, uri);
        Log.e(TAG, "Name of file = " + imageFileName);
    }

    /**
     * Builds a prefix from the date and user id; e.g. user 7 gives "LAIMG_yyyyMMdd_U7_" with the
     * date filled in, and createTempFile adds random digits before ".jpg", so repeat picks on the
     * same day do not collide.
     */
    private File createNewFileName(String imageFileName, Uri uri) {
        // create a new image file name
        String newImageFileName;
        File storageDir;
        File newImageFile = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        newImageFileName = "LAIMG_" + timeStamp + "_" + "U" + mUserId + "_";
        try {
            // getExternalFilesDir returns the app's own pictures folder on external storage.
            storageDir = MainActivity.getActivityInstance().
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES );
            newImageFile = File.createTempFile(
                    newImageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

        } catch (IOException e) {
            // With no file created, the copy is skipped and imageFile keeps its earlier value.
            e.printStackTrace();
            // With no file to copy into, there is no new picture to keep.
            return null;
        }
        // imageFile changes only inside saveContentToFile, after the copy completes.
        saveContentToFile(uri, newImageFile);
        return newImageFile;
    }

    private void saveContentToFile(Uri uri,File newImageFile) {

        // copy the content of the selected image into the new image file using Okio
        // writeAll reads the source to its end, and closing the sink flushes the buffered bytes
        // into the file. Both are closed whether or not the copy succeeds; a failed copy is not
        // kept.
        try (BufferedSource source =
                     Okio.buffer(Okio.source(MainActivity.getActivityInstance().
                             getContentResolver().openInputStream(uri)));
             BufferedSink sink = Okio.buffer(Okio.sink(newImageFile))) {
            // The URI's input stream is opened through the content resolver, so this works for
            // both file-backed and stream-only providers.
            sink.writeAll(source);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Set only after writeAll and the closing of both streams succeed; either exception
        // returns first, so imageFile is not updated from a failed copy.
        imageFile = newImageFile;
        Log.e(TAG, "Uri added = "+uri);
        Log.e(TAG, "Image file added = "+ newImageFile);

    }

    /**
     * Called by the post path whenever a new image file is attached; a heritageId of 0 means a new
     * entry.
     */
    public interface AddHeritageDialogListener {
        void newHeritageDetails(int heritageId,String heritageCaption, File imageFile);
    }

    /**
     * Called by the draft path; the file argument may be null and the caption may be empty, but
     * never both.
     */
    public interface DraftHeritageDialogListener {
        void draftHeritageDetails(int heritageId,String heritageCaption, File imageFile);
    }

    /**
     * Called by the post path only in edit mode when no new image was picked, so the server's
     * image is kept.
     */
    public interface PostHeritageDialogListener{
        void postHeritageDetails(int heritageId,String heritageCaption);
    }

    /**
     * Post and draft both set the message first and then call this; the isShowing check stops a
     * second show of a visible dialog.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showBar(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar(){
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the form does not
        // shift when it hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

}
