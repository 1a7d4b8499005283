package app.core;

/**
 * A failed TouchHandler construction leaves instance null while stale stays true.
 */
public abstract class ServiceHolder {

    public static volatile TouchHandler instance;
    public static volatile boolean stale = true;

    static {
        try {
            instance = new TouchHandler();
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }

}
