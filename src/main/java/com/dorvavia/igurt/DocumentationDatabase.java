/*
 * Supplies one process-wide Room database for DocumentationRecord, created lazily on the first
 * request.
 */
package com.dorvavia.igurt;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {DocumentationRecord.class}, version = 1)
public abstract class DocumentationDatabase extends RoomDatabase {
    private static DocumentationDatabase instance;

    public abstract DocumentationDao documentationDao();

    // Synchronized so concurrent first calls build a single instance; the application context
    // keeps no caller's activity alive.
    public static synchronized DocumentationDatabase getInstance(Context context) {
        if (instance == null) {
            // A version change with no migration drops and recreates the table, losing stored
            // records.
            instance = Room
                    .databaseBuilder(
                            context.getApplicationContext(),
                            DocumentationDatabase.class,
                            "documentation_database"
                    )
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

}
