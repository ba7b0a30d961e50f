/*
 * Binder that writes a held string into a TextEditor on bind. The string can be replaced or
 * cleared, and all three methods synchronize on the instance so they don't interleave.
 */
package app.text;

import app.binding.BaseBinder;
import app.editor.TextEditor;

public class TextSetter extends BaseBinder {
    private String text;

    public TextSetter(final String text) {
        this.text = text;
    }

    public synchronized void setText(final String text) {
        this.text = text;
    }

    // Writes the stored text into the editor; does nothing once cleared.
    @Override
    public synchronized void bind(final TextEditor editable, final String str) {
        if (text == null) {
            return;
        }
        editable.setText(text);
    }

    public synchronized void clear() {
        text = null;
    }
}
