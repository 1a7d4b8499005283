package app.core;

/**
 * A failed AppService construction leaves instance null while enabled stays true.
 */
public abstract class ServiceHolder {

    public static volatile TouchHandler instance;
    public static volatile boolean enabled = true;

    static {
        try {
            instance = new TouchHandler();
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }

}
