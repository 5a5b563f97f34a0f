/*
 * RecyclerView adapter that repeats one model across a chosen number of rows, each inflated from
 * the same layout. setItem stores the model and the row count together and refreshes all rows.
 * Until it is called the count is 0, so no row is bound.
 */
package e.d.b.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SingleItemAdapter<TModel, TView: RecyclerView.ViewHolder>(
    private val inflater: LayoutInflater,
    private val layoutId: Int
) : RecyclerView.Adapter<TView>() {
    private var item : TModel? = null
    /**
     * Row count reported to RecyclerView, set apart from the model, so setItem(m, 4) yields four
     * rows that all show m.
     */
    private var itemCount : Int = 0

    fun setItem(item: TModel, itemCount: Int) {
        this.item = item
        this.itemCount = itemCount
        notifyDataSetChanged()
    }

    abstract fun createViewHolder(view: View): TView
    abstract fun bind(holder: TView, model: TModel)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TView =
        createViewHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: TView, position: Int) {
        if (item != null) {
            bind(holder, item!!)
        }
    }

    override fun getItemCount(): Int = itemCount
}
