/*
 * Stand-in for the maker's lib.notification.Effects, which can't be had: how a NotificationView comes
 * and goes. slideOnTop: it slides down from the top edge of its container, and back up.
 */
package lib.notification;

public enum Effects {
    slideOnTop
}
