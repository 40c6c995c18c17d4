/* Stand-in for the maker's lib.plistpng.parser.PListException, which can't be had: a plist that cannot be read. */
package lib.plistpng.parser;

/** The plist is not well formed, or holds no value of the asked kind under a key. */
public class PListException extends Exception {

    public PListException(String message) {
        super(message);
    }

    public PListException(String message, Throwable cause) {
        super(message, cause);
    }
}
