/*
 * Shows Item rows in a RecyclerView: each row inflates item_voice, and each bind writes both texts
 * and a click listener. Assigning values redraws every row.
 */
package com.galbenor.mytranslate.voice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbenor.mytranslate.R
import com.galbenor.mytranslate.voice.db.Item

/**
 * The voice history: a row per item with the recognized text and its translation. Tapping a row
 * passes its item to onClick.
 */
class VoiceListAdapter(
    private val context: Context,
    values: List<Item>,
    private val onClick: (Item) -> Unit
) : RecyclerView.Adapter<VoiceListAdapter.ViewHolder>() {

    /**
     * Assigning a new list is the only update path. InitDataRunnable and
     * RecognizeTranslateListener both replace it whole, and notifyDataSetChanged rebinds every
     * visible row.
     */
    var values: List<Item> = values
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val content: TextView = view.findViewById(R.id.content)
        val translation: TextView = view.findViewById(R.id.translation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are reused for other positions, so each bind sets a listener that captures this
        // position's item.
        val item = values[position]
        holder.content.text = item.from
        holder.translation.text = item.to
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = values.size
}
