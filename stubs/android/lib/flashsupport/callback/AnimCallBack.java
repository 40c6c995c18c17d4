/*
 * Stand-in for the maker's lib.flashsupport.callback.AnimCallBack, which can't be had: called (on the
 * main thread) when a flash animation on a FlashGLView has ended.
 */
package lib.flashsupport.callback;

public interface AnimCallBack {
    void call();
}
