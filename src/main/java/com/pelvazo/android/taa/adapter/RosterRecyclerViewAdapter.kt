/*
 * Shows each roster as a row with its name and a start-to-end time slot. Tapping a name opens
 * CheckStudentActivity for that roster. Rows are inflated from roster_row and filled by position
 * from the list passed at construction.
 */
package com.pelvazo.android.taa.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.model.Roster
import com.pelvazo.android.taa.views.CheckStudentActivity
import java.util.ArrayList

/**
 * The list is read by index on each bind and its size gives the row count, so changes to it appear
 * only after the adapter is notified.
 */
class RosterRecyclerViewAdapter(private val context: Context, private val rosterList: ArrayList<Roster>) : RecyclerView.Adapter<RosterRecyclerViewAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.roster_row, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtName.text=rosterList[position].name
        // The text of the start and end times joined by " - ".
        val timeslot:String=rosterList[position].startTime.toString()+" - "+rosterList[position].endTime.toString()
        holder.txtTimeSlot.text=timeslot

        //Handle the roster selection
        holder.txtName.setOnClickListener {
            // The name, start time and end time travel with the id, so the next screen can show
            // the roster without looking it up; the times are sent as strings made by toString.
            val intent: Intent = Intent(context, CheckStudentActivity::class.java)
            // The id is sent as a Long; the receiving screen reads it with getSerializableExtra.
            intent.putExtra( "rosterId", rosterList[position].id)
            intent.putExtra( "name", rosterList[position].name)
            intent.putExtra( "startTime", rosterList[position].startTime.toString())
            intent.putExtra( "endTime", rosterList[position].endTime.toString())
            context.startActivity(intent)
        }


    }

    override fun getItemCount(): Int {
        return rosterList.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtTimeSlot: TextView = itemView.findViewById(R.id.txtTimeSlot)

    }
}
