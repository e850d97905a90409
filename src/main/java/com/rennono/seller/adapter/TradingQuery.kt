/*
 * Binds capital-flow records to rows that show a formatted creation time, a source label and the
 * amount. Each record fills one row of the same layout.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.calnelor.baselibrary.util.Common
import cn.calnelor.baselibrary.util.PostDataPrepareHandle

import com.rennono.seller.R
import com.rennono.seller.bean.CapitalList

/**
 * Assigning a new list to data changes nothing on screen until the RecyclerView is notified.
 */
class TradingQuery(val context: Context?, var data:List<CapitalList.DataBean>) : RecyclerView.Adapter<TradingQuery.ViewHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(layoutInflater.inflate(R.layout.view_trading_query_item,parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataBean = data[position]
        holder.timeTV?.text = Common.timeFormat(dataBean.createtime)
        // The raw source value is turned into display text by the shared PostDataPrepareHandle
        // instance.
        holder.typeTV?.text = PostDataPrepareHandle.getInstance().getSellerStreamSource(dataBean.source)
        // Concatenating with an empty string gives the amount's text form.
        holder.moneyTV?.text = ""+dataBean.money
    }

    inner class ViewHolder(itemView:View?):RecyclerView.ViewHolder(itemView){
        val timeTV = itemView?.findViewById<TextView?>(R.id.timeTV)
        val typeTV = itemView?.findViewById<TextView?>(R.id.typeTV)
        val moneyTV = itemView?.findViewById<TextView?>(R.id.moneyTV)
    }
}
