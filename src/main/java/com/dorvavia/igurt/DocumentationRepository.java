/*
 * Gives callers one place to read and change documentation records stored through a DAO. The
 * constructor gets the DAO from the database and asks it once for the LiveData list of all
 * records, which getAllRecords hands back unchanged. Each write method starts a new AsyncTask, so
 * the DAO call runs off the calling thread and the method returns at once without reporting when
 * or whether the write finished. Observers of the LiveData see a write's effect only after its
 * task has run.
 */
package com.dorvavia.igurt;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

class DocumentationRepository {
    private DocumentationDao documentationDao;
    private LiveData<List<DocumentationRecord>> allRecords;
    DocumentationRepository(Application application){
        DocumentationDatabase database = DocumentationDatabase.getInstance(application);
        documentationDao = database.documentationDao();
        // Queried once here, so every caller of getAllRecords shares the same LiveData instance.
        allRecords = documentationDao.getAllRecords();
    }
    void insert(DocumentationRecord record){
        // execute() queues the task on AsyncTask's default serial executor, so writes run one at a
        // time in the order they are called.
        new InsertRecordAsyncTask(documentationDao).execute(record);
    }
    void update(DocumentationRecord record){
        new UpdateRecordAsyncTask(documentationDao).execute(record);
    }
    void delete(DocumentationRecord record){
        new DeleteRecordAsyncTask(documentationDao).execute(record);
    }
    void deleteAllRecords(){
        new DeleteAllRecordsAsyncTask(documentationDao).execute();
    }
    LiveData<List<DocumentationRecord>> getAllRecords(){
        return allRecords;
    }


    /**
     * Static, so the task holds only the DAO and no reference to the repository.
     */
    private static class InsertRecordAsyncTask extends AsyncTask<DocumentationRecord, Void, Void>{
        private DocumentationDao documentationDao;

        private InsertRecordAsyncTask(DocumentationDao documentationDao){
            this.documentationDao = documentationDao;
        }

        @Override
        protected Void doInBackground(DocumentationRecord... documentationRecords) {
            // Only the first argument is used; insert always passes exactly one record.
            documentationDao.insert(documentationRecords[0]);
            return null;
        }
    }
    private static class UpdateRecordAsyncTask extends AsyncTask<DocumentationRecord, Void, Void>{
        private DocumentationDao documentationDao;

        private UpdateRecordAsyncTask(DocumentationDao documentationDao){
            this.documentationDao = documentationDao;
        }

        @Override
        protected Void doInBackground(DocumentationRecord... documentationRecords) {
            documentationDao.update(documentationRecords[0]);
            return null;
        }
    }
    private static class DeleteRecordAsyncTask extends AsyncTask<DocumentationRecord, Void, Void>{
        private DocumentationDao documentationDao;

        private DeleteRecordAsyncTask(DocumentationDao documentationDao){
            this.documentationDao = documentationDao;
        }

        @Override
        protected Void doInBackground(DocumentationRecord... documentationRecords) {
            documentationDao.delete(documentationRecords[0]);
            return null;
        }
    }
    private static class DeleteAllRecordsAsyncTask extends AsyncTask<Void, Void, Void>{
        private DocumentationDao documentationDao;

        private DeleteAllRecordsAsyncTask(DocumentationDao documentationDao){
            this.documentationDao = documentationDao;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs with no record argument, unlike the other three tasks.
            documentationDao.deleteAllRecords();
            return null;
        }
    }
}
