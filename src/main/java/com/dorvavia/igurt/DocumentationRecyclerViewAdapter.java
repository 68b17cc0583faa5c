/*
 * Shows documentation records in a RecyclerView, either the full list or a copy filtered to the
 * last week or month by parsing each record's date string. mIsFilterActive decides which list
 * backs positions, counts and getRecords, so a clicked position must be mapped through getRecords.
 * A separate toggle shows or hides each row's photo pager. Each row holder wires scroll, expand,
 * delete and share buttons and passes the adapter position to the OnItemClickListener.
 */
package com.dorvavia.igurt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DocumentationRecyclerViewAdapter extends RecyclerView.Adapter<DocumentationRecyclerViewAdapter.DocumentationViewHolder> {
    /**
     * setRecords swaps this reference without rebuilding mFilteredRecords; an active time filter
     * is rebuilt only by setTimeFilter.
     */
    private List<DocumentationRecord> mRecords = new ArrayList<>();
    private OnItemClickListener mListener;
    private List<DocumentationRecord> mFilteredRecords = new ArrayList<>();
    private boolean mIsFilterActive = false;
    /**
     * Starts true, so photos are shown until toggleImageFilter is first called.
     */
    private boolean mIsImageFilterActive = true;

    void setRecords(List<DocumentationRecord> records) {
        mRecords = records;
        notifyDataSetChanged();
    }

    /**
     * The records as shown, so that an adapter position picks the record at that position.
     */
    List<DocumentationRecord> getRecords() {
        return mIsFilterActive ? mFilteredRecords : mRecords;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    boolean toggleImageFilter() {
        mIsImageFilterActive = !mIsImageFilterActive;
        notifyDataSetChanged();
        // Returns the new state: true means photos are now shown.
        return mIsImageFilterActive;
    }

    void setTimeFilter(TimeFilter filter) {
        setFilteredItems(filter);
        notifyDataSetChanged();
    }

    void clearFilter() {
        mIsFilterActive = false;
        mFilteredRecords.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds mFilteredRecords from mRecords for the chosen window; ALL falls to the default
     * branch, which switches filtering off.
     */
    private void setFilteredItems(TimeFilter filter) {
        mFilteredRecords.clear();
        Date currentDate = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // The cast relies on getDateTimeInstance returning a SimpleDateFormat; it is the same
        // default format the input dialog writes dates with, so dates parse back while the locale
        // stays the same.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateTimeInstance();

        switch (filter) {
            case WEEK:
                mIsFilterActive = true;
                // The cutoff is exactly seven days before now, and after() is strict, so a record
                // dated exactly at the cutoff is left out; if now is the 10th at 12:00, the cutoff
                // is the 3rd at 12:00.
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                Date dateLastWeek = calendar.getTime();

                for (DocumentationRecord item : mRecords) {
                    try {
                        Date date = dateFormat.parse(item.getDate());
                        if (date.after(dateLastWeek)) {
                            mFilteredRecords.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MONTH:
                mIsFilterActive = true;
                // Subtracting a calendar month clamps the day: from 31 March the cutoff falls on
                // the last day of February.
                calendar.add(Calendar.MONTH, -1);
                Date dateLastMonth = calendar.getTime();

                for (DocumentationRecord item : mRecords) {
                    try {
                        Date date = dateFormat.parse(item.getDate());
                        if (date.after(dateLastMonth)) {
                            mFilteredRecords.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                mIsFilterActive = false;
        }
    }

    enum TimeFilter {
        ALL,
        WEEK,
        MONTH
    }

    @NonNull
    @Override
    public DocumentationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_record, parent, false);
        return new DocumentationViewHolder(v, mListener);
    }


    @Override
    public void onBindViewHolder(@NonNull DocumentationViewHolder holder, int position) {
        DocumentationRecord currentRecord;

        if (mIsFilterActive) {
            // The position indexes whichever list getItemCount reports, so binding and counts stay
            // consistent.
            currentRecord = mFilteredRecords.get(position);
        } else {
            currentRecord = mRecords.get(position);
        }

        if (mIsImageFilterActive) {
            // All three paths are handed over, empty ones included; the pager is hidden only when
            // all three are empty.
            holder.mImageAdapter.setImages(new String[]{
                    currentRecord.getImageFilePath1(),
                    currentRecord.getImageFilePath2(),
                    currentRecord.getImageFilePath3()
            });

            if (currentRecord.getImageFilePath1().equals("") && currentRecord.getImageFilePath2().equals("") && currentRecord.getImageFilePath3().equals("")) {
                holder.mViewPager.setVisibility(View.GONE);
            } else {
                holder.mViewPager.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mViewPager.setVisibility(View.GONE);
        }

        String date = currentRecord.getDate();
        // Drops the last three characters of the stored date, so a string ending in 10:15:30 shows
        // as ending in 10:15; the date must be at least three characters long.
        date = date.substring(0, date.length() - 3);
        holder.mDate.setText(date);
        holder.mLocation.setText(currentRecord.getLocation());
        holder.mVehicleRegistration.setText(currentRecord.getVehicleRegistration());
        holder.mNote.setText(currentRecord.getNote());

        // Cleared first because holders are reused; without it, this record's iGurts would be
        // appended to the previous record's.
        holder.mIGurts.setText("");
        for (DocumentationIGurtSnapshot iGurtSnapshot : currentRecord.getIGurts().getIGurts()) {

            holder.mIGurts.append(holder.itemView.getContext().getString(R.string.checkbox_text, iGurtSnapshot.getId(), iGurtSnapshot.getTension()));
            holder.mIGurts.append("\n");
        }
    }

    @Override
    public int getItemCount() {
        if (mIsFilterActive) {
            return mFilteredRecords.size();
        } else {
            return mRecords.size();
        }
    }

    static class DocumentationViewHolder extends RecyclerView.ViewHolder {
        ViewPager mViewPager;
        DocumentationImageAdapter mImageAdapter;
        ImageButton mButtonScrollImageRight;
        ImageButton mButtonScrollImageLeft;
        TextView mDate;
        TextView mLocation;
        TextView mVehicleRegistration;
        TextView mNote;
        TextView mIGurts;
        Button mButtonDelete;
        Button mButtonShare;
        ImageButton mButtonExpand;
        /**
         * Expansion state belongs to the holder, not to a record, and onBindViewHolder does not
         * reset it.
         */
        boolean mIsExpanded = false;
        View mExpandView;


        DocumentationViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mViewPager = itemView.findViewById(R.id.image_view_pager);
            mImageAdapter = new DocumentationImageAdapter();
            // Three empty paths and a hidden pager until onBindViewHolder sets the record's
            // images.
            mImageAdapter.setImages(new String[]{"", "", ""});
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setVisibility(View.GONE);
            mButtonScrollImageRight = itemView.findViewById(R.id.image_button_right);
            mButtonScrollImageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if last, rewind to first.
                    boolean isScrolled = mViewPager.arrowScroll(View.FOCUS_RIGHT);
                    if (!isScrolled) {
                        mViewPager.setCurrentItem(0);
                    }
                }
            });
            mButtonScrollImageLeft = itemView.findViewById(R.id.image_button_left);
            mButtonScrollImageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if first, skip to last
                    boolean isScrolled = mViewPager.arrowScroll(View.FOCUS_LEFT);
                    if (!isScrolled) {
                        mViewPager.setCurrentItem(mImageAdapter.getCount() - 1);
                    }
                }
            });

            mDate = itemView.findViewById(R.id.date);
            mLocation = itemView.findViewById(R.id.location);
            mVehicleRegistration = itemView.findViewById(R.id.vehicle_registration);
            mNote = itemView.findViewById(R.id.note);
            mIGurts = itemView.findViewById(R.id.list_igurts);
            mButtonDelete = itemView.findViewById(R.id.button_delete);
            mButtonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION while the row is being removed or
                        // rebound; otherwise the position refers to getRecords, which is the
                        // filtered list when a filter is active.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClickDelete(position);
                        }
                    }
                }
            });
            mButtonExpand = itemView.findViewById(R.id.image_button_expand);
            mButtonExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsExpanded) {
                        // mExpandView is looked up at the end of the constructor, before any click
                        // can arrive.
                        mExpandView.setVisibility(View.VISIBLE);
                        mButtonExpand.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                        mIsExpanded = true;
                    } else {
                        mExpandView.setVisibility(View.GONE);
                        mButtonExpand.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                        mIsExpanded = false;
                    }
                }
            });
            mButtonShare = itemView.findViewById(R.id.button_share);
            mButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            // Uses the same position rules as the delete button.
                            listener.onItemClickShare(position);
                        }
                    }
                }
            });
            mExpandView = itemView.findViewById(R.id.expand_area);
        }
    }

    public interface OnItemClickListener {
        void onItemClickDelete(int position);

        void onItemClickShare(int position);
    }
}
