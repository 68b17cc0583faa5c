/*
 * Builds a two-button alert dialog whose title, message and button labels come from the arguments
 * bundle that newInstance fills, so the texts survive when the fragment is recreated. Button
 * clicks are forwarded to the hosting context, which onAttach requires to implement
 * RequestPermissionDialogListener, and each call passes the fragment itself so the host can tell
 * which dialog answered.
 */
package com.dorvavia.igurt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class RequestPermissionDialogFragment extends DialogFragment {

    static final String ARG_TITLE = "argTitle";
    static final String ARG_POSITIVE_BUTTON = "argPositiveButton";
    private static final String ARG_RATIONALE = "argRationale";
    private static final String ARG_NEGATIVE_BUTTON = "argNegativeButton";

    public interface RequestPermissionDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private RequestPermissionDialogListener mListener;


    /**
     * The rationale is stored as a CharSequence, so styled text keeps its formatting; the other
     * values are plain strings.
     */
    static RequestPermissionDialogFragment newInstance(String strTitle, CharSequence strRationale, String strPositive, String strNegative) {
        RequestPermissionDialogFragment fragment = new RequestPermissionDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, strTitle);
        args.putCharSequence(ARG_RATIONALE, strRationale);
        args.putString(ARG_POSITIVE_BUTTON, strPositive);
        args.putString(ARG_NEGATIVE_BUTTON, strNegative);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Empty strings are used when the fragment was created without arguments.
        String title = "";
        CharSequence rationale = "";
        String positiveButton = "";
        String negativeButton = "";

        if (args != null) {
            title = args.getString(ARG_TITLE);
            rationale = args.getCharSequence(ARG_RATIONALE);
            positiveButton = args.getString(ARG_POSITIVE_BUTTON);
            negativeButton = args.getString(ARG_NEGATIVE_BUTTON);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // mListener was set in onAttach, which runs before the dialog is created.
                        mListener.onDialogPositiveClick(RequestPermissionDialogFragment.this);
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(RequestPermissionDialogFragment.this);
                    }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here, with a message naming it,
            // instead of later at the first click.
            mListener = (RequestPermissionDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement RequestPermissionDialogListener");
        }
    }

}
