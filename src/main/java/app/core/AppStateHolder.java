/*
 * Builds the shared AdHost at class load; a caught failure leaves instance null.
 */
package app.core;

public abstract class AppStateHolder {
    public static volatile AdHost instance;

    static {
        try {
            instance = new AdHost();
        } catch (Exception | NoClassDefFoundError ignored) {
        }
    }
}
