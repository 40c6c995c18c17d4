/*
 * Stand-in for the maker's lib.notification.Configuration, which can't be had: the timing of a
 * NotificationView, built by Configuration.Builder: how long (ms) it takes to come in or go out
 * (default 300) and how long it stays (default 2000).
 */
package lib.notification;

public class Configuration {
    final long animDuration;
    final long displayDuration;

    private Configuration(Builder builder) {
        animDuration = builder.animDuration;
        displayDuration = builder.displayDuration;
    }

    public static class Builder {
        private long animDuration = 300;
        private long displayDuration = 2000;

        public Builder setAnimDuration(long animDuration) {
            this.animDuration = Math.max(0, animDuration);
            return this;
        }

        public Builder setDispalyDuration(long displayDuration) {
            this.displayDuration = Math.max(0, displayDuration);
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
