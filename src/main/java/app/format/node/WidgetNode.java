package app.format.node;

import base.NodeBase;

import util.core.j_2;

/**
 * Base class for widget nodes.
 */
public abstract class WidgetNode extends NodeBase implements FormatNode {
    /**
     * Given at construction. Subclasses read their block type from this widget.
     */
    private final BlockItem widget;

    public WidgetNode(BlockItem widget) {
        j_2.f(widget, "widget");
        this.widget = widget;
    }

    public final BlockItem getWidget() {
        return this.widget;
    }
}
