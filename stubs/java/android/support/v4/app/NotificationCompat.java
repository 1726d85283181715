// Stand-in for the support library's NotificationCompat (outside library, not served here): a
// Builder and BigTextStyle handing on to android.app.Notification.Builder. From API 26 the
// notification goes to a default channel, which is created here when missing.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationCompat {
    public static final String DEFAULT_CHANNEL_ID = "default";

    public abstract static class Style {
        abstract Notification.Style toPlatform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

        public BigTextStyle setBigContentTitle(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigTextStyle bigText(CharSequence text) {
            mStyle.bigText(text);
            return this;
        }

        @Override
        Notification.Style toPlatform() {
            return mStyle;
        }
    }

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            // On API 26 and up this Builder creates a "default" channel when none exists and posts
            // to it, whereas the support library's NotificationCompat.Builder(Context) creates no
            // channel and leaves the notification without one.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                mBuilder = new Notification.Builder(context, DEFAULT_CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(context);
            }
        }

        public Builder setSmallIcon(int icon) { mBuilder.setSmallIcon(icon); return this; }

        public Builder setContentTitle(CharSequence title) { mBuilder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { mBuilder.setContentText(text); return this; }

        public Builder setLargeIcon(Bitmap icon) { mBuilder.setLargeIcon(icon); return this; }

        public Builder setTicker(CharSequence ticker) { mBuilder.setTicker(ticker); return this; }

        public Builder setContentIntent(PendingIntent intent) { mBuilder.setContentIntent(intent); return this; }

        public Builder setStyle(Style style) { mBuilder.setStyle(style == null ? null : style.toPlatform()); return this; }

        public Builder setAutoCancel(boolean autoCancel) { mBuilder.setAutoCancel(autoCancel); return this; }

        public Notification build() { return mBuilder.build(); }
    }
}
