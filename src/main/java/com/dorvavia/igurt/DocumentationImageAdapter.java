package com.dorvavia.igurt;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a record's photos: one page for each image file path; "" marks an empty slot and
 * gets no page.
 */
public class DocumentationImageAdapter extends PagerAdapter {
    private List<String> mImageFilePaths = new ArrayList<>();

    void setImages(String[] imageFilePaths) {
        mImageFilePaths = new ArrayList<>();
        for (String imageFilePath : imageFilePaths) {
            if (!imageFilePath.equals("")) {
                mImageFilePaths.add(imageFilePath);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageFilePaths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(mImageFilePaths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * A recycled record row gets other photos, so every page is made anew after setImages.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
