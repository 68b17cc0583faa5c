/*
 * Holds a list of iGurts and reduces them to a single State plus a device count. The add, remove
 * and validateData methods change the list and then call evaluate, which recounts states and sets
 * mHasNewData. A caller polls isHasNewData and resets it with clearHasNewData.
 */
package com.dorvavia.igurt;

public class IGurtPosition {

    private IGurtArrayList mIGurts;
    private State mState;
    private int mCount;
    private boolean mHasNewData;

    public IGurtPosition() {
        mIGurts = new IGurtArrayList();
        mState = State.INACTIVE;
        mCount = 0;
        mHasNewData = true;
    }

    public enum State {
        ALARM,
        WARNING,
        NORMAL,
        INACTIVE
    }

    public void evaluate() {

        mCount = mIGurts.size();
        int numInactive = 0;
        int numNormal = 0;
        int numWarning  = 0;
        int numAlarm = 0;

        for (int cnt = 0; cnt < mCount; cnt++) {

            switch (mIGurts.get(cnt).getState()) {
                case INACTIVE:
                    numInactive++;
                    break;
                case NORMAL:
                    numNormal++;
                    break;
                case WARNING:
                    numWarning++;
                    break;
                case ALARM:
                    numAlarm++;
                    break;
            }
        }
        // The checks run in order and later ones overwrite earlier ones, so alarm beats warning,
        // warning beats inactive or normal, and an empty list ends as INACTIVE. For example, one
        // WARNING and one ALARM give ALARM, and one NORMAL and one INACTIVE give INACTIVE.
        if ((numInactive > 0) && (numAlarm == 0) && (numWarning == 0)) {
            mState = State.INACTIVE;
        }
        if (numInactive == mCount) {
            mState = State.INACTIVE;
        }
        if (numNormal == mCount) {
            mState = State.NORMAL;
        }
        if (numWarning > 0) {
            mState = State.WARNING;
        }
        if (numAlarm > 0) {
            mState = State.ALARM;
        }
        if (mCount == 0) {
            mState = State.INACTIVE;
        }
        mHasNewData = true;
    }

    public void removeIGurt (IGurt iGurt) {
        mIGurts.removeDevice(iGurt);
        evaluate();
    }

    public void addIGurt(IGurt iGurt) {
        mIGurts.addDevice(iGurt);
        evaluate();
    }

    public IGurtArrayList getIGurts() {
        return mIGurts;
    }

    public void validateData(IGurt iGurt) {
        // An id not in the list gives -1, so nothing is updated, but evaluate still runs and flags
        // new data.
        int pos = mIGurts.getPositionOfItemWithId(iGurt.getDeviceId());

        if (pos != -1) {
            mIGurts.get(pos).update(iGurt);
            mIGurts.get(pos).updateState();
        }
        evaluate();
    }

    public boolean isHasNewData() {
        return mHasNewData;
    }

    public void clearHasNewData() {
        mHasNewData = false;
    }

    State getState() {
        return mState;
    }

    int getCount() {
        return mCount;
    }

}
