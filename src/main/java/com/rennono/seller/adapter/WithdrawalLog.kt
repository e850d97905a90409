/*
 * Binds withdrawal records to the same row layout used for trading queries, but puts the amount in
 * typeTV and a status label in moneyTV. The status label's color depends on the record's status
 * code.
 */
package com.rennono.seller.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.calnelor.baselibrary.util.Common
import cn.calnelor.baselibrary.util.PostDataPrepareHandle

import com.rennono.seller.R
import com.rennono.seller.bean.CapitalWithdrawalsList

class WithdrawalLog(var context: Context?, var data:List<CapitalWithdrawalsList.DataBean>) : RecyclerView.Adapter<WithdrawalLog.ViewHolder>() {
    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Reuses the trading-query row layout, so the view ids below match that layout and not
        // their meaning here.
        return ViewHolder(layoutInflater.inflate(R.layout.view_trading_query_item,parent,false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dataBean = data[position]
        holder.timeTV?.text = Common.timeFormat(dataBean.createtime)
        // typeTV holds the amount here, not a type label.
        holder.typeTV?.text = ""+dataBean.money
        holder.moneyTV?.text = PostDataPrepareHandle.getInstance().getSellerWithdrawStreamStatus(dataBean.status)
        // A status of exactly 1 uses main_e, and every other status uses main_textcolor_a. Both
        // branches set a color so a recycled row never keeps the previous record's color. A null
        // context throws in either branch.
        if(dataBean.status==1){
            holder.moneyTV?.setTextColor(ContextCompat.getColor(context!!,R.color.main_e))
        }else{
            holder.moneyTV?.setTextColor(ContextCompat.getColor(context!!,R.color.main_textcolor_a))
        }

    }

    inner class ViewHolder(itemView:View?):RecyclerView.ViewHolder(itemView){
        val timeTV = itemView?.findViewById<TextView?>(R.id.timeTV)
        val typeTV = itemView?.findViewById<TextView?>(R.id.typeTV)
        val moneyTV = itemView?.findViewById<TextView?>(R.id.moneyTV)
    }
}
