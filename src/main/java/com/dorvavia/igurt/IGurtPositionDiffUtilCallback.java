package com.dorvavia.igurt;

import androidx.recyclerview.widget.DiffUtil;

public class IGurtPositionDiffUtilCallback extends DiffUtil.Callback {

    private IGurtArrayList mOldList;
    private IGurtArrayList mNewList;

    IGurtPositionDiffUtilCallback ( IGurtArrayList oldList, IGurtArrayList newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the device ID, so a device whose readings change is shown as moved or
        // changed, not removed and added.
        return (mOldList.get(oldItemPosition).getDeviceId().equals(mNewList.get(newItemPosition).getDeviceId()));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Current tension, target tension, product type, validation and battery alarm are
        // compared; changes to other fields don't trigger a row rebind. The == on these values
        // assumes primitive or otherwise identity-comparable return types.
        return ((mOldList.get(oldItemPosition).getCurrentTension() == mNewList.get(newItemPosition).getCurrentTension()) &&
                (mOldList.get(oldItemPosition).getTargetTension() == mNewList.get(newItemPosition).getTargetTension()) &&
                (mOldList.get(oldItemPosition).getProductType() == mNewList.get(newItemPosition).getProductType()) &&
                (mOldList.get(oldItemPosition).isValidated() == mNewList.get(newItemPosition).isValidated()) &&
                (mOldList.get(oldItemPosition).getBatteryAlarm() == mNewList.get(newItemPosition).getBatteryAlarm()));
    }
}
