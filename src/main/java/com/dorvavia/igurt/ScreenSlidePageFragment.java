package com.dorvavia.igurt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A single page of the screen slide, showing a title, an image, a text and an optional button
 * that closes the activity.
 */
public class ScreenSlidePageFragment extends Fragment implements View.OnClickListener {

    private String mTitle;
    private int mImageId;
    private String mText;
    private Boolean mShowButton;

    private static final String ARG_TITLE = "title";
    private static final String ARG_IMAGE_ID = "imageId";
    private static final String ARG_TEXT = "text";
    private static final String ARG_SHOW_BUTTON = "showButton";

    /**
     * The system recreates a page through this constructor, after a rotation or a process
     * restore; onCreate takes the values back from the arguments.
     */
    public ScreenSlidePageFragment() {
    }

    /**
     * The values are kept in fields and in the arguments, which outlive the instance.
     */
    ScreenSlidePageFragment(String title, int imageId, String text, Boolean showButton) {

        mTitle = title;
        mImageId = imageId;
        mText = text;
        mShowButton = showButton;
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putInt(ARG_IMAGE_ID, imageId);
        arguments.putString(ARG_TEXT, text);
        arguments.putBoolean(ARG_SHOW_BUTTON, showButton);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = requireArguments().getString(ARG_TITLE);
        mImageId = requireArguments().getInt(ARG_IMAGE_ID);
        mText = requireArguments().getString(ARG_TEXT);
        mShowButton = requireArguments().getBoolean(ARG_SHOW_BUTTON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View rootView = inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

        TextView textViewTitle = rootView.findViewById(R.id.slide_page_title);
        textViewTitle.setText(mTitle);

        ImageView imageView = rootView.findViewById(R.id.slide_page_image);
        imageView.setImageResource(mImageId);
        // Appends the title to the layout's content description; String.valueOf gives "null" when
        // none is set.
        String desc = String.valueOf(imageView.getContentDescription());
        desc += mTitle;
        imageView.setContentDescription(desc);

        TextView textView = rootView.findViewById(R.id.slide_page_text);
        textView.setText(mText);

        // The click listener is attached even when the button is hidden; a click finishes the
        // hosting activity.
        Button slideButton = rootView.findViewById(R.id.slide_page_button);
        slideButton.setOnClickListener(this);

        if (mShowButton) {
            slideButton.setVisibility(View.VISIBLE);
        } else {
            slideButton.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        requireActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
