/*
 * Lets a user file a reply to one or more incidents by picking an action (and, for one action, a
 * drop reason), writing remarks, attaching a PDF, photo or video, and submitting it. Attachments
 * live in fileList, and each shows as a thumbnail in lin_attachments that removes itself when
 * tapped. Submitting first compresses the first .mp4 attachment, unless that was already done,
 * through VideoCompress. The compress callbacks put the smaller file at the original path and call
 * submitNewPost, which checks the form, copies the first attachment to a ".pdf" file and sends a
 * multipart updateReport call. Outcomes come back through the Retrofit callback or handleMessage,
 * and both finish the activity with RESULT_OK on success.
 */
package in.nic.eci.cs.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.vincent.videocompressor.VideoCompress;

import in.nic.eci.cs.R;
import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.utils.Constants;
import in.nic.eci.cs.utils.ECIApp;
import in.nic.eci.cs.utils.FileUtils;
import in.nic.eci.cs.utils.RetroP;
import in.nic.eci.cs.utils.RetroT;
import in.nic.eci.cs.utils.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RaidActivity extends AppCompatActivity implements Handler.Callback, VideoCompress.CompressListener {
    private Spinner spinner_raid_incident_type, spinner_raid_action_type, spinner_raid_action_drop_reason;
    private LinearLayout lin_attachments, lin_video_compress;
    private Button button_submit_new_post;
    private TextInputLayout input_citizen_remarks, input_internal_remarks, input_money_captured, input_liquor_captured;
    private TextView text_replying_to, text_total_attachment, text_video_compress;
    private ProgressBar progress_video_compress;
    private View frame_report_overlay;
    /**
     * Attachments in the order they were added: plain absolute paths for captured photos and
     * videos, and content URI strings for picked documents. Upload, zipping and compression all
     * read from this list.
     */
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Absolute path of the last file made for the camera. createImageFile or createVideoFile sets
     * it before the capture intent starts, and onActivityResult reads it back.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Number of thumbnails currently shown. The attach button stays hidden while it is above zero.
     */
    private int attachmentCount = 0;
    private Member member;
    private ECILoader pd;
    /**
     * Comma-separated incident ids from the "ID" extra. idList is its split, and idList[0] is the
     * id the reply is sent for.
     */
    private String ids = "0";
    private String[] idList = new String[0];
    /**
     * Path of the video being compressed; onSuccess puts the compressed temp.mp4 in its place.
     */
    private String videoFile = null;
    /**
     * Set after a successful compression, so a second submit skips compressing. It is cleared when
     * a new video is captured or compression fails.
     */
    private boolean isCompressed = false;

    private final RetroP caller = RetroT.getClient().create(RetroP.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raid);
        // Any failure here is swallowed, so member can stay null.
        try{
            member = ((ECIApp) getApplication()).member;
        }catch (Exception e){/*Do nothing*/}
        ids = getIntent().getStringExtra("ID");
        // If the "ID" extra is absent, split throws and idList stays the empty array.
        try{
            idList = ids.split(",");
        }catch (Exception e){/*Do nothing*/}

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        lin_attachments = findViewById(R.id.lin_attachments);
        lin_attachments.removeAllViews();
        text_replying_to = findViewById(R.id.text_replying_to);
        text_total_attachment = findViewById(R.id.text_total_attachment);
        input_citizen_remarks = findViewById(R.id.input_citizen_remarks);
        input_internal_remarks = findViewById(R.id.input_internal_remarks);
        input_money_captured = findViewById(R.id.input_money_captured);
        input_liquor_captured = findViewById(R.id.input_liquor_captured);
        spinner_raid_incident_type = findViewById(R.id.spinner_raid_incident_type);

        button_submit_new_post = findViewById(R.id.button_submit_new_post);
        // The overlay and progress panel are shown first. They are hidden again only when the post
        // goes straight out; when compressVideo starts a compression, they stay up until onSuccess
        // or onFail.
        button_submit_new_post.setOnClickListener(v -> {
            lin_video_compress.setVisibility(View.VISIBLE);
            frame_report_overlay.setVisibility(View.VISIBLE);
            progress_video_compress.setProgress(0);
            if(isCompressed){
                lin_video_compress.setVisibility(View.GONE);
                frame_report_overlay.setVisibility(View.GONE);
                submitNewPost();
            }else{
                if(!compressVideo()){
                    lin_video_compress.setVisibility(View.GONE);
                    frame_report_overlay.setVisibility(View.GONE);
                    submitNewPost();
                }
            }
        });
        
        // Without FROM_RAID this is a reply to given incidents, labelled with the single id or as
        // "multiple". With FROM_RAID the incident type spinner is shown instead.
        if(!getIntent().getBooleanExtra("FROM_RAID", false)){
            text_replying_to.setText("Replying for Incident Id: " + idList[0]);
            text_replying_to.setVisibility(View.VISIBLE);
            if(idList.length > 1){
                text_replying_to.setText("Replying for multiple Incidents");
            }
        }else{
            spinner_raid_incident_type.setVisibility(View.VISIBLE);
        }

        lin_video_compress = findViewById(R.id.lin_video_compress);
        text_video_compress = findViewById(R.id.text_video_compress);
        progress_video_compress = findViewById(R.id.progress_video_compress);
        frame_report_overlay = findViewById(R.id.frame_report_overlay);

        spinner_raid_action_type = findViewById(R.id.spinner_raid_action_type);
        spinner_raid_action_drop_reason = findViewById(R.id.spinner_raid_action_drop_reason);

        // Position 1 reveals the drop reason spinner, which submitNewPost then requires. Position
        // 3 relabels the button as escalate. Any other position hides the reason and restores the
        // reply label.
        spinner_raid_action_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (1 == position) {
                    spinner_raid_action_drop_reason.setVisibility(View.VISIBLE);
                } else {
                    spinner_raid_action_drop_reason.setVisibility(View.GONE);
                }

                if (3 == position) {
                    button_submit_new_post.setText(R.string.text_reply_escalate);
                } else {
                    button_submit_new_post.setText(R.string.text_reply_citizen);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 302 and 303 match the photo and video capture codes. A granted permission starts
        // that capture with the same code, so its result returns to onActivityResult under that
        // case.
        switch (requestCode) {
            case 302:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture(requestCode);
                } else {
                    Toast.makeText(this, "Please allow permissions!", Toast.LENGTH_LONG).show();
                }
                break;

            case 303:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeVideo(requestCode);
                } else {
                    Toast.makeText(this, "Please allow permissions!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.ping(this, this);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or capture adds nothing.
        if (RESULT_OK != resultCode) {
            return;
        }
        // Both names are worked out before the switch, each in its own try, so a null intent or
        // empty photo path leaves the default. For example, ".../Pictures/CVG_ID_x_123.jpg" splits
        // on "/" to give "CVG_ID_x_123.jpg".
        String pickedFileName = "file_name";
        try{
            String imagePath = Utility.contentUriToFileUri(this, data.getData());
            String[] split = imagePath.split("/");
            pickedFileName = split[split.length - 1];
        }catch (Exception e){/*Nothing to do*/}
        String capturedFileName = "photo_name";
        try{
            String[] split = mCurrentPhotoPath.split("/");
            capturedFileName = split[split.length - 1];
        }catch (Exception e){/*Nothing to do*/}

        // For 301 the picked document keeps its content URI string. For 302 and 303 a thumbnail is
        // read from mCurrentPhotoPath. A new video clears isCompressed, so the next submit
        // compresses it.
        switch (requestCode) {
            case 301:
                if (data != null) {
                    setChosenFile(requestCode, data.getData().toString(), pickedFileName);
                }
                break;

            case 302:
                setChosenPic(requestCode, Utility.readThumbFromDisk(this, mCurrentPhotoPath), mCurrentPhotoPath, capturedFileName);
                break;

            case 303:
                setChosenPic(requestCode, Utility.readThumbFromDisk(this, mCurrentPhotoPath), mCurrentPhotoPath, capturedFileName);
                isCompressed = false;
                break;
        }
    }

    public void fabAttachClicked(View view) {
        // The chooser offers only PDF content, and its result arrives under code 301.
        if (view.getId() == R.id.button_submit_attach) {
            Intent intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Attach Documents"),
                    301);
        }
    }

    /**
     * Adds the PDF icon, tagged with the URI, to the attachment row. It then deletes every file in
     * the app's pictures folder, where captures, temp.mp4, copied PDFs and case_report.zip are
     * written. A missing folder makes listFiles fail, and that is ignored.
     */
    private void setChosenFile(int requestCode, String uri, String displayName) {
        switch (requestCode) {
            case 301:
                setupImageView(getResources().getDrawable(R.drawable.ic_pdf), uri);
                break;
        }

        try {
            File imagesFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File[] files = imagesFolder.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } catch (Exception e) {/*Nothing to do*/}
    }

    /**
     * 302 shows the captured bitmap and 303 a play icon. Any other code adds no thumbnail.
     */
    private void setChosenPic(int requestCode, Bitmap chosenPic, String filePath, String displayName) {
        switch (requestCode) {
            case 302:
                setupImageView(new BitmapDrawable(getResources(), chosenPic), filePath);
                break;

            case 303:
                setupImageView(getResources().getDrawable(R.drawable.ic_vid_play), filePath);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void setupImageView(Drawable drawable, String filePath) {
        // The path is stored as the child's tag so the tap listener can remove that exact entry
        // from fileList and the thumbnail's parent frame from lin_attachments.
        FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.content_image, null);
        ((ImageView) frameLayout.getChildAt(0)).setImageDrawable(drawable);
        frameLayout.getChildAt(0).setTag(filePath);

        // A tap undoes what the lines below did: it drops the path, removes the frame, decrements
        // the count and shows the attach button again once no attachments remain.
        frameLayout.getChildAt(0).setOnClickListener(view -> {
            try{
                fileList.remove(view.getTag());
                lin_attachments.removeView((View) view.getParent());
                attachmentCount -= 1;
                text_total_attachment.setText(String.format(getString(R.string.format_attachment), attachmentCount));
                if (attachmentCount == 0) {
                    findViewById(R.id.button_submit_attach).setVisibility(View.VISIBLE);
                }
            }catch (Exception e){}
        });

        lin_attachments.addView(frameLayout);
        attachmentCount += 1;
        text_total_attachment.setText(String.format(getString(R.string.format_attachment), attachmentCount));
        // Any attachment hides the attach button; the tap listener above is the only place it
        // comes back.
        if (attachmentCount > 0) {
            findViewById(R.id.button_submit_attach).setVisibility(View.GONE);
        }
        fileList.add(filePath);
    }

    private void takePicture(int code) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only when some app handles the intent and the output file could be made.
        // The camera writes through a FileProvider URI for that file, so the result is found at
        // mCurrentPhotoPath.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "in.eci.cvigil.decider.authority", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, code);
            }
        }
    }

    private void takeVideo(int code) {
        Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (captureVideoIntent.resolveActivity(getPackageManager()) != null) {
            File videoOutputFile = null;
            try {
                videoOutputFile = createVideoFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (videoOutputFile != null) {
                Uri videoURI = FileProvider.getUriForFile(this, "in.eci.cvigil.decider.authority", videoOutputFile);
                captureVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                // MediaStore reads this limit in seconds, so recordings stop at two minutes.
                captureVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,120);
                startActivityForResult(captureVideoIntent, code);
            }
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "CVG_ID_" + timeStamp + "_";
        // createTempFile inserts generated digits between the prefix and ".jpg", so two captures
        // in the same second still get distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Same naming as createImageFile, but with ".mp4". That ending is how compressVideo and
     * zipAllFiles recognise a video.
     */
    private File createVideoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "CVG_ID_" + timeStamp + "_";
        File video = File.createTempFile(fileName, ".mp4", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mCurrentPhotoPath = video.getAbsolutePath();
        return video;
    }

    /**
     * Writes every fileList entry into case_report.zip in the pictures folder, replacing any
     * earlier zip, and returns its path. It returns null if anything throws, including a second
     * entry with the same name, which makes putNextEntry fail.
     */
    public String zipAllFiles() {
        int BUFFER_SIZE = 1024;
        File caseZip = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "case_report.zip");
        String zippedFileName = caseZip.getAbsolutePath();

        try {
            InputStream source;
            FileOutputStream dest = new FileOutputStream(zippedFileName);
            ZipOutputStream zipDest = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[BUFFER_SIZE];
            for (int i = 0; i < fileList.size(); i++) {
                // Strings starting with "content" are opened through the content resolver;
                // everything else is treated as a file path.
                if(fileList.get(i).startsWith("content")){
                    source = getContentResolver().openInputStream(Uri.parse(fileList.get(i)));
                }else {
                    source = new FileInputStream(fileList.get(i));
                }
                BufferedInputStream bis = new BufferedInputStream(source, BUFFER_SIZE);

                // The entry is named after the text past the last slash. Names without a known
                // extension get ".pdf"; for example, a URI ending "document/42" becomes the entry
                // "42.pdf".
                String displayName = fileList.get(i).substring(fileList.get(i).lastIndexOf("/") + 1);
                if(!(displayName.contains(".jpg") || displayName.contains(".jpeg") || displayName.contains(".pdf") || displayName.contains(".mp4"))){
                    displayName = displayName.concat(".pdf");
                }

                ZipEntry entry = new ZipEntry(displayName);
                zipDest.putNextEntry(entry);

                int count;
                while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
                    zipDest.write(data, 0, count);
                }
                bis.close();
            }

            // Closing the zip stream writes the central directory; without it the archive would be
            // unreadable.
            zipDest.close();
            ((ECIApp) getApplication()).logFirebaseData("status", "success", "zip_attach");
            return zippedFileName;
        } catch (Exception e) {
            ((ECIApp) getApplication()).logFirebaseData("status", "failed", "zip_attach");
            Crashlytics.logException(e);
        }
        return null;
    }

    public String copyFile(String raw, InputStream source) {
        // For example, raw "17_roreply" gives ".../Pictures/17_roreply.pdf", overwritten on each
        // call. The path is returned even when the copy throws, so the file may be empty or
        // partial.
        File pdf = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), raw.concat(".pdf"));
        try (InputStream input = source; OutputStream output = new FileOutputStream(pdf)) {
            int bytesRead = -1;
            byte[] buffer = new byte[1024];
            // The loop stops on -1 at end of stream, and also on a read of 0 bytes. Both streams
            // are closed on every path.
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception le) {
            le.printStackTrace();
        }
        return pdf.getAbsolutePath();
    }

    private void submitNewPost() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(input_citizen_remarks.getWindowToken(), 0);
        try {
            // Old errors are cleared first so only the current failures show.
            input_internal_remarks.setError(null);
            input_citizen_remarks.setError(null);
            input_money_captured.setError(null);
            input_liquor_captured.setError(null);
            boolean cancel = false;

            // Checks run in order and stop at the first failure: an action, then a reason (only
            // while its spinner is visible), then at least 25 trimmed characters of citizen
            // remarks. For example, 24 letters plus trailing spaces fails.
            if (0 == spinner_raid_action_type.getSelectedItemPosition()) {
                cancel = true;
                Toast.makeText(RaidActivity.this, "Select an action!", Toast.LENGTH_LONG).show();
            } else if (spinner_raid_action_drop_reason.isShown()
                    && 0 == spinner_raid_action_drop_reason.getSelectedItemPosition()) {
                cancel = true;
                Toast.makeText(RaidActivity.this, "Select a reason to drop the incident!", Toast.LENGTH_LONG).show();
            } else if (input_citizen_remarks.getEditText().getText().toString().trim().length() < 25) {
                cancel = true;
                input_citizen_remarks.setError("Type at least 25 characters");
            }

            // A form that fails lets the user edit it again, also when this runs after a video
            // compression that left the overlay up.
            if (cancel) {
                frame_report_overlay.setVisibility(View.GONE);
                lin_video_compress.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            // Any exception while checking returns without sending anything.
            return;
        }

        // Dismisses any loader still shown before a new request starts.
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        Uri exportUri = null;
        try {
            // Only the first attachment is uploaded, copied to "<first id>_roreply.pdf". A picked
            // document's URI is opened through the content resolver, and a captured photo or
            // video, stored as a plain path, as a file. With no attachment the lookup throws,
            // exportUri stays null, and the request carries a null file part.
            String path = copyFile(idList[0].concat("_roreply"), fileList.get(0).startsWith("/")
                    ? new FileInputStream(fileList.get(0)) : getContentResolver().openInputStream(Uri.parse(fileList.get(0))));
            // The copied PDF's path becomes the URI that prepareFilePart resolves back to a file.
            exportUri = FileUtils.getUri(new File(path));
        } catch (Exception ioe) {}

        // Parts in order: the token, the first incident id only (even for multiple incidents), an
        // empty string, the action value from action_value_array at the spinner's position, the
        // drop reason text (sent even while hidden), the citizen and internal remarks, and the
        // file part.
        Call<ECIResponse> call = caller.updateReport(member.getToken(),
                RetroT.createPartFromString(idList[0]),
                RetroT.createPartFromString(""),
                RetroT.createPartFromString(getResources().getStringArray(R.array.action_value_array)[spinner_raid_action_type.getSelectedItemPosition()]),
                RetroT.createPartFromString(spinner_raid_action_drop_reason.getSelectedItem().toString()),
                RetroT.createPartFromString(input_citizen_remarks.getEditText().getText().toString().trim()),
                RetroT.createPartFromString(input_internal_remarks.getEditText().getText().toString().trim()),
                (exportUri != null) ? prepareFilePart("complaint_ro_upload_file", exportUri) : null);

        // Retrofit on Android delivers these callbacks on the main thread, so they touch views
        // directly.
        call.enqueue(new Callback<ECIResponse>() {
            @Override
            public void onResponse(Call<ECIResponse> call, Response<ECIResponse> response) {
                if (pd != null) {
                    pd.cancel();
                    pd = null;
                }
                try {
                    // A response without a body makes getSuccess throw, which is reported through
                    // the catch below as a failed reply.
                    if (response.body().getSuccess()) {
                        Toast.makeText(RaidActivity.this, "Reply to the Citizen posted successfully!", Toast.LENGTH_LONG).show();
                        ((ECIApp) getApplication()).logFirebaseData("status", "success", "ro_response");
                        // RESULT_OK tells the opening activity the reply was filed. Any other
                        // outcome hides the overlay so the user can submit again.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        frame_report_overlay.setVisibility(View.GONE);
                        lin_video_compress.setVisibility(View.GONE);
                        Toast.makeText(RaidActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        ((ECIApp) getApplication()).logFirebaseData("status", "failed", "ro_response");
                    }
                } catch (Exception e) {
                    frame_report_overlay.setVisibility(View.GONE);
                    lin_video_compress.setVisibility(View.GONE);
                    Toast.makeText(RaidActivity.this, "Unable to file your reply! Please try again later.", Toast.LENGTH_LONG).show();
                    ((ECIApp) getApplication()).logFirebaseData("status", "failed - Exception", "ro_response");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onFailure(Call<ECIResponse> call, Throwable throwable) {
                frame_report_overlay.setVisibility(View.GONE);
                lin_video_compress.setVisibility(View.GONE);
                Toast.makeText(RaidActivity.this, "Unable to file your reply! Please try again later.", Toast.LENGTH_LONG).show();
                ((ECIApp) getApplication()).logFirebaseData("status", "failed - No ECIResponse Class", "ro_response");
            }
        });
    }

    //prepare multipart file
    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {
        // Resolves the URI back to a file and sends it as application/pdf under its own name, for
        // example "17_roreply.pdf".
        File file = FileUtils.getFile(this, fileUri);
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file);

        //MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Receives the results that Utility.ping(this, this) and incident updates deliver, with arg1
     * choosing the case. runOnUiThread keeps view changes on the main thread whichever thread
     * sends the message. It always returns true to mark the message handled.
     */
    @Override
    public boolean handleMessage(final Message message) {
        if (pd != null) {
            pd.cancel();
            pd = null;
        }
        // The update case mirrors onResponse: success finishes with RESULT_OK, while a failure or
        // a non-ECIResponse object hides the overlay and shows a message.
        if (Constants.kUpdateIncident == message.arg1) {
            runOnUiThread(() -> {
                try {
                    if (message.obj instanceof ECIResponse) {
                        if (((ECIResponse) message.obj).getSuccess()) {
                            Toast.makeText(RaidActivity.this, "Reply to the Citizen posted successfully!", Toast.LENGTH_LONG).show();
                            ((ECIApp) getApplication()).logFirebaseData("status", "success", "ro_response");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            frame_report_overlay.setVisibility(View.GONE);
                            lin_video_compress.setVisibility(View.GONE);
                            Toast.makeText(RaidActivity.this, ((ECIResponse) message.obj).getMessage(), Toast.LENGTH_LONG).show();
                            ((ECIApp) getApplication()).logFirebaseData("status", "failed", "ro_response");
                        }
                    } else {
                        frame_report_overlay.setVisibility(View.GONE);
                        lin_video_compress.setVisibility(View.GONE);
                        Toast.makeText(RaidActivity.this, "Unable to file your reply! Please try again later.", Toast.LENGTH_LONG).show();
                        ((ECIApp) getApplication()).logFirebaseData("status", "failed - No ECIResponse Class", "ro_response");
                    }
                } catch (Exception e) {
                    frame_report_overlay.setVisibility(View.GONE);
                    lin_video_compress.setVisibility(View.GONE);
                    Toast.makeText(RaidActivity.this, "Unable to file your reply! Please try again later.", Toast.LENGTH_LONG).show();
                    ((ECIApp) getApplication()).logFirebaseData("status", "failed - Exception", "ro_response");
                    Crashlytics.logException(e);
                }
            });
        } else if (Constants.kPing == message.arg1) {
            runOnUiThread(() -> {
                if (message.obj instanceof ECIResponse) {
                    if (!((ECIResponse) message.obj).getSuccess()) {
                        try {
                            finish();
                        } catch (Exception e) {/*Nothing to do*/}
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The about item is consumed without doing anything. Home finishes the activity, as back
        // does.
        if (id == R.id.action_about) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED for the caller.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Starts compressing only the first attachment whose name contains ".mp4", writing into
     * temp.mp4 after deleting any old copy. It returns true once the compression is started, so
     * the caller keeps the overlay up and leaves submission to onSuccess. It returns false when
     * there is no video or starting throws, and the caller then submits at once.
     */
    private boolean compressVideo(){
        for (int i = 0; i < fileList.size(); i++) {
            String displayName = fileList.get(i).substring(fileList.get(i).lastIndexOf("/") + 1);
            if(displayName.contains(".mp4")){
                videoFile = fileList.get(i);
                try{
                    new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.mp4").delete();
                    VideoCompress.compressVideoMedium(fileList.get(i), new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.mp4").getAbsolutePath(), this);
                    return true;
                }catch (Exception e){ return false;}
            }
        }
        return false;
    }

    /**
     * Uses the same ".mp4" name test as compressVideo, but only reports whether a video is
     * attached.
     */
    private boolean hasVideo(){
        for (int i = 0; i < fileList.size(); i++) {
            String displayName = fileList.get(i).substring(fileList.get(i).lastIndexOf("/") + 1);
            if(displayName.contains(".mp4")){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStarted() {
        text_video_compress.setText("Started Video Compression!");
    }

    @Override
    public void onSuccess() {
        // The original video is deleted and temp.mp4 is renamed to its path, so the fileList entry
        // and thumbnail tag still point at a valid file. isCompressed lets a retry after a failed
        // upload skip compressing again.
        try{
            progress_video_compress.setProgress(100);
            isCompressed = true;
            text_video_compress.setText("Video Compressed Successfully!");
            new File(videoFile).delete();
            new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.mp4").renameTo(new File(videoFile));
            submitNewPost();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFail() {
        // Hiding the overlay lets the user press submit again. Because isCompressed is false, that
        // press retries the compression.
        text_video_compress.setText("Video Compression Failed. Retry!");
        frame_report_overlay.setVisibility(View.GONE);
        lin_video_compress.setVisibility(View.GONE);
        progress_video_compress.setProgress(0);
        isCompressed = false;
    }

    @Override
    public void onProgress(float percent) {
        // The percentage is truncated for the bar; for example, 42.7 shows as 42.
        progress_video_compress.setProgress((int) percent);
    }

}
