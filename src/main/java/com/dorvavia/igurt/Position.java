package com.dorvavia.igurt;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One iGurt assigned to a car position: trailer type, side (ATPFragment.HIGH or LOW) and the
 * index of the position on that side.
 */
@Entity
public class Position {

    @PrimaryKey
    @NonNull
    public String id;

    public int trailertype;

    public int side;

    public int position;
}
