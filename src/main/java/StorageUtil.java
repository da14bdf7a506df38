import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

/**
 * Utility class for calendar and RMS record store operations.
 */
public final class StorageUtil {

    /**
     * Returns the current date as "year.month.day" in UTC timezone.
     *
     * @return date string in format "YYYY.M.D"
     */
    public static String currentDateString() {
        // The date is always taken in UTC, so near midnight it may differ from the device's local
        // date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is 1. Example: 2nd March gives "year.3.2" with
        // no zero padding.
        int month = 1 + calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new StringBuffer(String.valueOf(year)).append(".").append(month).append(".").
                append(day).toString();
    }

    /**
     * Loads all records from an RMS record store.
     * The store is identified by "rms8ke" suffixed with the given id.
     *
     * @param id record store identifier
     * @return array of record data as UTF-8 strings, or null if empty
     */
    public static String[] loadRecords(int id) {
        String[] records = null;
        try {
            // Passing true creates the store if it does not exist, so reading always leaves an
            // empty store behind.
            RecordStore recordStore =
                    RecordStore.openRecordStore(
                            new StringBuffer("rms8ke").append(id).toString(), true);
            int numRecords = recordStore.getNumRecords();
            if (numRecords > 0) {
                records = new String[numRecords];
                // Reads IDs 1 to numRecords and assumes no record was deleted; a gap throws and
                // the whole load returns null.
                for (int i = 1; i <= numRecords; i++) {
                    // Any failure, including a gap, is logged and the method returns null, not a
                    // partial array.
                    records[i - 1] = new String(recordStore.getRecord(i), "UTF-8");
                }
            }

            // Not reached when reading throws, so the store stays open in that case.
            recordStore.closeRecordStore();
            System.gc();
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Returns null for both an empty store and any failure.
        return records;
    }

    /**
     * Deletes the RMS record store identified by "rms8ke" + id.
     *
     * @param id record store identifier
     */
    public static void deleteRecordStore(int id) {
        try {
            StringBuffer buf = new StringBuffer("rms8ke");
            // A store that does not exist throws; the error is only logged.
            RecordStore.deleteRecordStore(buf.append(id).toString());
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    /**
     * Checks whether the record store "rms8ke" + id exists.
     *
     * @param id record store identifier
     * @return true if the record store exists, false otherwise
     */
    public static boolean recordStoreExists(int id) {
        try {
            // listRecordStores returns null when this suite has no stores; the resulting exception
            // is logged and false is returned.
            String[] recordStores = RecordStore.listRecordStores();
            for (int i = 0; i < recordStores.length; i++) {
                if (recordStores[i].equals(new StringBuffer("rms8ke").append(id).toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return false;
    }
}
