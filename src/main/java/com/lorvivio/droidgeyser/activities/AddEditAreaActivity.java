/*
 * Lets the user create a new area or edit an existing one, giving it a name and an optional camera
 * photo that is stored as image bytes. onCreate picks the mode from the "bundle" extra: a non-null
 * Area means edit and null means add. The image button starts the camera, which writes into a temp
 * file, and onActivityResult previews that file. Save runs addUpdateArea, which checks for
 * duplicate names and then calls updateArea or createNewArea. Both of those write through
 * DBHelper, put the DBHelper result in the shared ConstantUtils.allArea, and finish.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddEditAreaActivity extends AppCompatActivity {

    private static final int REQUEST_TAKE_PHOTO = 1;
    @BindView(R.id.image_area_photo)
    ImageView mImageAreaPhoto;
    private Button buttonSave;
    private RelativeLayout relativeBack;
    private EditText editAreaName;
    private Intent intent;
    private Area area;
    /**
     * Holds the file for the most recent photo and stays null until the camera is launched. Both
     * save paths attach a new image only when this is non-null.
     */
    private File imageFile = null;
    private Context context;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_add_edit_area);
        // Binding has to happen before the edit-mode preview below, because that preview draws
        // into the bound image view.
        ButterKnife.bind(this);
        context = this;
        // Looks up the save button, the back layout and the name field. It must run before the
        // listeners below are attached, or those fields would still be null.
        initializeUi();
        intent = getIntent();
        area = (Area) intent.getSerializableExtra("bundle");
        relativeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateArea(editAreaName.getText().toString());
            }
        });
        if (area != null) {
            editAreaName.setText(area.getAreaName());
            if (area.getAreaImage() != null) {
                byte[] bytes = area.getAreaImage();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                mImageAreaPhoto.setImageBitmap(bitmap);
            }
        }

    }

    private void initializeUi() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        buttonSave = findViewById(R.id.button_save);
        relativeBack = findViewById(R.id.relative_back);
        editAreaName = findViewById(R.id.edit_area_name);
    }

    /**
     * Names are compared ignoring case, and a clash returns without saving or showing any message.
     * In edit mode a match is allowed only for the same area. For example, with a stored "Kitchen"
     * whose id is 3, renaming area 3 to "kitchen" goes ahead, but renaming area 5 to "KITCHEN"
     * stops.
     */
    private void addUpdateArea(String areaName) {

        DBHelper dbHelper = new DBHelper(context);
        List<Area> areaList = dbHelper.getAreas();

        if (area != null) {
            for (Area storedArea : areaList) {
                if (storedArea.getAreaName().equalsIgnoreCase(areaName)) {
                    if (area.getAreaId() != storedArea.getAreaId()) {
                        return;
                    }
                }
            }
            updateArea(areaName);
        } else {

            for (Area storedArea : areaList) {
                if (storedArea.getAreaName().equalsIgnoreCase(areaName)) {
                    return;
                }
            }
            createNewArea(areaName);
        }
    }

    private void updateArea(String areaName) {
        DBHelper dbHelper = new DBHelper(context);
        // Reloads the stored row by id and changes only the name, plus the image if a new photo
        // was taken. Without a new photo the stored image is kept.
        Area updateArea = dbHelper.getArea(area.getAreaId());
        updateArea.setAreaName(areaName);

        if (imageFile != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension before storing, so a 4000x3000 photo becomes
            // 500x375, which is one sixty-fourth of the pixels.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            updateArea.setAreaImage(convertBitmapToByte(bitmap));
        }
        ConstantUtils.allArea = dbHelper.updateArea(updateArea);
        finish();
    }

    private void createNewArea(String areaName) {
        DBHelper dbHelper = new DBHelper(context);
        List<Area> areas = dbHelper.getAreas();
        // When getAreas returns null, nothing is saved and the screen stays open. The new id comes
        // from DBHelper.getNewAreaId, not from the list.
        if (areas != null) {
            int newId = dbHelper.getNewAreaId();
            Area newArea = new Area();
            newArea.setAreaName(areaName);
            newArea.setAreaId(newId);
            if (imageFile != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                newArea.setAreaImage(convertBitmapToByte(bitmap));
            }
            ConstantUtils.allArea = dbHelper.storeAreaToDb(newArea);
            finish();
        }
    }

    @OnClick(R.id.imageButton)
    public void onClick() {
        pictureIntent();
    }

    private void pictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead only when some app can handle the capture intent. If creating the file
        // throws, imageFile keeps its previous value, and the camera starts only when that value
        // is non-null.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            try {
                imageFile = getImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageFile != null) {
                // getUriForFile throws IllegalArgumentException unless this authority matches a
                // FileProvider the app declares. The content URI lets the camera app write the
                // full-size photo into imageFile.
                Uri imageUri = FileProvider.getUriForFile(this, "com.lorvivio.geyser.provider", imageFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private File getImageFile() throws IOException {
        // The prefix carries a yyyyMMdd_HHmmss timestamp. createTempFile adds a unique part before
        // ".jpg" and creates the empty file in the app's own external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because EXTRA_OUTPUT was set, the photo is read from imageFile and not from the returned
        // intent. A cancelled capture leaves the preview unchanged.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            mImageAreaPhoto.setImageBitmap(bitmap);
        }
    }

    private void showDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }
        mProgress.setMessage(getString(R.string.please_wait));
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(true);
        mProgress.show();
    }

    private byte[] convertBitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the result is the downscaled
        // bitmap as PNG bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
        return blob.toByteArray();
    }
}
