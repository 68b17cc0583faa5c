/*
 * Feeds a RecyclerView of small device tiles from a list of IGurt objects and reports taps as
 * device ids. setIGurtDevicesList diffs the held list against a new one, swaps in copies and
 * dispatches the diff so rows update. onCreateViewHolder looks up each tile's views once, and
 * onBindViewHolder pushes one device's tension values, flags, state, validation and product type
 * into them. The held list mIGurtDevices is read by binding, clicks, getItemCount and getIGurt,
 * and only setIGurtDevicesList replaces it. A listener must be set before any tile is tapped,
 * because the click handler calls it without a null check.
 */
package com.dorvavia.igurt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

public class IGurtPositionSelectRecyclerViewAdapter extends RecyclerView.Adapter<IGurtPositionSelectRecyclerViewAdapter.ViewHolder>
{
    /**
     * Starts empty, so getItemCount returns 0 until the first setIGurtDevicesList call.
     */
    private IGurtArrayList mIGurtDevices;
    private Context mContext;
    private OnIGurtClickListener mIGurtClickListener;

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView mDeviceId;
        private TextView mCurrentTension;
        private ImageView mBatteryWarning;
        private IGurtProgressBar mIGurtProgressBar;
        private IGurtDeviceShadow mBackgroundShadow;
        private ImageView mCarSymbol;
        private ImageView mTruckSymbol;


        private ViewHolder(ConstraintLayout device)
        {
            super(device);
        }
    }

    /**
     * The context is used for inflating tiles and is also passed to the progress bar and shadow
     * setters on every bind.
     */
    IGurtPositionSelectRecyclerViewAdapter(Context context)
    {
        mIGurtDevices = new IGurtArrayList();
        mContext = context;
    }

    void setIGurtClickListener(OnIGurtClickListener iGurtClickListener)
    {
        this.mIGurtClickListener = iGurtClickListener;
    }

    public interface OnIGurtClickListener
    {
        void onIGurtClick(String iGurtDeviceId);
    }

    void setIGurtDevicesList(IGurtArrayList iGurtDevices)
    {
        // The diff is computed before the held list is swapped, so the callback compares the
        // current contents with the incoming list; calculateDiff runs on the calling thread.
        IGurtPositionDiffUtilCallback diffUtilCallback = new IGurtPositionDiffUtilCallback(mIGurtDevices, iGurtDevices);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffUtilCallback);

        // The diff's steps carry intermediate positions, not positions of the new list, so the
        // held list is replaced as a whole by fresh copies and the steps go to RecyclerView. Later
        // changes to the caller's objects do not reach this list until the next call.
        IGurtArrayList newIGurtDevices = new IGurtArrayList();
        for (int position = 0; position < iGurtDevices.size(); position++) {
            newIGurtDevices.add(createIGurt(position, iGurtDevices));
        }
        mIGurtDevices = newIGurtDevices;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Builds a new IGurt holding the listed values of the device at position, so the adapter's
     * rows do not share objects with the caller's list.
     */
    private IGurt createIGurt(int position, IGurtArrayList iGurtDevices)
    {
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

    // Create new views (invoked by the layout manager)
    @Override
    public IGurtPositionSelectRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        LayoutInflater infl = LayoutInflater.from(mContext);

        // attachToRoot is false because RecyclerView attaches item views itself; the cast requires
        // the layout's root to be a ConstraintLayout.
        ConstraintLayout constraintLayout = (ConstraintLayout)infl.inflate(R.layout.listitem_device_small,
                parent, false);

        ViewHolder vh = new ViewHolder(constraintLayout);
        // Child views are looked up once per holder here, so each bind reuses the cached
        // references instead of searching the tree again.
        vh.mDeviceId = constraintLayout.findViewById(R.id.device_id);
        vh.mIGurtProgressBar = constraintLayout.findViewById(R.id.tile_graphic);
        vh.mBackgroundShadow = constraintLayout.findViewById(R.id.outline_of_set);
        vh.mCarSymbol = constraintLayout.findViewById(R.id.car);
        vh.mTruckSymbol = constraintLayout.findViewById(R.id.truck);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        IGurt iGurt = mIGurtDevices.get(position);

        // A new listener is set on every bind; it reads the holder's position at click time rather
        // than capturing position, since the row may have moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pass the clicked device id to the registered listener; a row being removed has
                // no position any more
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mIGurtClickListener.onIGurtClick(mIGurtDevices.get(holder.getAdapterPosition()).getDeviceId());
                }
            }
        });

        holder.mDeviceId.setText(iGurt.getDeviceIdShort());

        // Both branches set the flag explicitly because holders are recycled, and a reused tile
        // would otherwise keep the previous device's flag.
        if (iGurt.getMaxCurrentTensionFlag()) {
            holder.mIGurtProgressBar.setMaxCurrentTensionFlag(true);
        } else {
            holder.mIGurtProgressBar.setMaxCurrentTensionFlag(false);
        }


        if (mIGurtDevices.get(position).getMaxTargetTensionFlag())
        {
            holder.mIGurtProgressBar.setMaxTargetTensionFlag(true);
        }
        else {
            holder.mIGurtProgressBar.setMaxTargetTensionFlag(false);
        }

        holder.mIGurtProgressBar.setViewType(mContext, IGurtProgressBar.ViewType.TILE);

        // Target and current tension are set after the view type, on every bind, from the held
        // copy at this position.
        holder.mIGurtProgressBar.setTargetValue(mIGurtDevices.get(position).getTargetTension());

        holder.mIGurtProgressBar.setCurrentValue(mIGurtDevices.get(position).getCurrentTension());


        // A state other than these four matches no branch, so the progress bar keeps whatever
        // state the recycled holder last showed.
        if (iGurt.getState() == IGurt.State.ALARM) {
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.ALARM);
        } else if (iGurt.getState() == IGurt.State.WARNING) {
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.WARNING);
        } else if (iGurt.getState() == IGurt.State.NORMAL) {
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.NORMAL);
        } else if (iGurt.getState() == IGurt.State.INACTIVE) {
            holder.mIGurtProgressBar.setState(mContext, IGurtProgressBar.State.INACTIVE);
        }

        // Validation decides whether the outline shadow is shown; setting both cases explicitly
        // clears it on reused tiles.
        if (iGurt.isValidated()) {
            holder.mBackgroundShadow.setVisible(mContext, true);
        } else {
            holder.mBackgroundShadow.setVisible(mContext, false);
        }

        // Product type 1 shows the car symbol, 2 the truck symbol, 0 neither
        if (iGurt.getProductType()==0){
            holder.mCarSymbol.setVisibility(View.INVISIBLE);
            holder.mTruckSymbol.setVisibility(View.INVISIBLE);
        }

        if (iGurt.getProductType()==1){
            holder.mCarSymbol.setVisibility(View.VISIBLE);
            holder.mTruckSymbol.setVisibility(View.INVISIBLE);

        }

        // A product type outside 0 to 2 matches none of the three checks, so both symbols keep
        // their visibility from the previous bind.
        if (iGurt.getProductType()==2){
            holder.mCarSymbol.setVisibility(View.INVISIBLE);
            holder.mTruckSymbol.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of the dataset (invoked by the layout manager)

    @Override
    public int getItemCount()
    {
        return mIGurtDevices.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id equals the position, so a device's id changes whenever it moves in the list.
        return position;
    }


    /**
     * Logs every held device id and the requested id, then returns the held copy whose id matches.
     * What happens for an id not in the list depends on what getPositionOfItemWithId returns for
     * it.
     */
    public IGurt getIGurt(String deviceId)
    {
        for (int cnt=0; cnt < mIGurtDevices.size();cnt++ ) {
            Log.d("logdatabase", "all igurt devices: " + String.valueOf(cnt) + " " + mIGurtDevices.get(cnt).getDeviceId());
        }
        Log.d("logdatabase","call to getIGurt selected "+deviceId);
        return mIGurtDevices.get(mIGurtDevices.getPositionOfItemWithId(deviceId));
    }
}
