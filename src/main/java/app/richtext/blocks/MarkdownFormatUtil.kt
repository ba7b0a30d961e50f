package app.richtext.blocks

import android.text.TextUtils
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType

/**
 * Renders the text of a code block as a small HTML page for the code-block web view.
 */
object MarkdownFormatUtil {

    /**
     * The theme names a stylesheet under the web view's asset base URL; the inline style below
     * still gives readable monospace text when that sheet is absent. Added and deleted code is
     * tinted, and deleted code is struck through.
     */
    @JvmStatic
    fun render(
        content: String,
        theme: String,
        language: String?,
        lineNumbers: Boolean,
        deltaType: DiffDocumentDeltaType
    ): String {
        val lines = content.split("\n")
        val body = StringBuilder()
        lines.forEachIndexed { index, line ->
            if (lineNumbers) {
                body.append("<span class=\"ln\">").append(index + 1).append("</span>")
            }
            body.append(TextUtils.htmlEncode(line))
            if (index < lines.lastIndex) body.append('\n')
        }
        val deltaStyle = when (deltaType) {
            DiffDocumentDeltaType.ADD -> "background:#e6f7ec;"
            DiffDocumentDeltaType.DELETE -> "background:#fdecea;text-decoration:line-through;"
            DiffDocumentDeltaType.NONE -> ""
        }
        val languageClass = if (language.isNullOrBlank()) "" else " class=\"language-${TextUtils.htmlEncode(language)}\""
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">" +
            "<link rel=\"stylesheet\" href=\"$theme.css\">" +
            "<style>body{margin:0;}pre{margin:0;padding:8px;font-family:monospace;font-size:13px;" +
            "white-space:pre;$deltaStyle}.ln{display:inline-block;min-width:2em;color:#999;}</style>" +
            "</head><body><pre><code$languageClass>$body</code></pre></body></html>"
    }
}
