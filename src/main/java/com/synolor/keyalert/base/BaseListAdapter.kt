/*
 * Provides a generic RecyclerView adapter that keeps its own copy of the data list and can show an
 * optional header view before the items and a footer view after them. Adapter positions are
 * shifted by one when a header exists before indexing the list, and subclasses supply the item
 * view and bind data to it through setItemView and setItemData.
 */
package com.synolor.keyalert.base

import android.view.View
import android.view.ViewGroup

abstract class BaseListAdapter<ItemBean, ItemView : View> :
        androidx.recyclerview.widget.RecyclerView.Adapter<BaseListAdapter.InnerHolder>() {
    companion object {
        private const val TYPE_HEADER = 0  //说明是带有Header的
        private const val TYPE_NORMAL = 1  //普通type
        private const val TYPE_FOOTER = 2   //说明是带有Footer的

    }

    class InnerHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    /**
     * Owned by the adapter: setData and addData copy the caller's elements into it.
     */
    private var list: ArrayList<ItemBean> = ArrayList()
    private var onItemClick: ((position: Int, view: ItemView, data: ItemBean) -> Unit)? = null

    private var headerView: View? = null

    private var footerView: View? = null

    fun setData(list: List<ItemBean>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position is an adapter position; with a header, position 3 writes list index 2.
     */
    fun updateOne(position: Int, data: ItemBean) {
        if (hasHeader()) {
            list.set(position - 1, data)
        } else {
            list.set(position, data)
        }
        notifyItemChanged(position)
    }

    fun addData(list: List<ItemBean>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * position is an adapter position, as in updateOne. A header or footer position removes nothing.
     */
    fun removeOne(position: Int) {
        if (getItemViewType(position) != TYPE_NORMAL) return
        list.removeAt(if (hasHeader()) position - 1 else position)
        notifyItemRemoved(position)
    }

    fun setHeaderView(headerView: View) {
        this.headerView = headerView
        notifyItemInserted(0)
    }

    fun setFooterView(footerView: View) {
        this.footerView = footerView
        // With the footer already set, itemCount - 1 is its position; for 4 items and no header
        // that is 4.
        notifyItemInserted(itemCount - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        val holder: InnerHolder
        when (viewType) {
            // Header and footer types are only reported while those views are set, so the non-null
            // assertions hold; the same view instance is reused as the holder's view.
            TYPE_HEADER -> holder = InnerHolder(headerView!!)
            TYPE_FOOTER -> holder = InnerHolder(footerView!!)
            else -> {
                val v = setItemView(parent, viewType)
                holder = InnerHolder(v)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        // With 5 items, a header and a footer the count is 7: position 0 is the header, 1 to 5 the
        // items and 6 the footer.
        return when {
            hasHeader() && !hasFooter() -> list.size + 1
            !hasHeader() && hasFooter() -> list.size + 1
            hasHeader() && hasFooter() -> list.size + 2
            else -> list.size
        }
    }

    fun hasFooter(): Boolean {
        return footerView != null
    }

    fun hasHeader(): Boolean {
        return headerView != null
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0 && hasHeader()) {
            return TYPE_HEADER
        }
        if (position == itemCount-1 && hasFooter()) {
            return TYPE_FOOTER
        }
        return TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        if (getItemViewType(position) == TYPE_NORMAL) {
            // The cast is unchecked, so setItemView must return an ItemView. The click listener is
            // set again on each bind so it holds the current realPosition.
            val item: ItemView = holder.itemView as ItemView
            var realPosition = position
            if(headerView!=null){
                realPosition -=1
            }
            item.setOnClickListener {
                onItemClick?.invoke(realPosition, item, list[realPosition])
            }
            setItemData(realPosition, item, list[realPosition])
            setListeners(realPosition, item, list[realPosition])
            return
        }
    }

    fun setOnItemClickListener(listener: (position: Int, view: ItemView, data: ItemBean) -> Unit) {
        onItemClick = listener
    }

    abstract fun setItemData(position: Int, item: ItemView, data: ItemBean)

    abstract fun setItemView(parent: ViewGroup, viewType: Int): View

    open fun setListeners(position: Int, item: ItemView, data: ItemBean) {}
}
