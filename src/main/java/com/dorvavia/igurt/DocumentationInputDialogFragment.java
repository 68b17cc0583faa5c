/*
 * Builds the dialog for adding a documentation record: it prefills the location from the vehicle's
 * position, stamps the current date and time, lists each iGurt in range as a checked box, and
 * offers up to three photo slots. A photo runs through dispatchTakePictureIntent, then
 * createImageFile, which stores the full-size path in the slot chosen by mImageNumber, then
 * onActivityResult, which shows a thumbnail and replaces that file with a smaller JPEG. On Ok,
 * unchecked iGurts are dropped from mCurrentIGurts and all values go to the InputDialogListener,
 * which must be set before the user confirms.
 */
package com.dorvavia.igurt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DocumentationInputDialogFragment extends DialogFragment {
    private InputDialogListener mInputDialogListener;
    private TextInputLayout mTextInputLocation;
    private TextInputLayout mTextInputVehicleRegistration;
    private TextInputLayout mTextInputNote;
    private TextView mDateTextView;
    private LinearLayout mListIGurts;
    /**
     * Snapshots are added in the same order as the checkboxes in mListIGurts, so checkbox i pairs
     * with snapshot i when unchecked ones are removed.
     */
    private DocumentationIGurtSnapshots mCurrentIGurts = new DocumentationIGurtSnapshots();
    private ImageView mPhotoPreview1;
    private ImageView mPhotoPreview2;
    private ImageView mPhotoPreview3;
    /**
     * One path per photo slot; an empty string means no photo, and these strings go to the
     * listener as they stand.
     */
    private String[] mImageFilePath = {"", "", ""};
    /**
     * Creation time formatted once, shown in the date field and reused as part of the image file
     * names.
     */
    private String mDateString;
    private static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * Slot (0 to 2) of the photo being taken, set by a camera button handler before the camera
     * starts; it is -1 until then.
     */
    private int mImageNumber = -1;
    /**
     * Kept so onActivityResult can find a camera button again after a cancelled capture.
     */
    private View mView;

    //inflate and set a custom view layout to the dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Scoped to the activity, so this is the same iGurt list the activity holds.
        IGurtViewModel iGurtViewModel = new ViewModelProvider(requireActivity()).get(IGurtViewModel.class);

        //prevent adding a record with no iGurts in the list
        if (iGurtViewModel.getIGurtList().getValue() == null) {
            builder.setTitle("Can't add record");
            builder.setMessage("No iGurts in range.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //close dialog
                }
            });
            return builder.create();
        }

        View view = getLayoutInflater().inflate(R.layout.input_dialog_documentation, null);
        mView = view;
        builder.setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String location = Objects.requireNonNull(mTextInputLocation.getEditText()).getText().toString();
                        String vehicleRegistration = Objects.requireNonNull(mTextInputVehicleRegistration.getEditText()).getText().toString();
                        String note = Objects.requireNonNull(mTextInputNote.getEditText()).getText().toString();
                        String date = mDateTextView.getText().toString();

                        // remove unchecked iGurts
                        for (int i = mListIGurts.getChildCount() - 1; i >= 0; i--) {
                            CheckBox checkBox = (CheckBox) mListIGurts.getChildAt(i);
                            if (!checkBox.isChecked()) {
                                mCurrentIGurts.removeIGurt(i);
                            }
                        }
                        // Slots where no photo was taken, or where the capture was cancelled, pass
                        // empty strings.
                        mInputDialogListener.insertInput(date, location, vehicleRegistration, note, mCurrentIGurts, mImageFilePath[0], mImageFilePath[1], mImageFilePath[2]);
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mTextInputLocation = view.findViewById(R.id.input_location);
        mTextInputVehicleRegistration = view.findViewById(R.id.input_vehicle_registration);
        mTextInputNote = view.findViewById(R.id.input_note);
        // Reverse-geocodes the vehicle's coordinates and asks for at most one address; that
        // address's locality prefills the location field.
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        VehicleStatus vehicleStatus = VehicleStatus.getInstance();
        try {
            List<Address> addresses = geocoder.getFromLocation(vehicleStatus.getLatitude(), vehicleStatus.getLongitude(), 1);
            if (addresses.size() > 0) {
                Objects.requireNonNull(mTextInputLocation.getEditText()).setText(addresses.get(0).getLocality());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Date date = Calendar.getInstance().getTime();
        // Uses the default-locale date-time format; the adapter parses record dates with the same
        // default format for its week and month filters, so the two must stay in step.
        mDateString = DateFormat.getDateTimeInstance().format(date);
        mDateTextView = view.findViewById(R.id.input_date);
        mDateTextView.setText(mDateString);

        mListIGurts = view.findViewById(R.id.input_list);
        // Each iGurt adds one checked box and one snapshot of its tension as it is when the dialog
        // is created.
        for (IGurt iGurt : iGurtViewModel.getIGurtList().getValue()) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(getString(R.string.checkbox_text, iGurt.getDeviceId(), iGurt.getCurrentTension()));
            checkBox.setChecked(true);
            mListIGurts.addView(checkBox);
            DocumentationIGurtSnapshot iGurtSnapshot = new DocumentationIGurtSnapshot(iGurt.getDeviceId(), iGurt.getCurrentTension());
            mCurrentIGurts.addIGurt(iGurtSnapshot);
        }

        final ImageButton cameraButton1 = view.findViewById(R.id.image_button_camera_1);
        final ImageButton cameraButton2 = view.findViewById(R.id.image_button_camera_2);
        final ImageButton cameraButton3 = view.findViewById(R.id.image_button_camera_3);
        // set button visibility
        if (requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            cameraButton1.setVisibility(View.VISIBLE);
            cameraButton2.setVisibility(View.VISIBLE);
            cameraButton3.setVisibility(View.VISIBLE);

            mPhotoPreview1 = view.findViewById(R.id.photo_preview_1);

            mPhotoPreview2 = view.findViewById(R.id.photo_preview_2);

            mPhotoPreview3 = view.findViewById(R.id.photo_preview_3);
        }
        cameraButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slot must be set before dispatching, because createImageFile and
                // onActivityResult both index mImageFilePath by it; hiding the button keeps this
                // slot from being started again while it is gone.
                mImageNumber = 0;
                cameraButton1.setVisibility(View.GONE);
                dispatchTakePictureIntent();
            }
        });

        cameraButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageNumber = 1;
                cameraButton2.setVisibility(View.GONE);
                dispatchTakePictureIntent();
            }
        });

        cameraButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mImageNumber = 2;
                cameraButton3.setVisibility(View.GONE);
                dispatchTakePictureIntent();
            }
        });

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface InputDialogListener {
        void insertInput(String date, String location, String vehicleRegistration, String note,
                         DocumentationIGurtSnapshots iGurts, String imageFilePath1, String imageFilePath2, String imageFilePath3);
    }

    void setInputDialogListener(InputDialogListener inputDialogListener) {
        mInputDialogListener = inputDialogListener;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws.
                @SuppressWarnings("ConstantConditions") Uri photoUri = FileProvider.getUriForFile(requireContext(),
                        "com.dorvavia.igurt.fileprovider",
                        photoFile);
                // The camera app writes the full-size photo to this URI, so the result is read
                // from the stored file path rather than from the returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // Decodes the full-size file and center-crops it to a 100 by 100 thumbnail for the
            // current slot's preview.
            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mImageFilePath[mImageNumber])
                    , 100, 100);
            switch (mImageNumber) {
                case 0:
                    mPhotoPreview1.setImageBitmap(thumbBitmap);
                    break;
                case 1:
                    mPhotoPreview2.setImageBitmap(thumbBitmap);
                    break;
                case 2:
                    mPhotoPreview3.setImageBitmap(thumbBitmap);
                    break;
            }

            // The slot number in the prefix tells the compressed files apart, on top of the random
            // part createTempFile adds.
            String imageFileName = "iGurt_" + mDateString + "_" + mImageNumber + "_";

            //  decode image to compress down the image
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            bmpOptions.inJustDecodeBounds = false;
            // A sample size of 5 is rounded down to a power of two by BitmapFactory, so a 4000 by
            // 3000 photo decodes at about 1000 by 750.
            bmpOptions.inSampleSize = 5;
            final Bitmap scaledBitmap = BitmapFactory.decodeFile(mImageFilePath[mImageNumber], bmpOptions);

            try {
                try {
                    @SuppressWarnings("ConstantConditions") File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File image = File.createTempFile(
                            imageFileName,  /* prefix */
                            ".jpg",         /* suffix */
                            storageDir      /* directory */
                    );

                    FileOutputStream fileOutputStream = new FileOutputStream(image);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();

                    // delete full resolution image
                    File file = new File(mImageFilePath[mImageNumber]);
                    // Deletion happens only after the copy is written; an exception before this
                    // point leaves the original file and its path in place.
                    file.delete();

                    // remember the path of the compressed image
                    mImageFilePath[mImageNumber] = image.getAbsolutePath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Cancelled or failed capture: deletes the file made for the photo, clears the path
            // for the slot and shows its camera button again.
            new File(mImageFilePath[mImageNumber]).delete();
            mImageFilePath[mImageNumber] = "";
            // set images visible again

            switch (mImageNumber) {
                case 0:
                    ImageButton cameraButton1 = mView.findViewById(R.id.image_button_camera_1);
                    cameraButton1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ImageButton cameraButton2 = mView.findViewById(R.id.image_button_camera_2);
                    cameraButton2.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ImageButton cameraButton3 = mView.findViewById(R.id.image_button_camera_3);
                    cameraButton3.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the app's external pictures directory, then records
     * its path in the current slot before returning it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "iGurt_" + mDateString + "_";
        @SuppressWarnings("ConstantConditions") File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // remember the path of the full resolution image
        mImageFilePath[mImageNumber] = image.getAbsolutePath();
        return image;
    }
}
