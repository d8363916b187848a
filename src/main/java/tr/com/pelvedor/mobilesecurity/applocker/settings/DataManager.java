/*
 * Owns the database helper and one repository of EncryptedPicture rows, and passes repository
 * change notifications on to any number of registered observers. getInstance() builds the single
 * instance on first use. The constructor creates the helper, then an inner observer that forwards
 * each change to every listener under listLock, and hands that observer to the repository. Callers
 * register with addListener and read rows through getRepository().
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tr.com.pelvedor.mobilesecurity.applocker.BaseApplication;
import tr.com.pelvedor.mobilesecurity.applocker.database.DatabaseManager;
import tr.com.pelvedor.mobilesecurity.applocker.database.DbSession;
import tr.com.pelvedor.mobilesecurity.applocker.database.Entity;
import tr.com.pelvedor.mobilesecurity.applocker.database.Repository;
import tr.com.pelvedor.mobilesecurity.applocker.model.picture.EncryptedPicture;

public class DataManager {
    private static volatile DataManager instance;

    private final DatabaseManager databaseHelper;
    private final List<Repository.ChangeObserver> listeners;
    /**
     * Guards listeners: registration, removal and the forwarding loop all hold it, so the list
     * can't change while a notification runs.
     */
    private final Object listLock;
    private EncryptedPictureRepository repository;

    private DataManager() {
        this.listLock = new Object();
        this.databaseHelper = new DatabaseManager(BaseApplication.getAppContext());
        this.listeners = new ArrayList<>();

        Repository.ChangeObserver repositoryListener = new Repository.ChangeObserver() {
            @Override
            public <T extends Entity> void onChanged(Repository<T> sender) {
                synchronized (listLock) {
                    for (Repository.ChangeObserver listener : listeners) {
                        listener.onChanged(sender);
                    }
                }
            }
        };

        this.repository = new EncryptedPictureRepository(this.databaseHelper, repositoryListener);
    }

    /**
     * Double-checked locking on the volatile instance, as in AppSettings.getInstance.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null)
                    instance = new DataManager();
            }
        }
        return instance;
    }

    public void addListener(Repository.ChangeObserver listener) {
        synchronized (listLock) {
            // Duplicates are skipped, so each observer is told once per change.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }


    public EncryptedPictureRepository getRepository() {
        return repository;
    }

    public void removeListener(Repository.ChangeObserver listener) {
        synchronized (listLock) {
            listeners.remove(listener);
        }
    }

    public class EncryptedPictureRepository extends Repository<EncryptedPicture> {

        public EncryptedPictureRepository(DatabaseManager databaseManager, ChangeObserver changeObserver) {
            super(databaseManager, EncryptedPicture.class, changeObserver);
        }

        @Override
        protected String[] getColumns() {
            return EncryptedPicture.ALL_COLUMNS;
        }

        @Override
        protected String getOrderBy() {
            // Orders rows by name, ignoring case, ascending.
            return String.format("%s COLLATE NOCASE ASC", EncryptedPicture.COLUMN_NAME);
        }

        @Override
        protected String getTableName() {
            return EncryptedPicture.TABLE_NAME;
        }

        /**
         * Returns null for a null or empty id. Otherwise UUID.fromString must accept the id or
         * throws IllegalArgumentException. The query runs under the manager's lock on a readable
         * session that the finally block closes, even if queryOne throws.
         */
        public EncryptedPicture findById(String id) {
            if (FileNames.isNullOrEmpty(id))
                return null;

            UUID uuid = UUID.fromString(id);

            if (uuid == null)
                return null;

            synchronized (getManager().getLock()) {
                DbSession session = getManager().openReadableSession();
                try {
                    return queryOne(session, EncryptedPicture.COLUMN_ID, id);
                } finally {
                    session.close();
                }
            }
        }
    }
}
