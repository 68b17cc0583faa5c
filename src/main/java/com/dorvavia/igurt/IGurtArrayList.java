/*
 * Keeps the known devices, one entry per device ID, merges new readings into existing entries, and
 * offers lookups by ID, a sort order and per-state counts. addDevice and removeDevice find entries
 * through getPositionOfItemWithId, which, like containsId, skips null entries and stops at the
 * first match.
 */
package com.dorvavia.igurt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

//----------------------------------------------
// IGurt-Liste
//----------------------------------------------

@SuppressWarnings("serial")
class IGurtArrayList extends ArrayList<IGurt>
{
    // Gerät hinzufügen oder updaten
    void addDevice(IGurt device)
    {
        // A known ID keeps its existing object, which takes over the new data, so references held
        // elsewhere stay current.
        if (containsId(device.getDeviceId()))
        {
            int positionOfIGurt = getPositionOfItemWithId(device.getDeviceId());
            get(positionOfIGurt).update(device);
        }
        else
        {
            // A new device is appended, and its state is then computed through updateState.
            add(device);
            int positionOfIGurt = getPositionOfItemWithId(device.getDeviceId());
            get(positionOfIGurt).update(device);
            device.updateState();
        }
    }

    void removeDevice(IGurt device)
    {
        if (containsId(device.getDeviceId()))
        {
            int positionOfIGurt = getPositionOfItemWithId(device.getDeviceId());
            // Removal goes by ID, so a different object with the same ID still removes the stored
            // entry.
            remove(positionOfIGurt);
        }
    }

    // Geräte sortieren (nach Targetwert, validiert nach oben)
    void sortList()
    {
        // Two passes are used. Collections.sort is stable, so the second pass, by validated flag,
        // keeps the ascending counter order inside each group. Example:
        // (false,3),(true,5),(true,2) becomes (true,2),(true,5),(false,3).
        Collections.sort(this, new Comparator<IGurt>()
        {
            @Override
            public int compare(IGurt iGurtLeft, IGurt iGurtRight)
            {
                return Integer.compare(iGurtLeft.getCounterTargetTension(), iGurtRight.getCounterTargetTension());
            }
        });
        Collections.sort(this, new Comparator<IGurt>()
        {
            @Override
            public int compare(IGurt iGurtLeft, IGurt iGurtRight)
            {
                return Boolean.compare(iGurtRight.isValidated(), iGurtLeft.isValidated());
            }
        });
    }

    // enthält die Liste ein Gerät mit der ID id?
    boolean containsId(String id)
    {
        for (IGurt iGurt : this)
        {
            if (iGurt != null && iGurt.getDeviceId().equals(id))
                return true;
        }
        return false;
    }

    // Position des Items mit der ID id in der Liste
    int getPositionOfItemWithId(String id)
    {
        for (int i = 0; i < size(); i++)
        {
            if (get(i) != null && get(i).getDeviceId().equals(id))
                return i;
        }
        // -1 signals no match; callers check for a negative position.
        return -1;
    }

    // Anzahl der Geräte mit Alarm-State
    int getItemCountAlarmState()
    {
        int count = 0;
        for (int i = 0; i < size(); i++)
        {
            // Only devices with a target tension above zero count, so entries without a set target
            // are left out of all three totals.
            if (get(i).getState() == IGurt.State.ALARM && get(i).getTargetTension() > 0)
            {
                count++;
            }
        }
        return count;
    }

    // Anzahl der Geräte mit Warning-State
    int getItemCountWarningState()
    {
        int count = 0;
        for (int i = 0; i < size(); i++)
        {
            if (get(i).getState() == IGurt.State.WARNING && get(i).getTargetTension() > 0)
            {
                count++;
            }
        }
        return count;
    }

    // Anzahl der Geräte mit Normal-State
    int getItemCountNormalState()
    {
        int count = 0;
        for (int i = 0; i < size(); i++)
        {
            if (get(i).getState() == IGurt.State.NORMAL && get(i).getTargetTension() > 0)
            {
                count++;
            }
        }
        return count;
    }
}
