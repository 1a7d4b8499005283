/*
 * Final screen type adding nothing to BaseScreen.
 */
package app.ui2;

import common.BaseScreen;

public final class ScreenPanel extends BaseScreen {
}
