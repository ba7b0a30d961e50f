/*
 * Footer row that asks for more items: a tap switches its text to the loading string and calls the
 * optional LoadMoreListener.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.resources.ResourceIds
import com.zentelor.android.R

class LoadMoreViewHolder(
    private val view: View,
    private val listener: LoadMoreListener?
) : RecyclerView.ViewHolder(view) {

    private val loadMoreText = view.findViewById<TextView>(ResourceIds.loadMoreText)

    interface LoadMoreListener {
        fun onLoadMore()
    }

    fun bind() {
        // The label is reset on every bind, since a recycled holder may still show the loading
        // text; each further tap calls onLoadMore again.
        loadMoreText.setText(R.string.load_more)

        view.setOnClickListener {
            showLoading()
            listener?.onLoadMore()
        }
    }

    fun showLoading() {
        loadMoreText.setText(R.string.loading)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, listener: LoadMoreListener?): LoadMoreViewHolder {
            val view = inflater.inflate(R.layout.item_load_more_row, parent, false)

            return LoadMoreViewHolder(view, listener)
        }
    }
}
