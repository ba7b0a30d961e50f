/*
 * Rich-text editor that keeps block styles, inline marks and quote blocks as spans, and gives each
 * line a zero-width marker character carrying a LineStyleMarkerSpan. A TextWatcher sends deletions
 * to handleManualEdit before they happen and insertions or deletions to their handlers afterwards.
 * Handlers that must change the text again queue a single PendingEdit, which afterTextChanged
 * applies. The text that edit inserts carries a ManualEditSpan, so the nested watcher pass applies
 * its styles and skips normal handling. getTextForDocumentConversion drops the markers and
 * regroups quote lines for export.
 */
package com.zentelor.android.ui.widget.content

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import audience.AudienceDialog
import app.cache.GateKeeperStore
import app.cache.GateKeeperStore.Gate
import app.cache.ModelCache
import com.zentelor.android.R
import app.core.WeakObserverList
import app.mentions.ContentParams
import app.mentions.Mention
import app.mentions.MentionAdapter
import app.mentions.MentionSuggestionAdapter
import app.mentions.MentionsAdapter
import org.koin.core.component.KoinComponent
import app.richtext.appendSpans
import app.richtext.asSpannable
import app.richtext.lineEndIndex
import app.richtext.lineRanges
import app.richtext.lineStartIndex
import app.richtext.widgetSpans
import app.richtext.withSpan
import app.richtext2.TextSpan
import app.richtext3.BlockStyle
import app.richtext3.MarkStyle
import app.richtext3.QuoteBlockStyle
import app.richtext3.RichTextStyler
import app.richtext3.Style
import app.richtext3.TextStyleMarkerSpan
import app.viewutil.DimensionExtensionsKt.dpToPx
import app.format.node.BlockItem
import app.format.node.WidgetNode

/**
 * Rich text editor that keeps line and inline styles as spans.
 */
class ContentEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = R.attr.contentEditTextViewStyle
) : AppCompatMultiAutoCompleteTextView(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Source of the styles the editor reads while typing: MarkStyle, BlockStyle and
     * QuoteBlockStyle entries decide how new text and new lines are styled.
     */
    interface TextStylesProvider {
        fun getTextStyles(): List<Style>
    }

    private val spanEditor = RichTextStyler()

    /**
     * Must be set through setTextStylesProvider before any text change reaches the styling
     * handlers. The focus listener's marker insert already reaches them, and reading this before
     * it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var textStylesProvider: TextStylesProvider
    /**
     * Observers get the styles found at the selection after cursor moves, manual styling and
     * block-style changes.
     */
    val onActiveStylesAtSelectionChanged = WeakObserverList<List<Style>>()
    /**
     * Notified from afterTextChanged only on passes that did not apply a queued edit.
     */
    val onTextChanged = WeakObserverList<CharSequence>()

    /**
     * Extra gap in pixels, added in adjustDropDownOffset, between the cursor's line and the
     * suggestion dropdown.
     */
    private val dropDownOffset = dpToPx(context, 8)
    /**
     * The adapter initializer below reads this at once, so the store is resolved from Koin during
     * construction anyway.
     */
    private val gateKeeperStoreLazy: Lazy<GateKeeperStore> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<GateKeeperStore>()
    }

    private val gateKeeperStore: GateKeeperStore get() = gateKeeperStoreLazy.value

    private val mentionProvider = MentionAdapter(context)
    /**
     * One MentionsAdapter serves as both tokenizer and dropdown adapter; the link provider is
     * added only when the LINK_AUTOCOMPLETE gate is on.
     */
    private val adapter = run {
        val providers = mutableListOf<MentionSuggestionAdapter>(mentionProvider)
        if (gateKeeperStore.isGateEnabled(Gate.LINK_AUTOCOMPLETE)) {
            providers.add(LinkSuggestionAdapter(context)) // Link autocompletion
        }
        MentionsAdapter(providers)
    }

    /**
     * Single slot for the edit a handler wants made after the current change; setPendingEdit
     * refuses to overwrite it.
     */
    private var pendingEdit: PendingEdit? = null

    /**
     * Builds a new one-character builder on every read, so callers may append to the result (as
     * queueReplaceContent does) without affecting other lines.
     */
    private val lineStyleMarker: SpannableStringBuilder
        get() = SpannableStringBuilder("\u200B").withSpan(LineStyleMarkerSpan())

    init {
        setThreshold(0)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Runs before the text changes, while a marker about to be removed is still in
                // place. count > after means the change removes more than it adds; a backspace has
                // count 1 and after 0.
                if (count > after) {
                    handleManualEdit(s as Editable, start, count, after)
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                adjustDropDownOffset()

                // A replacement that inserts anything (count > 0) takes the insertion path; only
                // pure removals reach handleTextDeleted.
                if (count > 0) {
                    handleTextInserted(s as Editable, start, count)
                } else {
                    handleTextDeleted(s as Editable, start, before, count)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Applying the queued edit changes the text again, which re-enters this watcher;
                // that nested pass notifies observers unless it queued another edit.
                if (!applyPendingEdit()) {
                    onTextChanged.notifyObservers(s)
                }
            }
        })
        setTokenizer(adapter)
        setAdapter(adapter)
        // User-list mentions first open a dialog that may insert the mention; the adapter is told
        // about every selection by uid.
        setOnItemClickListener { adapterView, view, i, l ->
            adapter.getItem(i).let {
                if (it is Mention.UserListMention) {
                    insertUserSuggestion(it)
                }
                adapter.onItemSelected(it.uid)
            }
        }
        // Keeps a lone marker in an empty focused editor, so the first line has a marker to hold
        // its style, and clears it on blur. Comparison is by string because each marker read is a
        // new object.
        onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (view != this) {
                return@OnFocusChangeListener
            }

            if (hasFocus && text.isEmpty()) {
                text.append(lineStyleMarker)
            }
            if (!hasFocus && text.toString() == lineStyleMarker.toString()) {
                setText(null)
            }
        }
    }

    /**
     * Walks the content in windows between WidgetNode span transitions. Windows with no widget
     * span are split at TextStyleMarkerSpan transitions, and each piece gets its own TextSpan.
     * With a marker span on 0..1 of "ab", the pieces are [0,1) and [1,2).
     */
    private fun markPlainTextSpans(content: SpannableStringBuilder) {
        var outerSearchIndex = 0
        while (outerSearchIndex < content.length) {
            val searchWindow = content.nextSpanTransition(
                outerSearchIndex, content.length, WidgetNode::class.java
            )
            val widgetSpans = content.getSpans(outerSearchIndex, searchWindow, WidgetNode::class.java)

            if (widgetSpans.isEmpty()) {
                var start = outerSearchIndex
                while (start < searchWindow) {
                    val end = content.nextSpanTransition(
                        start, searchWindow, TextStyleMarkerSpan::class.java
                    )
                    val plainTextStyle = content.subSequence(start, end)

                    // A piece that is only a newline gets no TextSpan.
                    if (plainTextStyle.toString() != "\n") {
                        content.setSpan(TextSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    start = end
                }
            }

            outerSearchIndex = searchWindow
        }
    }

    /**
     * Rebuilds every line touched by start..end, putting a marker with copied line and plain
     * styles at the front of each line that lacks one. Lines are joined with single newlines, and
     * the whole stretch is queued as a ReplaceRange. The range is widened back to the first line's
     * start and out to the last line's end.
     */
    private fun queueReplaceContent(text: Editable, start: Int, end: Int) {
        var startChanged = start
        var endChanged = end

        val replaceText = SpannableStringBuilder()
        val lines = text.lineRanges(start, end)
        lines.forEachIndexed { index, range ->
            if (index == 0 && range.first < startChanged) {
                startChanged = range.first
            }

            // Make sure we have a line style marker whenever we insert a new line
            val markers = text.getSpans(range.first, range.first + 1, LineStyleMarkerSpan::class.java)
            if (markers.isEmpty()) {
                // A new marker is placed before the line text, and the line's style is then
                // applied across the marker too, from 0 to newLine.length.
                val newLine = lineStyleMarker.append(text.subSequence(range.first, range.second))

                val style = spanEditor.getLineStyleAt(text, range.first, range.second)
                if (style != null) {
                    spanEditor.applyLineStyle(newLine, style, 0, newLine.length)
                }
                if (spanEditor.hasPlainStyle(text, range.first, range.second)) {
                    spanEditor.applyPlainStyle(newLine, 0, newLine.length)
                }
                replaceText.append(newLine)
            } else {
                replaceText.append(text.subSequence(range.first, range.second))
            }
            if (index == lines.lastIndex) {
                endChanged = range.second
            } else {
                replaceText.append("\n")
            }
        }
        // Throws if another edit is already queued.
        setPendingEdit(PendingEdit.ReplaceRange(startChanged, endChanged, replaceText))
    }

    private fun setPendingEdit(edit: PendingEdit) {
        if (pendingEdit != null) {
            throw IllegalStateException("only one manual edit can be handled at a time")
        }
        pendingEdit = edit
    }

    private fun insertUserSuggestion(mention: Mention.UserListMention) {
        // Nothing happens when the list is not in the cache. Otherwise the span is inserted at the
        // cursor position current when the dialog reports the insert, not where the suggestion was
        // picked.
        val userList = ModelCache.UserListCache.instance.getById(mention.uid) ?: return
        AudienceDialog.show(context, userList, object : AudienceDialog.Callback {
            override fun onInserted() {
                text.insert(selectionStart, mention.buildSpan())
            }
        })
    }

    /**
     * Re-applies the line style already at start..end and returns early when there is none. Plain
     * style is added when the provider holds a quote style.
     */
    private fun applyBlockAndQuoteStyles(text: Editable, start: Int, end: Int) {
        val style = spanEditor.getLineStyleAt(text, start, end) ?: return
        spanEditor.applyLineStyle(text, style, start, end)

        if (textStylesProvider.getTextStyles().any { it is QuoteBlockStyle }) {
            spanEditor.applyPlainStyle(text, start, end)
        }
    }

    /**
     * Applies the provider's first BlockStyle, or ParagraphStyle if it has none, across the whole
     * line containing start, plus plain style when the provider holds a quote style.
     */
    private fun applyInlineStyles(text: Editable, start: Int, end: Int) {
        val blockStyle = textStylesProvider
            .getTextStyles()
            .firstOrNull { it is BlockStyle }
            ?.let { it as BlockStyle }
            ?: BlockStyle.ParagraphStyle.instance

        val nearestLineStart = text.lineStartIndex(start)
        val nearestLineEnd = text.lineEndIndex(start)
        spanEditor.applyLineStyle(text, blockStyle, nearestLineStart, nearestLineEnd)

        if (textStylesProvider.getTextStyles().any { it is QuoteBlockStyle }) {
            spanEditor.applyPlainStyle(text, nearestLineStart, nearestLineEnd)
        }
    }

    /**
     * Sets the provider's MarkStyle entries as the inline styles of start..end.
     */
    private fun applyBlockStyles(text: Editable, start: Int, end: Int) {
        val marks = textStylesProvider.getTextStyles().filterIsInstance<MarkStyle>()
        spanEditor.setInlineStyles(text, marks, start, end)
    }

    private fun handleTextInserted(text: Editable, position: Int, count: Int) {
        val end = position + count

        log("on text inserted with content: ${text.subSequence(position, end)}")

        // Text inserted by applyPendingEdit is handled there and needs nothing more here.
        if (applyManualSpanStyles(text, position, count)) {
            return
        }

        // Drop plain-text markers from the inserted range.
        text.getSpans(position, end, TextSpan::class.java).forEach {
            text.removeSpan(it)
        }

        // A new line gets its styles through a queued marker placed after the newline, not by
        // styling the newline itself. A newline typed inside a line ends that line's block there:
        // the block span that grew over it is cut back to stop before it.
        if (text.subSequence(position, end).toString() == "\n") {
            spanEditor.removeLineStyles(text, position, end)
            queueNewLineStyles(text, position, end)
        } else if (count == 1) {
            // For one typed character, provider marks go on the character and the provider's block
            // style covers its whole line.
            applyBlockStyles(text, position, end)
            applyInlineStyles(text, position, end)

            // Special case for inserting a single character at the start of a line.
            val paragraphStart = text.lineStartIndex(position)
            // A character typed at a line start that has no marker queues a marker at that
            // position carrying the character's inline styles. The hasPendingEdit check keeps
            // setPendingEdit from throwing.
            if (!hasPendingEdit() && position == paragraphStart) {
                val markers = text.getSpans(paragraphStart, paragraphStart + 1, LineStyleMarkerSpan::class.java)
                if (markers.isEmpty()) {
                    log("inserting a line style marker")
                    setPendingEdit(
                        PendingEdit.ApplyLineStyles(
                            spanEditor.getInlineStylesInRange(text, position, end),
                            position,
                            lineStyleMarker
                        )
                    )
                }
            }
        } else {
            // Multi-character insert: restyle each affected line.
            var needNewLineMarkers = false
            val lines = text.lineRanges(position, end)
            // Each line keeps its existing line style, or gets the provider's block style if it
            // has none. Lines with no MarkStyle take the provider marks.
            lines.forEach { range ->
                val markers = text.getSpans(range.first, range.first + 1, LineStyleMarkerSpan::class.java)
                if (markers.isEmpty()) {
                    needNewLineMarkers = true
                }

                val style = spanEditor.getLineStyleAt(text, range.first, range.second)
                if (style == null) {
                    applyInlineStyles(text, range.first, range.second)
                } else {
                    applyBlockAndQuoteStyles(text, range.first, range.second)
                }
                if (spanEditor.getInlineStylesInRange(text, range.first, range.second).none { it is MarkStyle }) {
                    applyBlockStyles(text, range.first, range.second)
                }
            }

            // Missing markers are added by queueing a rebuild of the inserted lines, applied from
            // afterTextChanged.
            if (needNewLineMarkers && !hasPendingEdit()) {
                log("replacing content because we need to manage newlines")
                queueReplaceContent(text, position, end)
            }
        }
    }

    /**
     * Called with onTextChanged's start, before and count, so position is where the removal
     * happened. The style found between the line start and that point is re-set across the whole
     * line. After a newline is deleted, the joined tail takes the first line's style.
     */
    private fun handleTextDeleted(text: Editable, position: Int, start: Int, count: Int) {
        // Updates the block style after string content has been deleted.
        if (position == 0) {
            // Nothing is restyled for deletions at the very start.
            return
        }
        val lineStart = text.lineStartIndex(position)
        val lineEnd = text.lineEndIndex(position)
        val lineStyle = spanEditor.getLineStyleAt(text, lineStart, position) ?: return
        spanEditor.removeLineStyles(text, lineStart, lineEnd)
        spanEditor.setLineStyle(text, lineStyle, true, lineStart, lineEnd)
    }

    /**
     * Returns true when the inserted range carries a ManualEditSpan, and removes that span in both
     * branches. With styles, block styles cover the line, marks cover the inserted range and the
     * quote flag toggles plain style. A null list, used for ReplaceRange, only suppresses normal
     * handling.
     */
    private fun applyManualSpanStyles(text: Editable, start: Int, count: Int): Boolean {
        if (count > 0) {
            // Special spans applied to edits inserted into the text by the app.
            // We need to check for these before doing anything else to inserted text.
            val end = start + count
            val manualEditSpan = text.getSpans(start, end, ManualEditSpan::class.java).firstOrNull()
            val styles = manualEditSpan?.styles
            if (styles != null) {
                log("applying manual styling for ${text.subSequence(start, end)} with styles: $styles")
                val lineStart = if (text.isAtUnstyledLineStart(start)) start else text.lineStartIndex(start)
                val lineEnd = text.lineEndIndex(start)
                text.removeSpan(manualEditSpan)
                styles.forEach { style ->
                    when (style) {
                        is BlockStyle -> spanEditor.setLineStyle(text, style, true, lineStart, lineEnd)
                        is MarkStyle -> spanEditor.applyInlineStyle(text, style, start, end)
                    }
                }
                // The quote flag is found by equality with a new QuoteBlockStyle instance.
                spanEditor.togglePlainStyle(text, styles.contains(QuoteBlockStyle()), lineStart, lineEnd)

                publishActiveStyles(styles)

                return true
            } else if (manualEditSpan != null) {
                text.removeSpan(manualEditSpan)
                return true
            }
        }

        return false
    }

    private fun publishActiveStyles(styles: List<Style>) {
        onActiveStylesAtSelectionChanged.notifyObservers(styles)
    }

    private fun handleManualEdit(text: Editable, position: Int, count: Int, after: Int) {
        // Handles deletions that start at a line style marker.
        val isAtParagraphStart = getPreviousParagraphStyle(position) == 0
        // Acts only when the removal starts at a marked line start; every branch queues an edit
        // that runs after the removal.
        if (text.isAtUnstyledLineStart(position)) {
            val textStyles = textStylesProvider.getTextStyles()
            // A one-character removal here deletes the marker. The line is first outdented, then
            // taken out of a quote, and only then joined to the line above.
            if (count <= 1) {
                val blockStyle = textStyles.firstOrNull { it is BlockStyle } as? BlockStyle
                    ?: BlockStyle.ParagraphStyle.instance
                val unindentedStyle = spanEditor.outdentLineStyle(text, blockStyle, position)
                if (unindentedStyle != null) {
                    val lineStyles = mutableListOf<Style>(unindentedStyle)
                    lineStyles.addAll(textStyles.filterIsInstance<MarkStyle>())
                    log("Manual insert: de-dented line styles")
                    setPendingEdit(PendingEdit.ApplyLineStyles(lineStyles, position, lineStyleMarker))
                    return
                } else if (spanEditor.hasPlainStyle(text, position, text.lineEndIndex(position))) {
                    // Break out of a quote block.
                    val filteredStyles = textStyles.filter { it !is QuoteBlockStyle }
                    log("Manual insert: removing quote block")
                    setPendingEdit(PendingEdit.ApplyLineStyles(filteredStyles, position, lineStyleMarker))
                    return
                } else if (!isAtParagraphStart) {
                    // Delete the preceding newline.
                    log("Manual delete: removing new line")
                    // The marker being removed sits right after the previous newline, so that
                    // newline is at position - 1 and stays there. In "a\n" followed by a marker
                    // and "b", backspacing the marker at 2 then deletes 1, giving "ab".
                    setPendingEdit(
                        PendingEdit.DeleteRange(
                            start = position - lineStyleMarker.length,
                            length = 1
                        )
                    )
                }
            } else {
                log("Manual insert: re-applying line style marker")
                // A longer removal starting at a marker puts a new marker back at the same place,
                // with the provider's current styles.
                setPendingEdit(PendingEdit.ApplyLineStyles(textStyles, position, lineStyleMarker))
            }
        }
    }

    /**
     * Queues a marker just after the newline (at end), carrying the line style at the cursor plus
     * the provider's marks and quote style. applyPendingEdit inserts it and applyManualSpanStyles
     * applies the styles.
     */
    private fun queueNewLineStyles(text: Editable, position: Int, end: Int) {
        val lineStyles: MutableList<Style> = mutableListOf()

        val lineStyle = spanEditor.getLineStyleAtCursor(text, position)
        lineStyles.add(lineStyle)

        val inlineStyles = textStylesProvider
            .getTextStyles()
            .filter { it is MarkStyle || it is QuoteBlockStyle }

        lineStyles.addAll(inlineStyles)
        setPendingEdit(PendingEdit.ApplyLineStyles(lineStyles, end, lineStyleMarker))
    }

    private fun updateStylesForRange(start: Int, end: Int) {
        val editorText = text
        val activeStyles = spanEditor.getInlineStylesInRange(editorText, start, end)
        publishActiveStyles(activeStyles)
    }

    /**
     * True only when position is a line start and a LineStyleMarkerSpan touches that position.
     */
    private fun Editable.isAtUnstyledLineStart(position: Int): Boolean {
        val lineStart = lineStartIndex(position)
        if (lineStart == position) {
            val markers = getSpans(position, position, LineStyleMarkerSpan::class.java)
            if (markers.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns 0 on the first line, otherwise the end index of the previous line.
     */
    private fun getPreviousParagraphStyle(position: Int): Int {
        val text = text
        val currentLineStart = text.lineStartIndex(position)
        if (currentLineStart == 0) {
            return 0
        }
        val previousLineEnd = text.lineEndIndex(currentLineStart - 1)
        return previousLineEnd
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Selection changes while detached from a window are ignored.
        if (!isAttachedToWindow) {
            return
        }

        if (selStart < 0) {
            return
        }

        // Move the cursor one character forward when it lands right after a newline.
        val cursorAtEndOfPreviousLine = selStart - 1 > 0 && text.subSequence(selStart - 1, selStart).toString() == "\n"
        if (cursorAtEndOfPreviousLine) {
            setSelection(Math.min(selStart + 1, text.length), Math.min(Math.max(selStart + 1, selEnd), text.length))
            return
        }

        onSelectionUpdated(selStart, selEnd)
    }

    /**
     * Places the dropdown near the cursor's line: the line's baseline minus the view height, plus
     * the vertical padding and the 8dp gap. With baseline 60, height 400, padding 16 + 16 and a 24
     * px gap, the offset is -284.
     */
    private fun adjustDropDownOffset() {
        val layout = layout ?: return
        val baseline = layout.getLineBaseline(layout.getLineForOffset(selectionStart))
        val offset = baseline - height + paddingTop + paddingBottom + dropDownOffset
        setDropDownVerticalOffset(offset)
    }

    fun setSuggestionContext(params: ContentParams) {
        mentionProvider.setSources(params)
    }

    /**
     * For a caret, styles are read from the character before it when start >= 2. At 0 or 1 the
     * empty range at the caret is used.
     */
    private fun onSelectionUpdated(start: Int, end: Int) {
        val editorText = text
        if (editorText.isEmpty()) {
            publishActiveStyles(listOf())
        } else if (end > start) {
            updateStylesForRange(start, end)
        } else if (start - 1 > 0) {
            // Get current and upcoming text styles and inform the listener
            updateStylesForRange(start - 1, start)
        } else {
            updateStylesForRange(start, start)
        }
    }

    override fun dismissDropDown() {
        super.dismissDropDown()

        // Suggestion state is cleared each time the dropdown closes.
        adapter.reset()
    }

    /**
     * The marker check reads the view's own text, not the receiver's.
     */
    private val Editable.isEmptyOrHasOnlyLineStyleMarker: Boolean
        get() = isEmpty() || text.toString() == lineStyleMarker.toString()

    fun isEmptyOrMarkerOnly(): Boolean = text.isEmptyOrHasOnlyLineStyleMarker

    /**
     * Queues and applies at once, outside the watcher; throws if an edit is already queued.
     */
    fun insertWidget(widget: BlockItem) {
        setPendingEdit(PendingEdit.InsertWidget(widget, selectionStart))
        applyPendingEdit()
    }

    fun setTextStylesProvider(textStylesProvider: TextStylesProvider) {
        this.textStylesProvider = textStylesProvider
    }

    /**
     * Walks the text in runs split at marker spans. Marker runs set the current line style and
     * quote state and are never copied, so the output has no markers. Text runs are copied with
     * TextSpans, and consecutive quote lines are buffered and emitted as one plain-styled block.
     */
    fun getTextForDocumentConversion(): SpannableStringBuilder {
        val currentText = text
        val result = SpannableStringBuilder()
        val plainText = mutableListOf<Pair<SpannableStringBuilder, Boolean>>()
        var lastLineStyle: BlockStyle? = null
        var paragraphIsPlainText = false

        var charOffset = 0
        while (charOffset < currentText.length) {
            val lineChange = currentText.nextSpanTransition(
                charOffset,
                currentText.length,
                LineStyleMarkerSpan::class.java
            )
            val spans = currentText.getSpans(charOffset, lineChange, LineStyleMarkerSpan::class.java)
            if (spans.isNotEmpty()) {
                val lineStyle = spanEditor.getLineStyleAt(currentText, charOffset, lineChange)
                // Only the first line of an ordered-list run gets startValue set from its ordinal;
                // the style object itself is changed.
                if (lineStyle is BlockStyle.OrderedListStyle && lastLineStyle !is BlockStyle.OrderedListStyle) {
                    lineStyle.startValue = lineStyle.listOrdinal
                }
                paragraphIsPlainText = spanEditor.hasPlainStyle(currentText, charOffset, lineChange)
                // On reaching a non-quote line, any buffered quote lines are emitted first, as one
                // block, so output order is kept.
                if (!paragraphIsPlainText && plainText.isNotEmpty()) {
                    // If an old plain text block is present then build that text block first
                    val plainTextSpannable = buildFromSegments(plainText.toList())
                    spanEditor.applyPlainStyle(plainTextSpannable, 0, plainTextSpannable.length)
                    result.append(plainTextSpannable)
                    plainText.clear()
                }
                lastLineStyle = lineStyle
            } else {
                val lineContent = currentText.subSequence(charOffset, lineChange).asSpannable()
                val isNewline = lineContent.toString() == "\n"

                // A run that is only a newline is an empty line. A styled space marked by
                // TextSpan(true) is appended after the newline, so the line is not empty in the
                // output.
                if (isNewline) {
                    // Give the empty line a styled placeholder space.
                    val emptyLine = SpannableStringBuilder(" ")
                    if (lastLineStyle != null) {
                        spanEditor.applyLineStyle(emptyLine, lastLineStyle, 0, emptyLine.length)
                    }
                    lineContent.append(emptyLine, TextSpan(true), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                if (paragraphIsPlainText) {
                    plainText.add(Pair(lineContent, isNewline))
                } else {
                    appendSegment(result, lineContent, isNewline)
                }
            }

            charOffset = lineChange
        }
        // Quote lines still buffered at the end of the text are emitted here.
        if (plainText.isNotEmpty()) {
            // Flush any remaining lines
            val plainTextSpannable = buildFromSegments(plainText.toList())
            spanEditor.applyPlainStyle(plainTextSpannable, 0, plainTextSpannable.length)
            result.append(plainTextSpannable)
        }

        log("spannable ready for conversion: $result")
        return result
    }

    /**
     * Same as appendSegment but for a list: newline-only segments are appended without TextSpan
     * marking.
     */
    private fun buildFromSegments(plainText: List<Pair<SpannableStringBuilder, Boolean>>): SpannableStringBuilder =
        SpannableStringBuilder().apply {
            plainText.forEach { segment ->
                if (!segment.second) {
                    markPlainTextSpans(segment.first)
                }
                append(segment.first)
            }
        }

    private fun appendSegment(
        spannable: SpannableStringBuilder,
        segment: SpannableStringBuilder,
        isNewline: Boolean
    ) {
        if (!isNewline) {
            markPlainTextSpans(segment)
        }
        spannable.append(segment)
    }

    /**
     * Returns false when nothing is queued. The slot is cleared before the text is changed, so the
     * nested watcher pass may queue a new edit without throwing.
     */
    private fun applyPendingEdit(): Boolean {
        val edit = takePendingEdit() ?: return false
        val text = text
        when (edit) {
            is PendingEdit.ApplyLineStyles -> {
                // The ManualEditSpan spans the inserted marker, so the nested insertion finds it
                // and applies stylesToApply there.
                val stylesSpannable = SpannableStringBuilder(edit.content)
                    .withSpan(ManualEditSpan(edit.stylesToApply))
                text.insert(edit.position, stylesSpannable)
            }
            is PendingEdit.DeleteRange -> {
                text.delete(edit.start, edit.start + edit.length)
            }
            is PendingEdit.ReplaceRange -> {
                // The null ManualEditSpan makes the nested insertion skip all restyling. The new
                // content already carries its styles, and the old range is cleared first.
                val replaceTextSpannable = SpannableStringBuilder(edit.newContent)
                    .withSpan(ManualEditSpan(null))
                spanEditor.clearAllStyles(text, edit.start, edit.end)
                text.replace(edit.start, edit.end, replaceTextSpannable)
            }
            is PendingEdit.InsertWidget -> {
                val spannable = SpannableStringBuilder()
                    .appendSpans(
                        " ",
                        BlockItem.create(edit.widget),
                        ManualEditSpan(listOf(BlockStyle.OtherBlockStyle.instance))
                    )
                    .append("\n")

                // The paragraph ends at the cursor as a typed newline ends it: the text after the
                // cursor gets a line of its own, with its marker and style. The widget run, one
                // space and a newline, then goes in at that line's start, so for position 10 the
                // space sits at 11 on a line of its own and the marker moves to 13.
                text.insert(edit.position, "\n")
                text.insert(edit.position + 1, spannable)
            }
        }
        return true
    }

    private fun takePendingEdit(): PendingEdit? {
        // Reading and clearing in one step lets afterTextChanged apply each queued edit only once.
        val edit = pendingEdit
        pendingEdit = null
        return edit
    }

    private fun hasPendingEdit() = pendingEdit != null

    /**
     * Returns the widget of each widget span found in the text.
     */
    fun getWidgets(): List<BlockItem> {
        return text.widgetSpans().map {
            it.widget
        }
    }

    fun setTextStyle(textStyle: Style, apply: Boolean) {
        // No selection means nothing is changed.
        if (selectionStart < 0 || selectionEnd < 0) {
            return
        }

        val startSelection = Math.min(selectionStart, selectionEnd)
        val endSelection = Math.max(selectionStart, selectionEnd)
        when (textStyle) {
            is MarkStyle -> {
                // Marks need a non-empty selection; a caret changes nothing.
                if (startSelection != endSelection) {
                    if (apply) {
                        spanEditor.applyInlineStyle(text, textStyle, startSelection, endSelection)
                    } else {
                        spanEditor.removeInlineStyle(text, textStyle, startSelection, endSelection)
                    }
                }
            }
            is BlockStyle -> {
                // Block styles cover the selected lines, and observers are then told the styles
                // now in the selection.
                spanEditor.setLineStyle(text, textStyle, apply, startSelection, endSelection)
                updateStylesForRange(startSelection, endSelection)
            }
            is QuoteBlockStyle -> {
                // Other Style subtypes fall through and change nothing.
                spanEditor.togglePlainStyle(text, apply, startSelection, endSelection)
            }
        }
    }

    /**
     * Marks text inserted by applyPendingEdit. A list carries the styles to apply; null means only
     * skip normal handling.
     */
    private class ManualEditSpan(val styles: List<Style>?)

    /**
     * Has no members; only its presence and position on a marker character matter.
     */
    private class LineStyleMarkerSpan

    /**
     * Edits queued during a watcher callback and applied from afterTextChanged or insertWidget.
     * Positions are offsets into the text as it stands when the edit is applied.
     */
    private sealed class PendingEdit {
        class ApplyLineStyles(val stylesToApply: List<Style>, val position: Int, val content: SpannableStringBuilder) :
            PendingEdit()

        class ReplaceRange(val start: Int, val end: Int, val newContent: CharSequence) : PendingEdit()
        class DeleteRange(val start: Int, val length: Int) : PendingEdit()
        class InsertWidget(val widget: BlockItem, val position: Int) : PendingEdit()
    }

    companion object {
        /**
         * Message strings are still built at every call site, even though nothing is written.
         */
        private fun log(message: String) {
            // Intentionally empty.
        }
    }
}
