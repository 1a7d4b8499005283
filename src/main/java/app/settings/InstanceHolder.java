/*
 * Builds the Mastermind singleton eagerly, leaving it null if construction fails.
 */
package app.settings;

public abstract class InstanceHolder {
	public static volatile Mastermind instance;
	static {try {instance = new Mastermind();} catch (Exception | NoClassDefFoundError ignored) {}}
}
