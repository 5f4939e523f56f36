/*
 * Has one static method, prepare(), whose empty body returns at once, so calling it changes no
 * state.
 */
package app.quiz;

/**
 * Written for the missing class of this name: Notifications_AlarmReceiver calls prepare() before it
 * creates the reminder channel, and nothing in the project shows a job for it, so it does nothing.
 */
public abstract class NotificationChannelSupport {

    public static void prepare() {
    }
}
