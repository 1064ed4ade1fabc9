package maxwin.com.busapp.database.data;

/**
 * has the column that is used for where condition.
 */

public interface WhereProtocol {
    /**
     * Returns a ready WHERE clause such as _id = 5, not the bare id.
     */
    String getID();
}
