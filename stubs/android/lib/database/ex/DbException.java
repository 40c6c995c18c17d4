/* Stand-in for the maker's lib.database.ex.DbException, which can't be had: the checked error of every DbManager call. */
package lib.database.ex;

/**
 * Thrown by {@link lib.database.DbManager} and its helpers when a mapping is invalid or SQLite
 * reports an error (the SQLite exception is the cause).
 */
public class DbException extends Exception {

    public DbException() {
        super();
    }

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
