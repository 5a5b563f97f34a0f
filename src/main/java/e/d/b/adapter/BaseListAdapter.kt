/*
 * Generic RecyclerView adapter that shows a replaceable list of models, inflating the same layout
 * for every row. Subclasses supply createViewHolder and bind. setItems swaps the whole list and
 * refreshes every row, and clear does the same with an empty list.
 */
package e.d.b.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<TModel, TView: RecyclerView.ViewHolder>(
    private val inflater: LayoutInflater,
    private val layoutId: Int
) : RecyclerView.Adapter<TView>() {
    private var items: List<TModel> = listOf()

    fun setItems(models : List<TModel>) {
        items = models
        notifyDataSetChanged()
    }

    fun clear() {
        setItems(listOf())
    }

    abstract fun createViewHolder(view: View): TView
    abstract fun bind(holder: TView, model: TModel)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TView =
        createViewHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: TView, position: Int) {
        // RecyclerView only asks for positions below getItemCount, which is items.size, so the
        // remainder equals the position itself, e.g. 3 % 5 = 3.
        bind(holder, items[position % items.size])
    }

    override fun getItemCount(): Int = items.size
}
