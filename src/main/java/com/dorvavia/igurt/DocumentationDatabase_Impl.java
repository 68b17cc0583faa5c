/*
 * Builds the SQLite open helper for schema version 1, which holds one `DocumentationRecord` table
 * plus the `room_master_table` bookkeeping row. On first open `createAllTables` builds the schema.
 * On later opens `onValidateSchema` compares the table on disk with the expected column set.
 * `onOpen` stores the database and starts the invalidation tracker, which watches only
 * `DocumentationRecord`. The DAO is created lazily and shared. `clearAllTables` empties the table
 * and then compacts the file.
 */
package com.dorvavia.igurt;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DocumentationDatabase_Impl extends DocumentationDatabase {

    /**
     * Volatile so that the unlocked first read in `documentationDao` sees a fully built instance
     * published by another thread.
     */
    private volatile DocumentationDao _documentationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {

        // The 1 passed to the delegate is the schema version; the first string after the delegate
        // equals the value `createAllTables` writes into `room_master_table`, against which
        // `RoomOpenHelper` checks an existing database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override
            //Define SQL tables
            public void createAllTables(SupportSQLiteDatabase db) {
                // `date` is a non-null primary key, so every record needs a distinct date text;
                // all other columns are nullable `TEXT`.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DocumentationRecord` (`date` TEXT NOT NULL, `iGurts` TEXT, "
                        + "`location` TEXT, `vehicleRegistration` TEXT, `note` TEXT, "
                        + "`imageFilePath1` TEXT, `imageFilePath2` TEXT, `imageFilePath3` TEXT, PRIMARY KEY(`date`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // The fixed id 42 keeps a single bookkeeping row, and `INSERT OR REPLACE`
                // overwrites it instead of failing if it already exists.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fd5b0339c7efebd2c79088fd212c1ac')");
            }

            @Override
            //Drop tables
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the record table is dropped; registered callbacks are then told a
                // destructive migration happened, so all stored records are gone.
                db.execSQL("DROP TABLE IF EXISTS `DocumentationRecord`");

                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker is initialised so that the tracker and
                // the callbacks that follow both work on the opened handle.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db){
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db){}

            @Override
            //Check that the existing table matches the expected schema
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db){
                // Eight entries, one per column of the `CREATE TABLE`; `date` alone is marked
                // not-null with primary-key position 1, and the rest are nullable with position 0.
                final HashMap<String, TableInfo.Column> _columnsDocumentationRecord = new HashMap<String, TableInfo.Column>(8);

                _columnsDocumentationRecord.put("date", new TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("iGurts", new TableInfo.Column("iGurts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("vehicleRegistration", new TableInfo.Column("vehicleRegistration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("imageFilePath1", new TableInfo.Column("imageFilePath1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("imageFilePath2", new TableInfo.Column("imageFilePath2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDocumentationRecord.put("imageFilePath3", new TableInfo.Column("imageFilePath3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));

                final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentationRecord = new HashSet<TableInfo.ForeignKey>(0);

                final HashSet<TableInfo.Index> _indicesDocumentationRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDocumentationRecord = new TableInfo("DocumentationRecord", _columnsDocumentationRecord, _foreignKeysDocumentationRecord, _indicesDocumentationRecord);
                // Reads the table as it exists on disk, so any difference in columns, types,
                // nullability, key position, foreign keys or indices makes the comparison below
                // fail.
                final TableInfo _existingDocumentationRecord = TableInfo.read(db, "DocumentationRecord");

                // A mismatch returns an invalid result that carries both descriptions, expected
                // and found, for the open helper to report.
                if (!_infoDocumentationRecord.equals(_existingDocumentationRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "DocumentationRecord(com.dorvavia.igurt.DocumentationRecord).\n"
                            + " Expected:\n" + _infoDocumentationRecord + "\n"
                            + " Found:\n" + _existingDocumentationRecord);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1fd5b0339c7efebd2c79088fd212c1ac", "121145da4c5d56be9ad4e00df8213d31");

        // The helper uses the configuration's context and file name; which helper implementation
        // is built is up to the configured factory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);

        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {

        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);

        // With no shadow or view tables, only changes to `DocumentationRecord` notify observers
        // such as the LiveData queries.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DocumentationRecord");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, since the delete and `VACUUM` below can take long.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            // The `DELETE` runs inside a transaction; `endTransaction` sits in `finally` so the
            // transaction is closed even if the delete throws.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DocumentationRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint runs first, and the cursor is closed at once because only its
            // side effect is needed; SQLite refuses `VACUUM` inside a transaction, hence the
            // check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DocumentationDao documentationDao() {

        // Fast path without locking; the re-check inside `synchronized` ensures two racing threads
        // create only one DAO.
        if (_documentationDao != null) {
            return _documentationDao;
        } else {
            synchronized (this) {
                if (_documentationDao == null) {
                    //Operations are defined here
                    _documentationDao = new DocumentationDao_Impl(this);
                }
                return _documentationDao;
            }
        }
    }
}
