package app.editor;

/**
 * Something whose text can be replaced, such as an edit field.
 */
public interface TextEditor {
    void setText(CharSequence text);
}
