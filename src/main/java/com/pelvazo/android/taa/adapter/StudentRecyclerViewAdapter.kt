/*
 * Fills a list of students, one student_row per entry, showing each student's full name, email and
 * student number; the rows have no click handling.
 */
package com.pelvazo.android.taa.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvazo.android.taa.R
import com.pelvazo.android.taa.model.Student
import java.util.ArrayList

/**
 * The row count is the list size, so an empty list shows no rows.
 */
class StudentRecyclerViewAdapter(private val context: Context, private val studentList: ArrayList<Student>) : RecyclerView.Adapter<StudentRecyclerViewAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.student_row, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // First and last name are joined by a single space, so first name "A" and last name "B"
        // show as "A B".
        val name=studentList[position].firstName+" "+studentList[position].lastName
        holder.txtName.text=name
        holder.txtEmail.text=studentList[position].email
        holder.txtStudentNumber.text=studentList[position].studentNumber

    }

    override fun getItemCount(): Int {
        return studentList.size
    }

    /**
     * Views are looked up once per holder, so binding a recycled row reuses them without searching
     * again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgPhoto: ImageView = itemView.findViewById(R.id.imgPhoto)
        var txtName: TextView = itemView.findViewById(R.id.txtName)
        var txtEmail: TextView = itemView.findViewById(R.id.txtTimeSlot)
        var txtStudentNumber: TextView = itemView.findViewById(R.id.txtStudentNumber)

    }
}
