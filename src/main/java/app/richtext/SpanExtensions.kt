/*
 * Kotlin extension forms of the span and line helpers: each passes its receiver and arguments to
 * SpanExtractor or LineSegmentsKt and returns that result, with the defaults filled in here.
 */
package app.richtext

import android.text.SpannableStringBuilder
import android.text.Spanned
import app.format.node.WidgetNode

fun CharSequence.asSpannable(): SpannableStringBuilder = SpanExtractor.asSpannable(this)

/**
 * By default the span covers the whole builder as it is at call time, from 0 to its current
 * length.
 */
fun SpannableStringBuilder.withSpan(span: Any, start: Int = 0, end: Int = length): SpannableStringBuilder =
    SpanExtractor.withSpan(this, span, start, end)

fun SpannableStringBuilder.appendSpans(text: CharSequence, vararg spans: Any): SpannableStringBuilder =
    SpanExtractor.appendSpans(this, text, *spans)

fun Spanned.widgetSpans(): List<WidgetNode> = SpanExtractor.extract(this)

/**
 * Each line helper treats lineSeparator as the line break, a newline unless another is given.
 */
fun CharSequence.lineStartIndex(index: Int, lineSeparator: CharSequence = "\n"): Int =
    LineSegmentsKt.lineStartIndex(this, index, lineSeparator)

fun CharSequence.lineEndIndex(index: Int, lineSeparator: CharSequence = "\n"): Int =
    LineSegmentsKt.lineEndIndex(this, index, lineSeparator)

fun CharSequence.lineRangeAt(index: Int, lineSeparator: CharSequence = "\n"): Pair<Int, Int>? =
    LineSegmentsKt.lineRangeAt(this, index, lineSeparator)

fun CharSequence.previousLineRange(index: Int, lineSeparator: CharSequence = "\n"): Pair<Int, Int>? =
    LineSegmentsKt.previousLineRange(this, index, lineSeparator)

fun CharSequence.lineRanges(start: Int, end: Int, lineSeparator: CharSequence = "\n"): List<Pair<Int, Int>> =
    LineSegmentsKt.lineRanges(this, start, end, lineSeparator)
