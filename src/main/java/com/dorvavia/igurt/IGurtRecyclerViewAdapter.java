/*
 * Shows devices as tiles in a RecyclerView. setIGurtDevicesList diffs an incoming list against the
 * held one, stores a copy of each entry and dispatches the diff. onBindViewHolder then paints each
 * tile from the held list. The views of a tile are looked up once in onCreateViewHolder and kept
 * in a ViewHolder for reuse. A tap reports the tapped device's full id to the listener given to
 * setIGurtClickListener, which must be set before the first tap because onClick calls it without a
 * check.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

public class IGurtRecyclerViewAdapter extends RecyclerView.Adapter<IGurtRecyclerViewAdapter.ViewHolder> {

    /**
     * Held list that getItemCount and every bind read. Only setIGurtDevicesList assigns it, and it
     * replaces the list as a whole rather than editing it in place.
     */
    private IGurtArrayList mIGurtDevices = new IGurtArrayList();
    /**
     * Used to inflate tiles and format strings, and passed to the progress bar and shadow setters
     * on each bind.
     */
    private Context mContext;
    private OnIGurtClickListener mIGurtClickListener;

    // Constructor
    IGurtRecyclerViewAdapter(Context context) {

        this.mContext = context;
    }

    /**
     * Diffs the held list against the new one, then holds copies of the new entries and tells
     * RecyclerView the steps of the diff, so getItemCount matches what RecyclerView was told.
     * Entries are rebuilt with createIGurt, so later edits to the caller's objects do not reach
     * the held list.
     */
    void setIGurtDevicesList(final IGurtArrayList iGurtDevices) {

        // The old list goes first and the new list second, so the diff describes how to get from
        // the tiles now shown to the new ones.
        IGurtPositionDiffUtilCallback diffUtilCallback = new IGurtPositionDiffUtilCallback(mIGurtDevices, iGurtDevices);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);

        // The steps are dispatched in the order of the diff's intermediate positions, which are
        // not positions of the new list, so the held list is replaced as a whole.
        IGurtArrayList newIGurtDevices = new IGurtArrayList();
        for (int position = 0; position < iGurtDevices.size(); position++) {
            newIGurtDevices.add(createIGurt(position, iGurtDevices));
        }
        mIGurtDevices = newIGurtDevices;
        // Dispatch comes after the swap, so onBindViewHolder reads the new entries when
        // RecyclerView rebinds the changed tiles.
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Builds a fresh IGurt from the entry at position by copying eleven properties through getter
     * and setter pairs. Any IGurt property not copied here keeps the value that new IGurt() starts
     * with.
     */
    private IGurt createIGurt(int position, @NonNull IGurtArrayList iGurtDevices) {

        IGurt newIGurt = new IGurt();
        newIGurt.setProductType(iGurtDevices.get(position).getProductType());
        newIGurt.setDeviceId(iGurtDevices.get(position).getDeviceId());
        newIGurt.setDeviceIdShort(iGurtDevices.get(position).getDeviceIdShort());
        newIGurt.setCurrentTension(iGurtDevices.get(position).getCurrentTension());
        newIGurt.setTargetTension(iGurtDevices.get(position).getTargetTension());
        newIGurt.setMaxCurrentTensionFlag(iGurtDevices.get(position).getMaxCurrentTensionFlag());
        newIGurt.setMaxTargetTensionFlag(iGurtDevices.get(position).getMaxTargetTensionFlag());
        newIGurt.setBatteryAlarm(iGurtDevices.get(position).getBatteryAlarm());
        newIGurt.setState(iGurtDevices.get(position).getState());
        newIGurt.setValidated(iGurtDevices.get(position).isValidated());
        newIGurt.setCounterTargetTension(iGurtDevices.get(position).getCounterTargetTension());
        return newIGurt;
    }

    void setIGurtClickListener(OnIGurtClickListener listener) {

        mIGurtClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The cast needs the root of listitem_device to be a ConstraintLayout. attachToRoot is
        // false because RecyclerView adds the view to parent itself.
        ConstraintLayout device = (ConstraintLayout) LayoutInflater.from(mContext).inflate(R.layout.listitem_device, parent, false);
        ViewHolder viewHolder = new ViewHolder(device);
        // Child views are found once here and cached in the holder, so binding a recycled tile
        // needs no lookups.
        viewHolder.mDeviceId = device.findViewById(R.id.device_id);
        viewHolder.mCurrentTension = device.findViewById(R.id.current_tension);
        viewHolder.mIGurtProgressBar = device.findViewById(R.id.tile_graphic);
        viewHolder.mBackgroundShadow = device.findViewById(R.id.outline_of_set);
        viewHolder.mBatteryWarning = device.findViewById(R.id.battery_warning);
        viewHolder.mCarSymbol = device.findViewById(R.id.car);
        viewHolder.mTruckSymbol = device.findViewById(R.id.truck);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The listener reads the position at tap time rather than the bound position, because diff
        // updates can move a tile without rebinding it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // a tile being removed has no position any more
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reports the full device id, while the tile's text shows the short id.
                    mIGurtClickListener.onIGurtClick(mIGurtDevices.get(holder.getAdapterPosition()).getDeviceId());
                }
            }
        });

        holder.mDeviceId.setText(mIGurtDevices.get(position).getDeviceIdShort());
        String currentValue = mContext.getString(R.string.current_value, mIGurtDevices.get(position).getCurrentTension());

        // Both branches set the bar's flag, because a recycled holder would otherwise keep the
        // flag of the tile it showed last. The "> " prefix is added only to the text.
        if (mIGurtDevices.get(position).getMaxCurrentTensionFlag()) {
            currentValue = "> " + currentValue;
            holder.mIGurtProgressBar.setMaxCurrentTensionFlag(true);
        } else
            holder.mIGurtProgressBar.setMaxCurrentTensionFlag(false);

        holder.mCurrentTension.setText(currentValue);


        if (mIGurtDevices.get(position).getMaxTargetTensionFlag())
            holder.mIGurtProgressBar.setMaxTargetTensionFlag(true);

        else
            holder.mIGurtProgressBar.setMaxTargetTensionFlag(false);

        // View type and values are set on every bind, since a holder may come back from another
        // position.
        holder.mIGurtProgressBar.setViewType(mContext, IGurtProgressBar.ViewType.TILE);
        holder.mIGurtProgressBar.setTargetValue(mIGurtDevices.get(position).getTargetTension());
        holder.mIGurtProgressBar.setCurrentValue(mIGurtDevices.get(position).getCurrentTension());

        // Maps the device state to the bar state one for one. A state matching none of the four
        // leaves the bar in whatever state the holder had when last bound.
        if (mIGurtDevices.get(position).getState() == IGurt.State.ALARM)
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.ALARM);

        else if (mIGurtDevices.get(position).getState() == IGurt.State.WARNING)
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.WARNING);

        else if (mIGurtDevices.get(position).getState() == IGurt.State.NORMAL)
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.NORMAL);

        else if (mIGurtDevices.get(position).getState() == IGurt.State.INACTIVE)
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.INACTIVE);

        if (!mIGurtDevices.get(position).getBatteryAlarm())
            holder.mBatteryWarning.setVisibility(View.INVISIBLE);
        else {
            holder.mBatteryWarning.setImageResource(R.drawable.battery_alarm);
            holder.mBatteryWarning.setVisibility(View.VISIBLE);
        }

        if (mIGurtDevices.get(position).isValidated())
            holder.mBackgroundShadow.setVisible(mContext, true);
        else
            holder.mBackgroundShadow.setVisible(mContext, false);

        // Product type 0 hides both symbols, 1 shows the car and 2 shows the truck. Any other
        // value changes neither, so a recycled tile keeps its previous symbols.
        if (mIGurtDevices.get(position).getProductType() == 0) {
            holder.mCarSymbol.setVisibility(View.INVISIBLE);
            holder.mTruckSymbol.setVisibility(View.INVISIBLE);
        }
        if (mIGurtDevices.get(position).getProductType() == 1) {
            holder.mCarSymbol.setVisibility(View.VISIBLE);
            holder.mTruckSymbol.setVisibility(View.INVISIBLE);
        }
        if (mIGurtDevices.get(position).getProductType() == 2) {
            holder.mCarSymbol.setVisibility(View.INVISIBLE);
            holder.mTruckSymbol.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {

        // Counts the held list, which is swapped before the diff is dispatched, so the count
        // agrees with the notifications RecyclerView receives.
        return mIGurtDevices.size();
    }

    @Override
    public long getItemId(int position) {

        // Returns the position as the id, so a device's id changes when it moves in the list.
        return position;
    }


    /**
     * The fields are filled by the adapter's onCreateViewHolder, not by the constructor. Because
     * this class is nested, its private fields are reachable from the adapter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mDeviceId;
        private TextView mCurrentTension;
        private IGurtProgressBar mIGurtProgressBar;
        private IGurtDeviceShadow mBackgroundShadow;
        private ImageView mBatteryWarning;
        private ImageView mCarSymbol;
        private ImageView mTruckSymbol;

        // Constructor
        private ViewHolder(ConstraintLayout device) {
            super(device);
        }


    }

    /**
     * Called on a tile tap with the tapped device's full id.
     */
    public interface OnIGurtClickListener {
        void onIGurtClick(String deviceId);
    }
}
