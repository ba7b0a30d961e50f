/*
 * Models the entries of a list that supports mentions and search, in four kinds. The two link
 * entries, option and prompt, take a localised title from the Context, have no searchable text and
 * show an empty display text. SpaceItem and ThreadItem take their uid and title from the caller,
 * are searchable by title, and render as the title wrapped in a LinkSpan built from the uid. Only
 * ThreadItem can report itself as selected.
 */
package com.zentelor.android.ui.widget.content

import android.content.Context
import android.text.SpannableStringBuilder
import app.core.SearchableItem
import app.mentions.Mentionable
import app.richtext.withSpan
import app.richtext2.LinkSpan
import com.zentelor.android.R
import com.zentelor.android.data.threadformat.NodeType

sealed class ContentItem : Mentionable, SearchableItem {

    /**
     * Each type fixes the icon that LinkOptionItem and LinkPromptItem reuse, so THREAD and SPACE
     * entries of either kind always share an icon.
     */
    enum class ContentType(val iconRes: Int) {
        THREAD(R.drawable.ic_thread_active),
        SPACE(R.drawable.ic_space)
    }

    /**
     * The type alone picks uid, title and icon, so two options built with the same type are
     * indistinguishable by uid.
     */
    class LinkOptionItem(val type: ContentType, context: Context) : ContentItem() {
        // Fixed placeholder ids for the "link" option entries
        override val uid = when (type) {
            ContentType.THREAD -> "-1"
            ContentType.SPACE -> "-2"
        }
        /**
         * An empty list means these entries contribute no text to search.
         */
        override val searchableFields: List<String> = emptyList()
        override val title: String = when (type) {
            ContentType.THREAD -> context.getString(R.string.link_thread_option)
            ContentType.SPACE -> context.getString(R.string.link_group_option)
        }
        override val iconRes: Int = type.iconRes
        override val displayText: CharSequence
            get() = ""
    }

    class LinkPromptItem(private val type: ContentType, context: Context) : ContentItem() {
        // Fixed placeholder ids for the "link" prompt entries
        override val uid = when (type) {
            ContentType.THREAD -> "-3"
            ContentType.SPACE -> "-4"
        }
        override val searchableFields: List<String> = emptyList()
        override val title: String = when (type) {
            ContentType.THREAD -> context.getString(R.string.link_thread_prompt)
            ContentType.SPACE -> context.getString(R.string.link_group_prompt)
        }
        override val iconRes: Int = type.iconRes
        override val displayText: CharSequence
            get() = ""
    }

    class SpaceItem(override val uid: String, override val title: String) : ContentItem() {
        override val searchableFields = listOf(title)
        override val iconRes = R.drawable.ic_space
        override val displayText: CharSequence
            get() {
            // A fresh builder and span are made on every read, so each caller gets its own
            // CharSequence, for example title "Design" with uid "42" yields "Design" carrying a
            // link that ends in "42".
            val builder = SpannableStringBuilder(title)
            val url = "https://content.example/$uid"
            return builder.withSpan(LinkSpan(url, NodeType.INLINE))
        }
    }

    class ThreadItem(override val uid: String, override val title: String, private val highlighted: Boolean) : ContentItem() {
        override val iconRes = R.drawable.ic_thread_active
        override val searchableFields = listOf(title)
        /**
         * Backed by the constructor flag, while every other kind keeps the false default below.
         */
        override val isSelected: Boolean
            get() = highlighted
        override val displayText: CharSequence
            get() {
            val builder = SpannableStringBuilder(title)
            val url = "https://content.example/$uid"
            return builder.withSpan(LinkSpan(url, NodeType.INLINE))
        }

        companion object {
            /**
             * Uses uid "-5", which differs from the four option and prompt ids, an empty title and
             * highlighted true, so the result reports isSelected as true.
             */
            fun createDefault() = ThreadItem(
                uid = "-5",
                title = "",
                highlighted = true
            )
        }
    }

    abstract val title: String
    abstract val iconRes: Int
    open val isSelected: Boolean = false

    companion object
}
