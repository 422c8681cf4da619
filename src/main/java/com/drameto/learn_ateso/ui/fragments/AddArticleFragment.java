/*
 * Runs a full-screen dialog where a user writes a new article or edits an existing one, with a
 * title, content text and one picture. When the article ID argument is above zero, the article is
 * loaded through ExploreTesoViewModel and the form is filled in. Picking an image goes through a
 * storage-permission check, the system picker, a path lookup used to spot a repeat pick, and a
 * copy into a temporary JPEG in the app's external pictures folder, which then becomes imageFile.
 * Post and draft actions check the fields, hand the data to the host activity through the listener
 * interfaces, and show a blocking progress dialog until postNewArticleResponse is called.
 */
package com.drameto.learn_ateso.ui.fragments;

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
import com.drameto.learn_ateso.models.Article;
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

public class AddArticleFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = AddArticleFragment.class.getSimpleName();
    /**
     * Request codes only need to match between each request and its callback: 25 for
     * onActivityResult, 55 for onRequestPermissionsResult.
     */
    private static final int SELECT_IMAGE_REQUEST_CODE = 25;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 55;
    private static final String USER_ID = "userId";
    private static final String ARTICLE_ID = "articleId";

    /**
     * Each newInstance call overwrites this static field with the instance it just built, so it
     * always refers to the most recently created fragment.
     */
    public static AddArticleFragment addArticleFragment;

    /**
     * articleId above zero means an existing article is being edited and is passed on to the
     * listeners; zero means a new article, and 0 is passed instead.
     */
    private int mUserId, articleId;
    private String articleTitle;
    private String articleContent;

    private TextInputEditText articleTitleEt;
    private TextInputEditText articleContentEt;
    private ImageView uploadImagePreview;
    private ProgressDialog pDialog;
    private Button postArticleButton, addImageButton;
    private MaterialButton saveDraftArticleButton;
    private AddArticleDialogListener mListener;
    private DraftArticleDialogListener mDraftListener;
    private PostArticleListener postArticleListener;
    /**
     * The imageFile field is set only after a picked picture has been fully copied into a local
     * file. It stays null until then, and the post and draft paths branch on that.
     */
    private File mPhotoFile;
    private File imageFile;
    private ExploreTesoViewModel exploreTesoViewModel;
    /**
     * mArticleDetails is the object emitted by the view model; article is a copy of five of its
     * fields that the form and the post path read from.
     */
    private Article mArticleDetails, article;
    private Toolbar toolbar;
    private ProgressBar progressBar;

    /**
     * Holds the path or URI string of the last picked image so checkImage can spot the same pick
     * again; it starts as "non" before any pick.
     */
    private String imageFilePath = "non";

    /**
     * Single-column projection used by getImageFilePath to ask the content resolver for a file
     * path.
     */
    String[] projection = {MediaStore.MediaColumns.DATA};

    /**
     * The host activity must implement all three interfaces; onAttach casts the context to each of
     * them.
     */
    public interface AddArticleDialogListener {
        void newArticleDetails(int articleId, String articleName, String articleContent, File imageFile);
    }

    public interface DraftArticleDialogListener {
        void draftArticleDetails(int articleId, String articleName, String articleContent, File imageFile);
    }

    public interface PostArticleListener {
        void postArticleDetails(int articleId, String articleName, String articleContent);
    }

    /**
     * Builds the fragment with the user and article IDs in its arguments, so onCreate can read
     * them back after the fragment is recreated.
     */
    public static AddArticleFragment newInstance(int userId, int articleId) {

        AddArticleFragment fragment = new AddArticleFragment();
        Bundle args = new Bundle();
        args.putInt(USER_ID, userId);
        args.putInt(ARTICLE_ID, articleId);
        fragment.setArguments(args);

        addArticleFragment = fragment;

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set here in onCreate because it must be in place before the dialog
        // is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);

        if (getArguments() != null) {
            mUserId = getArguments().getInt(USER_ID);
            articleId = getArguments().getInt(ARTICLE_ID);

            //Get the article details using the passed article ID
            if (articleId > 0) {
                // Only an existing article is loaded; a new one starts with an empty form.
                getArticleDetails(mUserId, articleId);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window size is set in onStart because the dialog window exists by then; it
            // stretches the dialog to fill the screen in both directions.
            dialog.getWindow().setLayout(width, height);

            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add_article, container, false);

        // Widgets are looked up here, before onViewCreated, because onViewCreated sets listeners
        // on the toolbar.
        getAllWidgets(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setNavigationOnClickListener(v -> {
            dismiss();
        });

        // Every menu item except the info item runs the same validation and post path as the post
        // button.
        toolbar.setTitle("Add Article");

        toolbar.inflateMenu(R.menu.save_article_dialog);

        toolbar.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.action_info) {
                showUserInstructionsDialog();
            } else {
                getArticleDetails();
            }

            return true;
        });

    }

    /**
     * Shows a short explanation of what to post; the empty Ok handler lets the button close the
     * dialog and do nothing else.
     */
    private void showUserInstructionsDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());

        builder.setCancelable(true);
        builder.setTitle("Post an Article");
        builder.setMessage("Inspire, educate, remind, inform others with stories about your experiences or anything else." +
                " Just remember to keep the theme related to Teso and the Teso culture");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only the first interface is checked. The other two casts succeed only if the host also
        // implements them; otherwise the cast itself throws.
        if (context instanceof AddArticleDialogListener) {
            mListener = (AddArticleDialogListener) context;
            mDraftListener = (DraftArticleDialogListener) context;
            postArticleListener = (PostArticleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AddArticleDialogListener or DraftArticleDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the post listener is cleared; the draft and post-without-image listeners keep their
        // references after detach.
        mListener = null;
    }

    private void getAllWidgets(View rootView) {
        toolbar = rootView.findViewById(R.id.add_article_toolbar);
        articleTitleEt = rootView.findViewById(R.id.new_article_title_et);
        articleContentEt = rootView.findViewById(R.id.edit_text_article);
        uploadImagePreview = rootView.findViewById(R.id.new_article_image);
        addImageButton = rootView.findViewById(R.id.add_image_button);
        addImageButton.setOnClickListener(this);
        postArticleButton = rootView.findViewById(R.id.post_article_button);
        postArticleButton.setOnClickListener(this);
        saveDraftArticleButton = rootView.findViewById(R.id.save_draft_button);
        saveDraftArticleButton.setOnClickListener(this);
        // The progress dialog can't be cancelled, so it stays up until hideDialog runs from
        // postNewArticleResponse.
        pDialog = new ProgressDialog(requireActivity());
        pDialog.setCancelable(false);
        progressBar = rootView.findViewById(R.id.add_article_progress_bar);

        // When an existing article is being loaded, the progress bar is shown until displayContent
        // or the null-article branch hides it.
        if (articleId > 0) {
            showBar();
        }
    }

    @Override
    public void onClick(View view) {

        // The three buttons share this one listener and are told apart by view ID.
        int id = view.getId();

        if (id == R.id.post_article_button) {

            getArticleDetails();

        } else if (id == R.id.save_draft_button) {

            getDraftArticleDetails();

        } else if (id == R.id.add_image_button) {

            //If permission is granted, call the method to select an image, else call the method to ask user to
            //grant permission
            if (checkAndRequestPermissions()) {
                // When permissions are missing, checkAndRequestPermissions starts the request and
                // returns false, so the picker is not opened from here. It opens later from
                // onRequestPermissionsResult if the grant arrives there.
                selectArticleImage();
            }
        }
    }

    //Get the article details and send them over to the interface implemented in the host activity
    //If the details entered by the user are empty, notify the user and request they enter the article details
    private void getArticleDetails() {
        // Both fields are checked before the combined test, so the user sees an error on each
        // empty field at the same time, not one at a time.
        articleTitle = articleTitleEt.getText().toString().trim();

        if (TextUtils.isEmpty(articleTitle)) {
            articleTitleEt.setError("Article Title is required");
        }

        articleContent = articleContentEt.getText().toString().trim();

        if (TextUtils.isEmpty(articleContent)) {
            articleContentEt.setError("Article content is required");
        }

        if (articleTitle.isEmpty() || articleContent.isEmpty()) {
            Toast.makeText(requireActivity(), "Article title and content are required", Toast.LENGTH_LONG).show();
        } else {

            //If user has added an image, call the interface that takes the image.
            //Else use the one without the image
            if (imageFile != null) {
                // A freshly picked image takes this branch whether or not the article already has
                // one. An edit sends the real ID; a new article sends 0.
                if (articleId > 0) {
                    pDialog.setMessage("Updating and posting  ...");
                    mListener.newArticleDetails(articleId, articleTitle, articleContent, imageFile);
                } else {
                    pDialog.setMessage("Posting Article ...");
                    mListener.newArticleDetails(0, articleTitle, articleContent, imageFile);
                }

                showDialog();
            } else if (article != null && article.getImage_name() != null && articleId > 0) {
                //An existing article already has an image, so post it without providing a new one
                pDialog.setMessage("Updating and posting ...");
                showDialog();
                postArticleListener.postArticleDetails(articleId, articleTitle, articleContent);
            }
            //Otherwise request that user add an image
            else {
                // A new article with no picked image, or an edited one whose loaded copy has no
                // image name, can't be posted.
                Toast.makeText(requireActivity(), "Please add an image", Toast.LENGTH_LONG).show();
            }

        }

    }

    //Get the draft article details and send them over to the interface implemented in the host activity
    //If the details entered by the user are empty, notify the user and request they enter the article details
    private void getDraftArticleDetails() {
        articleTitle = articleTitleEt.getText().toString().trim();
        articleContent = articleContentEt.getText().toString().trim();

        // A draft is refused only when title, content and image are all missing. Any one of the
        // three is enough; for example, an image alone is accepted.
        if (articleTitle.isEmpty() && articleContent.isEmpty() && imageFile == null) {
            articleContentEt.setError("Article content is required");
            articleTitleEt.setError("Article Title is required");
            Toast.makeText(requireActivity(), "Please add some content first", Toast.LENGTH_LONG).show();
        } else {

            // The image-only case: the title and content are both empty here, so imageFile must be
            // non-null, because the check above would have refused the draft otherwise.
            if (articleTitle.isEmpty() && articleContent.isEmpty()) {
                if (articleId > 0) {
                    pDialog.setMessage("Updating draft ...");
                    mDraftListener.draftArticleDetails(articleId, articleTitle, articleContent, imageFile);
                } else {
                    pDialog.setMessage("Saving draft ...");
                    mDraftListener.draftArticleDetails(0, articleTitle, articleContent, imageFile);
                }

                showDialog();
            } else {
                // With text present, the picked file is sent if there is one and null otherwise.
                // Edits pass the real article ID and new drafts pass 0.
                if (imageFile != null) {
                    if (articleId > 0) {
                        pDialog.setMessage("Updating draft ...");
                        mDraftListener.draftArticleDetails(articleId, articleTitle, articleContent, imageFile);
                    } else {
                        pDialog.setMessage("Saving draft ...");
                        mDraftListener.draftArticleDetails(0, articleTitle, articleContent, imageFile);
                    }
                } else {
                    if (articleId > 0) {
                        pDialog.setMessage("Updating draft ...");
                        mDraftListener.draftArticleDetails(articleId, articleTitle, articleContent, null);
                    } else {
                        pDialog.setMessage("Saving draft ...");
                        mDraftListener.draftArticleDetails(0, articleTitle, articleContent, null);
                    }
                }

                showDialog();
                Log.e(TAG, "title = " + articleTitle + ", content = " + articleContent + ", image = " + imageFile);
            }
        }
    }

    /**
     * The host calls this when a post or draft finishes. The progress dialog is hidden either way,
     * and the form closes only on success, so a failed attempt leaves the user's input in place.
     */
    public void postNewArticleResponse(Boolean posted, String message, int duration) {
        hideDialog();
        if (posted) {
            dismiss();
        }

        //Show the user a toast message describing if the save was successful or not
        Toast.makeText(MainActivity.getActivityInstance(), message, Toast.LENGTH_SHORT).show();
    }

    private void selectArticleImage() {

        Intent intent = new Intent();
        // ACTION_GET_CONTENT with an image MIME type lets any content provider that serves images
        // answer. The result comes back to onActivityResult under SELECT_IMAGE_REQUEST_CODE.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SELECT_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE_REQUEST_CODE) {
                // Some pickers return items through ClipData, others through a single data URI.
                // ClipData is checked first, and every item in it goes through the same steps, so
                // the last one copied becomes imageFile and the preview.
                if (data.getClipData() != null) {
                    ClipData uploadedImages = data.getClipData();

                    for (int i = 0; i < uploadedImages.getItemCount(); i++) {
                        Uri imageUri = uploadedImages.getItemAt(i).getUri();
                        Log.e(TAG, "URI when getClipData not null: " + imageUri);

                        getImageFilePath(imageUri);

                    }
                } else if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    Log.e(TAG, "URI when getData not null: " + imageUri);

                    getImageFilePath(imageUri);

                }

            }
        }

    }

    //Check for the read and write permission and if not granted, request them
    private boolean checkAndRequestPermissions() {
        // Runtime permission checks exist only from API 23 onward. Below that, the permissions are
        // granted at install time, so the method returns true at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionReadExternalStorage = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (permissionWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // Only the permissions still missing are requested; returning false tells onClick
                // not to open the picker yet.
                ActivityCompat.requestPermissions(requireActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    //Method for checking if the permissions have been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Permission callback called ----");
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            Map<String, Integer> perms = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Every entry is seeded as granted and then overwritten by the real results. A
                // permission left out of the request therefore counts as granted: if only READ was
                // requested and granted, WRITE keeps its seeded grant and the picker opens.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            }
            if (grantResults.length > 0) {
                // The loop assumes that permissions and grantResults have the same length and
                // order, as the framework delivers them.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Write, Read external storage and Camera permissions granted");

                    // Call the method for choosing an image as the permissions have been provided
                    selectArticleImage();

                } else {
                    //Permission Denied
                    Log.d(TAG, "Some permissions are not granted, ask again");

                    // When neither permission should show a rationale, the user is sent to
                    // settings instead of being asked again. Otherwise an explanation dialog
                    // offers to repeat the request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        Toast.makeText(requireActivity(), "Please go to settings and enable required permissions", Toast.LENGTH_LONG).show();
                    } else {
                        //Show the permission request again
                        new AlertDialog.Builder(requireActivity()).setTitle("Permission Request")
                                .setMessage("Permission is required for the app to write and read from storage")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The repeat request asks for both storage permissions again.
                                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ID_MULTIPLE_PERMISSIONS);

                                    }
                                }).show();
                    }

                }

            }
        }
    }

    //Get the URI path and check the real file path
    public void getImageFilePath(Uri uri) {
        // The DATA column gives a file path for providers that expose one; a null value falls back
        // to the URI string, so checkImage always gets a key to compare.
        Cursor cursorLoader = MainActivity.getActivityInstance().getContentResolver().query(uri, projection, null, null, null);

        // If the provider returns no cursor, nothing happens and imageFile keeps its previous
        // value.
        if (cursorLoader != null) {

            while (cursorLoader.moveToNext()) {
                String result = cursorLoader.getString(cursorLoader.getColumnIndex(projection[0]));

                if (result != null) {
                    checkImage(result, uri);
                } else {
                    String definedPath = String.valueOf(uri);
                    checkImage(definedPath, uri);
                }
            }
            // The cursor is closed once every row has been read; each row leads to one checkImage
            // call.
            cursorLoader.close();

        }
    }

    //If image is not already at the preview, then preview it and pass its URI to the getFileName method.
    //Otherwise tell the user the image is already in preview
    public void checkImage(String imagePath, Uri imageUri) {

        // The comparison ignores case. Picking the same path twice in a row only shows the toast,
        // because imageFilePath still holds the previous pick.
        if (imageFilePath.equalsIgnoreCase(imagePath)) {
            Toast.makeText(requireActivity(), "This is the current image being previewed", Toast.LENGTH_LONG).show();
        } else {
            // The preview is shown from the URI at once, before the copy finishes; a later copy
            // failure leaves the preview updated but imageFile unchanged.
            uploadImagePreview.setImageURI(imageUri);

            getFileName(imageUri);
        }


        // The key is stored whether or not the pick was a repeat, so the next pick is always
        // compared with the most recent one.
        imageFilePath = imagePath;
    }

    //Get the display name of the file and pass it to the createNewFileName method
    private void getFileName(Uri selectedImageUri) {

        // Opens a second query over all columns just to read the provider's display name; only the
        // first row is used.
        Cursor returnCursor = MainActivity.getActivityInstance().getContentResolver().query(selectedImageUri, null, null, null, null);

        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String fileName = returnCursor.getString(nameIndex);
        returnCursor.close();

        // The display name is passed on, but createNewFileName builds its own name and doesn't use
        // it; the name is only logged here.
        createNewFileName(fileName, selectedImageUri);

        Log.e(TAG, "Name of file = " + fileName);

    }

    //Create a uniquely named image file from the date and user ID
    //Copy the image to the newly created file using the provided URI
    private File createNewFileName(String fileName, Uri selectedImageUri) {
        // The prefix is built from today's date and the user ID. For user 7 it reads LAIMG_, then
        // the yyyyMMdd date, then _U7_, and createTempFile adds random digits and the .jpg suffix,
        // so repeat picks on one day never clash.
        String imageName = "LAIMG_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_U" + mUserId + "_";
        File imgFile = null;
        try {
            // The file is created in the app's own external pictures folder, which the app can
            // write to without storage permission.
            imgFile = File.createTempFile(
                    imageName,  /* prefix */
                    ".jpg",         /* suffix */
                    MainActivity.getActivityInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
            );

        } catch (IOException e) {
            e.printStackTrace();
            // With no file to copy into, there is no new picture to keep.
            return null;
        }
        // The copy result is not checked here. saveContentToFile sets the imageFile field only
        // when the copy succeeds, and the returned file is the same either way.
        saveContentToFile(selectedImageUri, imgFile);

        return imgFile;
    }

    //Use okio library to save the picture from source to the newly created file
    private void saveContentToFile(Uri imageUri, File imageFile) {
        // Both streams are closed whether or not the copy succeeds. A failed copy is not kept.
        try (BufferedSource source = Okio.buffer(Okio.source(MainActivity.getActivityInstance().getContentResolver().openInputStream(imageUri)));
             BufferedSink buffer = Okio.buffer(Okio.sink(imageFile))) {
            // writeAll streams the whole source into the file through okio's buffers without
            // loading the image into memory at once.
            buffer.writeAll(source);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The parameter shadows the field, so this.imageFile is needed. It is reached only after a
        // successful copy, which keeps any earlier image when a new copy fails.
        this.imageFile = imageFile;

        Log.e(TAG, "Uri added = " + imageUri);
        Log.e(TAG, "Image file added = " + imageFile);
    }


    /**
     * Fills the form from the loaded copy, leaving any null part as it is. The image is loaded
     * over the network by its stored name with a half-size thumbnail first and a cross-fade.
     */
    private void displayContent() {
        if (article.getArticleName() != null) {
            articleTitleEt.setText(article.getArticleName());
        }

        if (article.getContent() != null) {
            articleContentEt.setText(article.getContent());
        }

        if (article.getImage_name() != null) {
            Glide.with(this)
                    .load("https://www.appserver.example/learn_ateso/assets/images/article_pics/" + article.getImage_name())
                    .thumbnail(0.5F)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().fitCenter())
                    .into(uploadImagePreview);
        }

        // Hiding the bar here ends the loading indicator that getAllWidgets turned on for existing
        // articles.
        hideBar();

    }

    private void getArticleDetails(int mUserId, int articleId) {
        //Get the viewmodel and fetch the article
        ExploreTesoViewModelFactory factory = InjectorUtils.provideExploreTesoViewModelFactory(requireActivity());
        // The view model is scoped to this fragment, so its data lasts as long as the fragment
        // does.
        exploreTesoViewModel = new ViewModelProvider(this, factory).get(ExploreTesoViewModel.class);

        // The observer is tied to this fragment's lifecycle, so values arrive only once it has
        // started. By then onCreateView has set the widgets that displayContent uses.
        exploreTesoViewModel.getArticleDetails(articleId, mUserId).observe(this, article -> {
            mArticleDetails = article;

            if (mArticleDetails != null) {
                // A separate copy with five of the fetched fields is kept in the article field;
                // the post path checks its image name to allow posting without a new picture.
                this.article = new Article();
                this.article.setArticle_id(mArticleDetails.getArticle_id());
                this.article.setArticleName(mArticleDetails.getArticleName());
                this.article.setImage_name(mArticleDetails.getImage_name());
                this.article.setPosterName(mArticleDetails.getPosterName());
                this.article.setContent(mArticleDetails.getContent());

                Log.e(TAG, "Article details name is " + mArticleDetails.getArticleName());

                //Display the content if the retrieved article matches the requested article ID
                if (articleId == mArticleDetails.getArticle_id()) {
                    displayContent();
                } else {
                    showBar();
                    Log.e(TAG, "Article ID from intent is " + this.articleId);
                    Log.e(TAG, "Article ID from network is " + mArticleDetails.getArticle_id());
                }
            } else {
                // A null result ends loading and leaves an empty form, so posting then needs a
                // newly picked image.
                hideBar();
                Log.e(TAG, "Article details not retrieved");
            }

        });
    }

    /**
     * The guard stops a second show() when a post or draft is started while the dialog is already
     * up.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideBar() {
        // INVISIBLE keeps the bar's space in the layout, so the form doesn't shift when loading
        // ends.
        progressBar.setVisibility(View.INVISIBLE);
    }

}
