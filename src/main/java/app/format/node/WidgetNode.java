/*
 * Holds the BlockItem a widget node wraps; subclasses pass it up through this constructor, and
 * getWidget returns it unchanged.
 */
package app.format.node;

import base.NodeBase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for widget nodes.
 */
public abstract class WidgetNode extends NodeBase implements FormatNode {
    private final BlockItem widget;

    public WidgetNode(BlockItem widget) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        this.widget = widget;
    }

    public final BlockItem getWidget() {
        return this.widget;
    }
}
