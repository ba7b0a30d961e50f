package app.binding;

import app.editor.TextEditor;

/**
 * Pushes a value into an editor. The key names what is bound, for binders that serve several.
 */
public abstract class BaseBinder {
    public abstract void bind(TextEditor editor, String key);
}
