/*
 * Shows stored documentation records in a list that stays in sync through LiveData from the
 * repository. New records come from an input dialog, and deleting one also removes its three image
 * files and its exported PDF. Sharing builds a PDF for the chosen record with `createPdf`, which
 * sets `pdfFileName`, then hands the file to another app through a `FileProvider` URI. Shares are
 * limited by a counter read from default shared preferences in `onActivityCreated` and written
 * back in `onDestroy`. Two controls filter the list by time span and toggle image display.
 */
package com.dorvavia.igurt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class DocumentationFragment extends Fragment {
    // Default and preference key for the remaining pdf share count.
    private static final int PDF_LIMIT_DEFAULT = 5;
    /**
     * Preference key for the remaining share count; when it is absent, `PDF_LIMIT_DEFAULT` (5) is
     * used.
     */
    private static final String STORED_PDF_LIMITATION = "StoredPdfLimitation";

    private DocumentationRepository mRepository;
    /**
     * Remaining shares. It is loaded from preferences, lowered by one per share, and saved only in
     * `onDestroy`.
     */
    private int currentPdfCounter = 0;
    /**
     * Full path of the last PDF built; `createPdf` resets it to empty and then fills it before
     * writing.
     */
    private String pdfFileName = "";
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documentation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // On first run nothing is stored, so the counter starts at 5.
        currentPdfCounter = sharedPreferences.getInt(STORED_PDF_LIMITATION, PDF_LIMIT_DEFAULT);

        //RecyclerView for Documentation
        RecyclerView recyclerView = requireView().findViewById(R.id.documentation_recycler_view);
        //Recycler view size does not change. Doesn't have to get larger
        //Improve performance
        recyclerView.setHasFixedSize(true);

        //Set layout manager to manage elements in recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        //Create adapter, this adapter manages the data for the recycler view
        //Takes data and displays it
        final DocumentationRecyclerViewAdapter adapter = new DocumentationRecyclerViewAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The repository is built from the application rather than the activity, and the same
        // instance serves inserts, deletes and the PDF lookups.
        mRepository = new DocumentationRepository(requireActivity().getApplication());

        // Add an observer on the LiveData returned by getAllRecords.
        // The onChanged() method fires when the observed data changes and the view is
        // in the foreground.
        mRepository.getAllRecords().observe(getViewLifecycleOwner(), new Observer<List<DocumentationRecord>>() {
            @Override
            public void onChanged(final List<DocumentationRecord> documentationRecords) {
                // Update the cached copy of the documentationRecords in the adapter.
                if (documentationRecords != null) {
                    //Pass record list to adapter to display in recycler view
                    adapter.setRecords(documentationRecords);
                }
            }
        });

        FloatingActionButton fabAddRecord = requireView().findViewById(R.id.fab_add_record);
        fabAddRecord.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DocumentationInputDialogFragment inputDialog = new DocumentationInputDialogFragment();
                                                inputDialog.setInputDialogListener(new DocumentationInputDialogFragment.InputDialogListener() {
                                                    @Override
                                                    public void insertInput(String dateTime, String location, String vehicleRegistration, String note, DocumentationIGurtSnapshots currentIGurts, String imageFilePath1, String imageFilePath2, String imageFilePath3) {
                                                        // Arguments are reordered into the record
                                                        // constructor's order: date, iGurts, location,
                                                        // registration, note, then the three image paths.
                                                        // `dateTime` becomes the primary key.
                                                        mRepository.insert(new DocumentationRecord(dateTime, currentIGurts, location, vehicleRegistration, note, imageFilePath1, imageFilePath2, imageFilePath3));
                                                    }
                                                });
                                                inputDialog.show(requireActivity().getSupportFragmentManager(), "InputDialogFragment");
                                            }
                                        }
        );

        adapter.setOnItemClickListener(new DocumentationRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClickDelete(final int position) {
                // Nothing is removed until the user confirms with OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_delete_title);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each path comes from the record at the tapped adapter position; `new
                        // File` throws on a null path, so each path must be non-null here.
                        File image1File = new File(adapter.getRecords().get(position).getImageFilePath1());
                        if (image1File.exists()) {
                            image1File.delete();
                        }
                        File image2File = new File(adapter.getRecords().get(position).getImageFilePath2());
                        if (image2File.exists()) {
                            image2File.delete();
                        }
                        File image3File = new File(adapter.getRecords().get(position).getImageFilePath3());
                        if (image3File.exists()) {
                            image3File.delete();
                        }
                        mRepository.delete(adapter.getRecords().get(position));

                        //Delete the record's pdf if existing
                        File pdfFile = new File(Objects.requireNonNull(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).toString() +
                                "/iGurt_" + adapter.getRecords().get(position).getDate() + ".pdf");
                        if (pdfFile.exists()) {
                            pdfFile.delete();
                        }
                    }
                });
                // Cancel does nothing beyond closing the dialog.
                builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                builder.show();
            }

            @Override
            public void onItemClickShare(final int position) {
                // With the counter at 0 the limit dialog is shown instead. Starting from 5, the
                // fifth share leaves 0 and the sixth tap shows the alert.
                if (currentPdfCounter > 0) {
                    // createPdf sets pdfFileName, so it must run before the file is built below.
                    // It takes the position in the whole list, not the one among the shown records.
                    createPdf(Objects.requireNonNull(mRepository.getAllRecords().getValue()).indexOf(adapter.getRecords().get(position)));

                    File file = new File(pdfFileName);
                    // The authority, the package name plus `.fileprovider`, must match a
                    // `FileProvider` declared for the app, or `getUriForFile` throws.
                    Uri path = FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setDataAndType(path, "application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    // Without this flag the receiving app could not read the `content` URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, "Choose app:"));

                    // The count drops once the chooser has been started, whether or not the user
                    // then picks a target.
                    currentPdfCounter--;
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    alert.setTitle(getString(R.string.dialog_title_limit_reached));
                    alert.setMessage(getString(R.string.dialog_text_limit_reached));
                    alert.setPositiveButton("OK", null);
                    alert.show();
                }
            }
        });

        ImageButton button_filter_time = requireView().findViewById(R.id.button_filter_time);
        button_filter_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        TextView label_filter_time = requireView().findViewById(R.id.label_filter_time);
                        // The week and month items set the filter and show the active label; any
                        // other item clears the filter and restores the default label.
                        switch (item.getItemId()) {
                            case R.id.item_week:
                                adapter.setTimeFilter(DocumentationRecyclerViewAdapter.TimeFilter.WEEK);
                                label_filter_time.setText(getString(R.string.filter_active));
                                break;
                            case R.id.item_month:
                                adapter.setTimeFilter(DocumentationRecyclerViewAdapter.TimeFilter.MONTH);
                                label_filter_time.setText(getString(R.string.filter_active));
                                break;
                            default:
                                adapter.clearFilter();
                                label_filter_time.setText(getString(R.string.filter_by_date));
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.inflate(R.menu.document_filter_menu);
                popupMenu.show();
            }
        });

        final Button button_filter_images = requireView().findViewById(R.id.button_set_image);
        button_filter_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the toggle returns true the button shows the hide-images text, otherwise
                // the show-images text.
                if (adapter.toggleImageFilter()) {
                    button_filter_images.setText(getString(R.string.button_hide_images));
                }
                else {
                    button_filter_images.setText(getString(R.string.button_show_images));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The counter is saved asynchronously with `apply`, so a relaunch reads the lowered count.
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt(STORED_PDF_LIMITATION, currentPdfCounter);
        preferencesEditor.apply();
    }

    /**
     * Reads the record at `position` from the repository's current LiveData value, which must be
     * non-null with the index in range. It writes a PDF for it to the downloads directory and
     * leaves the path in `pdfFileName`. Caught errors are only printed, and the caller then shares
     * whatever `pdfFileName` holds.
     */
    private void createPdf(int position) {
        Document document = new Document();
        pdfFileName = "";
        try {
            //Define pdf file name and directory
            pdfFileName = Objects.requireNonNull(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).toString() +
                    "/iGurt_" + Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getDate() + ".pdf";
            // The writer must be attached to the document before `open`; it streams the pages into
            // the file named above.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFileName));

            //Open pdf file for editing
            document.open();

            //Set logo into pdf document
            Bitmap bpwLogo = BitmapFactory.decodeResource(getResources(), R.drawable.bpw_logo);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The drawable is re-encoded to PNG bytes because the iText `Image` is built from a
            // byte array; PNG is lossless, so the quality value has no effect.
            bpwLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bpwLogoByteArray = stream.toByteArray();

            Image bpwLogoImage = Image.getInstance(bpwLogoByteArray);
            bpwLogoImage.scalePercent(30);
            // `TEXTWRAP` lets the following title and text flow beside the logo rather than below
            // it.
            bpwLogoImage.setAlignment(Image.RIGHT | Image.TEXTWRAP);
            document.add(bpwLogoImage);

            //Define fonts to be used in pdf
            Font fontHead = new Font(Font.FontFamily.UNDEFINED, 18, Font.BOLD);
            Font fontBody1 = new Font(Font.FontFamily.UNDEFINED, 14, Font.BOLD);
            Font fontBody2 = new Font(Font.FontFamily.UNDEFINED, 12, Font.NORMAL);

            //Set document header into pdf document
            Paragraph chapter = new Paragraph(getString(R.string.document_title), fontHead);
            chapter.setAlignment(Element.ALIGN_CENTER);
            document.add(chapter);

            //Insert a new line into document
            document.add(Chunk.NEWLINE);

            //Set the date into pdf
            String date = Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getDate();
            // Drops the last three characters of the date; for example, a value ending in
            // `12:34:56` becomes `12:34`. A date shorter than three characters would make
            // `substring` throw.
            date = date.substring(0, date.length() - 3);
            Paragraph paragraph = new Paragraph(date, fontHead);
            document.add(paragraph);

            //Set location into pdf
            paragraph = new Paragraph(Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getLocation(), fontHead);
            document.add(paragraph);

            //Insert a new line into document
            document.add(Chunk.NEWLINE);

            //Set vehicle registration information
            paragraph = new Paragraph(getString(R.string.label_vehicle_registration), fontBody2);
            document.add(paragraph);
            paragraph = new Paragraph(Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getVehicleRegistration(), fontBody1);
            paragraph.setIndentationLeft(16.0f);
            document.add(paragraph);

            //Insert a new line into document
            document.add(Chunk.NEWLINE);

            //Set note information
            paragraph = new Paragraph(getString(R.string.label_note), fontBody2);
            document.add(paragraph);
            paragraph = new Paragraph(Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getNote(), fontBody1);
            paragraph.setIndentationLeft(16.0f);
            document.add(paragraph);

            //Insert a new line into document
            document.add(Chunk.NEWLINE);

            //Set iGurt information
            paragraph = new Paragraph(getString(R.string.label_igurts), fontBody2);
            document.add(paragraph);
            // Writes one indented line per snapshot, as id, three spaces, tension and `daN`; for
            // example, id `A1` with tension 250 gives `A1   250 daN`.
            for (DocumentationIGurtSnapshot igurt : Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getIGurts().getIGurts()) {
                paragraph = new Paragraph(igurt.getId() + "   " + igurt.getTension() + " daN", fontBody1);
                paragraph.setIndentationLeft(16.0f);
                document.add(paragraph);
            }

            //Insert a new line into document
            document.add(Chunk.NEWLINE);

            //Get image file paths from database record
            String[] imageFilePaths = {"", "", ""};
            // An image path read here must not be null, because `equals` is called on it in the
            // loop below.
            imageFilePaths[0] = Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getImageFilePath1();
            imageFilePaths[1] = Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getImageFilePath2();
            imageFilePaths[2] = Objects.requireNonNull(mRepository.getAllRecords().getValue()).get(position).getImageFilePath3();

            //Add images to pdf document
            float images_width = 0.0f;
            for (String imageFilePath : imageFilePaths) {
                // Empty paths mean no image was attached and are skipped.
                if (!imageFilePath.equals("")) {
                    Image iGurtImage = Image.getInstance(imageFilePath);
                    //Set image to PDF document with resizing
                    //Calculate scaling factor to fit the page width
                    float scaler = (((document.getPageSize().getWidth() - document.leftMargin()
                            - document.rightMargin() - images_width) / iGurtImage.getWidth()) * 100);
                    iGurtImage.scalePercent(scaler);
                    iGurtImage.setAlignment(Image.MIDDLE | Image.TEXTWRAP);
                    document.add(iGurtImage);
                }
            }

        } catch (FileNotFoundException | DocumentException error) {
            error.printStackTrace();
        } catch (IOException error) {
            error.printStackTrace();
        }
        // Closing finishes and flushes the file; it runs after the caught errors too, before the
        // caller builds the share URI.
        document.close();
    }
}
