/*
 * Binds a list of MyLanguage values to rows that show each name and report a tap through
 * onSelected, and highlights the row matching defaultSelected with a check mark.
 */
package com.galbenor.mytranslate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbenor.mytranslate.model.MyLanguage

class LanguageListAdapter(private val context: Context
    , private  var values: List<MyLanguage>
                        ,  private var defaultSelected: MyLanguage?
                        , private  val onSelected: (MyLanguage)->Unit
) : RecyclerView.Adapter<LanguageListAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView = view.findViewById(R.id.content)
        val check: ImageView = view.findViewById(R.id.check)

        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_language_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        // The listener is reset on every bind, so a recycled row reports the item now at its
        // position and not the one it showed before.
        holder.itemView.setOnClickListener {
            onSelected(item)
        }
        holder.contentView.text = item.name
        // Matching is by name, so different language objects with equal names all count as
        // selected. Both branches set color and visibility because recycled views keep the
        // previous row's state.
        if(item.name == defaultSelected?.name) {
            holder.contentView.setTextColor(context.getColor(R.color.main_dark))
            holder.check.visibility = View.VISIBLE
        } else {
            holder.contentView.setTextColor(context.getColor(R.color.black))
            holder.check.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int = values.size
}
