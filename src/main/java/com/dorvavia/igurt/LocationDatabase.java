package com.dorvavia.igurt;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * There is one entity and the schema is at version 1. Because of the destructive fallback, any
 * version change wipes the stored positions.
 */
@Database(entities = {Position.class}, version = 1)
public abstract class LocationDatabase extends RoomDatabase {

    private static final String DB_NAME = "app_db";
    private static final Object mAccessLock = new Object();
    private static LocationDatabase mInstance;

    /*
    Room best practice: Create a singleton, to avoid having multiple instances of
    the database opened at the same time.
    The singleton method needs a context in order to be able to access the database
     */
    public static synchronized LocationDatabase getInstance(Context context) {

        if (mInstance == null) {
            // without DestructiveMigration, Room will throw an IllegalStateException
            // when the database schema or version changes
            mInstance = Room.databaseBuilder(context, LocationDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();
        }

        return mInstance;
    }

    // A single lock shared by every instance, meant for callers that have to group several DAO
    // operations together.
    public Object getAccessLock() {
        return mAccessLock;
    }

    public abstract PositionDao positionDao();
}
