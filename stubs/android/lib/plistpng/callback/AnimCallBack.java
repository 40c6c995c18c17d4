/* Stand-in for the maker's lib.plistpng.callback.AnimCallBack, which can't be had: told when a sprite-sheet animation ends. */
package lib.plistpng.callback;

/** Called once when a sprite-sheet animation has played all its loops. */
public interface AnimCallBack {
    void call();
}
