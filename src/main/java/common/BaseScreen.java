/*
 * A bare node at the origin with zero width and height, for subclassing.
 */
package common;

import view.ViewNode;

/**
 * An empty full-size node.
 */
public class BaseScreen extends ViewNode {
    public BaseScreen() {
        super(0, 0, 0, 0);
    }
}
