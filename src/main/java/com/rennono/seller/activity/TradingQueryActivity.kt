/*
 * Shows a paged list of capital records limited to a start and end date, plus a summary of the
 * record count and balance. refresh() starts both the first-page list request and the statistics
 * request, while pull-to-refresh and load-more both go through post(). The two date pickers update
 * lastData and toData and the header labels, then reload the list from page 1. The list lives in
 * data, which the adapter shares. onCreate must set up data, both request objects and the adapter
 * before it calls refresh(), because post() reads them.
 */
package com.rennono.seller.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.contentState.ContentState
import cn.calnelor.baselibrary.util.TimeUtils

import com.rennono.seller.R
import com.rennono.seller.adapter.TradingQuery
import com.rennono.seller.bean.CapitalStatistics
import com.rennono.seller.delegate.CapitaLStatistics
import com.rennono.seller.delegate.CapitalList
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_trading_query.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TradingQueryActivity : AppBaseActivity(), OnRefreshListener, OnLoadMoreListener, View.OnClickListener, ContentState {
    /**
     * This is the same list instance given to the adapter in onCreate. post() clears it and
     * appends to it in place, so the adapter always sees the current rows.
     */
    private lateinit var data: ArrayList<com.rennono.seller.bean.CapitalList.DataBean>
    private lateinit var adapter: TradingQuery
    companion object {
        val tag = "TradingQueryActivity"
    }

    /**
     * This is the next page to request. It starts at 1, goes back to 1 on every refresh, and goes
     * up only after a page returns items.
     */
    private var page=1


    /**
     * Requests one page of records between lastData and toData. For example, after two non-empty
     * pages page is 3. A load-more that returns an empty list leaves page at 3 and marks the list
     * as having no more data.
     */
    fun post(isRefresh:Boolean){
        if (isRefresh){
            page=1
            onBeginRefresh(srl,progressL)
        }

        capitalList.post(page,lastData.time,toData.time,object : ResultCallBack<com.rennono.seller.bean.CapitalList>() {
            override fun success(t: com.rennono.seller.bean.CapitalList) {

                // The old rows are cleared only once the response arrives, so they stay visible
                // while the refresh is loading.
                if (isRefresh)
                    data.clear()

                onPostSuccessBeforeDataHandle(srl,progressL,isRefresh)

                // If the response code is not success, no rows are added. The after-handler still
                // runs and gets the empty flag, which can show an empty state on a first load.
                if (t.code==Code.SUCCESS.code){
                    t.data?.let {
                        if (it.isNotEmpty()) {
                            data.addAll(it)
                            page++
                        }
                        else
                            srl.finishLoadMoreWithNoMoreData()
                    }

                }
                onPostSuccessAfterDataHandle(srl,progressL,data.isEmpty())
                adapter.notifyDataSetChanged()
            }
            override fun error(msg: String) {
                onPostError(srl,progressL,isRefresh,this@TradingQueryActivity)
            }
        })
    }

    /**
     * Reloads the list from page 1 and loads the statistics into progressL2 on their own. The
     * retry action on the statistics error view calls refresh() again, so it repeats both
     * requests.
     */
    override fun refresh() {
        super.refresh()
        post(true)
        progressL2.showLoading()
        capitaLStatistics.post(object : ResultCallBack<CapitalStatistics>() {
            override fun success(t: CapitalStatistics) {
                progressL2.showContent()
                if (t.code==Code.SUCCESS.code){
                    t.data?.let {
                       allCountTV.text="${it.count}"
                       canSettleAccountsMoneyTV.text="${it.balance}"
                   }
                }
            }
            override fun error(msg: String) {
                progressL2.showError(View.OnClickListener { refresh() })
            }
        })
    }

    /**
     * A pull-down always restarts from page 1.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        post(true)
    }

    /**
     * Load-more keeps the current page number, so it appends the next page.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        post(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trading_query)
        mainTile.typeBack()
                .set(R.string.trading_query)
        data = ArrayList()
        // Load more only when the header is fully collapsed, refresh only when it is fully expanded
        abl.addOnOffsetChangedListener { _, i ->
            srl.setEnableLoadMore(Math.abs(i) == abLHeaderLL.height)
            srl.setEnableRefresh(i == 0)
        }
        // Both request objects must exist before refresh() runs at the end of onCreate, or the
        // lateinit reads would throw.
        capitalList = CapitalList(this,this)
        capitaLStatistics=CapitaLStatistics(this,this)
        adapter = TradingQuery(this, data)
        val layoutManager = LinearLayoutManager(this)

        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv?.let {
            val divider = DividerItemDecoration.VERTICAL
            val dividerItemDecoration = DividerItemDecoration(this, divider)
            dividerItemDecoration.setDrawable(
                    ContextCompat.getDrawable(this, R.drawable.divider_main_c)!!)
            it.addItemDecoration(dividerItemDecoration)
        }

        srl.setOnLoadMoreListener(this)
        srl.setOnRefreshListener(this)

        startTimeFL.setOnClickListener(this)
        endTimeFL.setOnClickListener(this)

        // The pattern puts a four-digit year last. That matches getTimeTVSpannableString, which
        // resizes the last four characters.
        val sdf = SimpleDateFormat("MM月dd日yyyy")
        val s = sdf.format(Date(System.currentTimeMillis()))
        val timeTvSpannableString = getTimeTVSpannableString(s)
        satrtTimeTV.text=timeTvSpannableString
        endTimeTV.text=timeTvSpannableString

        refresh()
    }

    private lateinit var capitalList : CapitalList
    lateinit var capitaLStatistics : CapitaLStatistics
    private var year = 0
    var month = 0
    var day = 0

    /**
     * The calendar is created once with the activity. getDate() therefore copies the date from
     * when the activity was built, not the current date.
     */
    private var cal: Calendar=Calendar.getInstance()
    private fun getDate() {
        year = cal.get(Calendar.YEAR)
        month = cal.get(Calendar.MONTH)
        day = cal.get(Calendar.DAY_OF_MONTH)
    }
    private var lastData: Date = TimeUtils.getStartTime()
    private var toData: Date = TimeUtils.getNowEndTime()

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.endTimeFL->{

                // The end picker only allows dates from lastData up to now, so the end can never
                // come before the start.
                val datePickerDialog = DatePickerDialog(this,
                        R.style.MyDatePickerDialogTheme,
                        DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                            val realMonth=month+1
                            // The picker's month is zero-based, so a picked January gives month 0
                            // and realMonth 1. The end is set to 23-59-59 on the chosen day so the
                            // whole day's records are included.
                            toData= SimpleDateFormat("yyyy-MM-dd HH-mm-ss").parse(year.toString()+"-"+realMonth+"-"+dayOfMonth+ " 23-59-59")
                            endTimeTV.text= getTimeTVSpannableString("${realMonth}月${dayOfMonth}日$year")
                            post(true)
                        },0,0,0)
                // Both bounds are set before show() so they take effect in the dialog.
                datePickerDialog.datePicker.minDate=lastData.time
                datePickerDialog.datePicker.maxDate=System.currentTimeMillis()
                datePickerDialog.show()
            }
            R.id.startTimeFL->{
                // Loads year, month and day from cal so the start picker opens on that date.
                getDate()
                val datePickerDialog = DatePickerDialog(this,
                        R.style.MyDatePickerDialogTheme,
                        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                            val realMonth=month+1

                            // The parse has no time part, so lastData is the start of the chosen
                            // day.
                            lastData= SimpleDateFormat("yyyy-MM-dd").parse("$year-$realMonth-$dayOfMonth")
                            satrtTimeTV.text=getTimeTVSpannableString("${realMonth}月${dayOfMonth}日$year")


                            // Start after end: move the end to the end of the chosen day
                            if (lastData>toData){
                                toData= SimpleDateFormat("yyyy-MM-dd HH-mm-ss").parse(year.toString()+"-"+realMonth+"-"+dayOfMonth+ " 23-59-59")
                                endTimeTV.text= getTimeTVSpannableString("${realMonth}月${dayOfMonth}日$year")
                            }

                            post(true)

                        }, year, month, day)

                // The start picker is capped only at now. A start later than the end is handled in
                // the listener above.
                datePickerDialog.datePicker.maxDate=System.currentTimeMillis()
                datePickerDialog.show()
            }
        }
    }


    /**
     * Makes the last four characters, the year in every string built here, use the text_size_e
     * dimension. timeStr needs at least four characters for the span range to be valid.
     */
    fun getTimeTVSpannableString(timeStr:String):SpannableString{
        val spannableString = SpannableString(timeStr)
        spannableString.setSpan(AbsoluteSizeSpan(resources.getDimension(R.dimen.text_size_e).toInt()), timeStr.length-4, timeStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

}
