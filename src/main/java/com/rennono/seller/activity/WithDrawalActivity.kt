/*
 * Shows a withdrawal form: onCreate binds three pay-way rows and their check icons, wires row
 * selection and then calls refresh. refresh starts two requests, one for the account list and one
 * for the capital statistics. The account response hides rows that have no account and selects the
 * first row still shown. The statistics response sets the balance text and maxMoney. A local
 * counter shared by both callbacks reveals the content only after both succeed, and either error
 * shows a retry view that calls refresh again. post checks the typed amount against maxMoney and
 * submits it with payType and the message.
 */
package com.rennono.seller.activity

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.AndroidBug5497Workaround
import cn.calnelor.baselibrary.util.Common

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.bean.Base
import com.rennono.seller.bean.CapitalStatistics
import com.rennono.seller.bean.ShopMoneyaccountList
import com.rennono.seller.delegate.CapitaLStatistics
import com.rennono.seller.delegate.PostShopMoneyaccountList
import com.rennono.seller.progressactivity.ProgressFrameLayout
import com.rennono.user.myapplication.AppBaseActivity
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class WithDrawalActivity : AppBaseActivity(), View.OnClickListener {

    companion object {}

    lateinit var capitaLStatistics: CapitaLStatistics
    private lateinit var payWayRL: Array<RelativeLayout>
    private lateinit var payWayIV: Array<ImageView>
    /**
     * Starts at 1, the tag of the first row; the row click listener replaces it, and post sends it
     * as the payType field.
     */
    var payType = 1
    /**
     * Stays 0.0 until the statistics request succeeds, so until then post rejects every positive
     * amount.
     */
    var maxMoney = 0.0
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.applyWithdrawB -> {
                post()
            }
        }
    }

    override fun refresh() {
        super.refresh()

        // counts finished requests; content is shown once both have succeeded
        var count = 0

        // The loading view stays up until both requests succeed or one of them fails.
        findViewById<ProgressFrameLayout>(R.id.progressL).showLoading()
        PostShopMoneyaccountList(this).post(object: ResultCallBack<ShopMoneyaccountList>(){
            override fun success(t: ShopMoneyaccountList) {
                // Only success increments the counter, and it does so before the response code is
                // checked, so content is shown once both replies arrive even if a code is not
                // SUCCESS.
                count++
                if (count == 2) findViewById<ProgressFrameLayout>(R.id.progressL).showContent()

                if (t.code == Code.SUCCESS.code){
                    t.data?.let{
                        //alipay bank wechart
                        val brackets = arrayOf("（","）")
                        // For example, label "微信" and account "abc" give "微信（abc）" with start 2
                        // and end 7, so the size and colour spans cover only the full-width
                        // brackets and the account.
                        val setAccountText:(TextView,String,String)->Unit = {tv,label,account->
                            val sizeSpan = AbsoluteSizeSpan(tv.resources.getDimension(R.dimen.text_size_c).toInt())
                            val bracketedAccount = brackets[0]+account+brackets[1]
                            val text = label+bracketedAccount
                            val start = label.length
                            val end = text.length
                            val spannableText = SpannableString(text)
                            val colorSpan = ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@WithDrawalActivity,
                                    R.color.main_textcolor_b
                                )
                            )
                            spannableText.setSpan(sizeSpan,start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            spannableText.setSpan(colorSpan,start,end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.text = spannableText
                        }
                        // Indices 0, 1 and 2 of payWayRL are the alipay, wx and bank rows,
                        // following the order set in onCreate.
                        if (!TextUtils.isEmpty(it.alipay)) {
                            setAccountText(findViewById(R.id.alipayTV),"支付宝",it.alipay)
                        }else{
                            payWayRL[0].visibility = View.GONE
                        }

                        if (!TextUtils.isEmpty(it.wechart)) {
                            setAccountText(findViewById(R.id.wxTV),"微信",it.wechart)
                        }else{
                            payWayRL[1].visibility = View.GONE
                        }

                        if (!TextUtils.isEmpty(it.bank)) {
                            setAccountText(findViewById(R.id.backCardTV),"银行卡",it.bank)
                        }else{
                            payWayRL[2].visibility = View.GONE
                        }

                        // any stops at the first row that is not GONE and triggers its click
                        // listener, which sets payType and shows that row's icon; if all three
                        // rows are hidden, nothing is clicked and payType keeps its earlier value.
                        payWayRL.any { v->
                            if (v.visibility != View.GONE){
                                //执行点击事件
                                v.callOnClick()
                                true
                            }else{
                                false
                            }
                        }

                    }
                }
            }
            // The retry calls refresh, which starts both requests again with a new counter set to
            // zero.
            override fun error(msg: String) {
                findViewById<ProgressFrameLayout>(R.id.progressL).showError(View.OnClickListener{
                    refresh()
                })
            }

        })

        capitaLStatistics.post(object:ResultCallBack<CapitalStatistics>(){
            override fun success(t: CapitalStatistics) {
                count++
                if (count == 2)findViewById<ProgressFrameLayout>(R.id.progressL).showContent()

                if (t.code == Code.SUCCESS.code) {
                    t.data?.let {
                        findViewById<TextView>(R.id.balanceTV).text = "¥"+ Common.moneyFormat(it.balance)
                        findViewById<TextView>(R.id.moneydescriptionTV)?.let{tv->

                            //最大金额
                            val descriptionS = "${getString(R.string.can_withdrawal_money)}："
                            // This balance is the limit post checks against. The text below uses
                            // the Double's own toString, so a balance of 12.5 shows as "¥12.5",
                            // while balanceTV uses Common.moneyFormat.
                            maxMoney = it.balance
                            val maxS = "¥${maxMoney}"
                            val moneyColorSpan = ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@WithDrawalActivity,
                                    R.color.data_statistics_progress_b_b
                                )
                            )
                            val spannableString = SpannableString("$descriptionS$maxS")
                            // The span starts at the end of the description, so only the "¥"
                            // amount is coloured.
                            spannableString.setSpan(moneyColorSpan,descriptionS.length,"$descriptionS$maxS".length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            tv.text = spannableString

                        }
                    }
                }
            }

            override fun error(msg: String) {
                findViewById<ProgressFrameLayout>(R.id.progressL).showError(View.OnClickListener{
                    refresh()
                })
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_drawal)
        AndroidBug5497Workaround.assistActivity(this)
        mainTile.typeBack().set(R.string.withdrawal)

        // Must be assigned before refresh at the end of onCreate, because refresh uses this
        // lateinit property.
        capitaLStatistics = CapitaLStatistics(this,this)

        // The Int tags 1 to 3 are the payType values sent to the server, and the array order is
        // the one refresh uses to hide rows by index.
        payWayRL = arrayOf(
            findViewById<RelativeLayout>(R.id.alipayRL).apply {
                this.tag = 1
            },
            findViewById<RelativeLayout>(R.id.wxRL).apply {
                this.tag = 2
            },
            findViewById<RelativeLayout>(R.id.backCardRL).apply {
                this.tag = 3
            })

        // Each icon has the same tag as its row, which lets the click listener pair them.
        payWayIV = arrayOf(
            findViewById<ImageView>(R.id.alipayIV).apply {
                this.tag =1
            },
            findViewById<ImageView>(R.id.wxIV).apply {
                this.tag =2
            },
            findViewById<ImageView>(R.id.backCardIV).apply {
                this.tag =3
            })
        // Called after both arrays are assigned, because the listener reads payWayIV and the loop
        // below reads payWayRL.
        initPayWaySelect()

        findViewById<Button>(R.id.applyWithdrawB).setOnClickListener(this)

        refresh()
    }

    fun initPayWaySelect(){
        val onPayWayCL = View.OnClickListener{v->
            val selectPType = v.tag as Int
            payType = selectPType
            // Only the icon whose tag matches the clicked row becomes visible. INVISIBLE keeps the
            // other icons' space in the layout.
            payWayIV.forEach {iv->
                val tag = iv.tag as Int
                if (selectPType != tag){
                    iv.visibility = View.INVISIBLE
                }else{
                    iv.visibility = View.VISIBLE
                }
            }
        }

        payWayRL.forEach {
            it.setOnClickListener(onPayWayCL)
        }

    }

    fun post(){
        val money = findViewById<EditText>(R.id.canWithdrawPriceET).text.toString()
        val message = findViewById<EditText>(R.id.leaveMessageET).text.toString()

        if (TextUtils.isEmpty(money) || money.toDoubleOrNull() == null){
            toast(getString(R.string.please_input_withdrawal_money))
            return
        }
        // An amount equal to maxMoney passes. A larger one is rejected, and the toast repeats the
        // available-amount text.
        if (money.toDouble()>maxMoney){
            toast(findViewById<TextView>(R.id.moneydescriptionTV).text.toString())
            return
        }
        // money is sent as it was typed, payType as its decimal digits, and msg may be empty.
        val body = FormBody.Builder().add("money", money)
            .add("payType", "${payType}")
            .add("msg", message)
            .build()
        // The request carries the user's token header and is tagged with this activity.
        val request = Request.Builder().url(UrlConst.capital_withdrawals_add)
            .addHeader("token", UserManager.instance.token).tag(this).post(body).build()

        showLoadingDialog(false)
        OkHttpUtil.post(this,request,object:ResultCallBack<Base>(){
            override fun success(t: Base) {
                dismissLoadingDialog()
                // If the code is not SUCCESS, the dialog closes but nothing is shown and the
                // screen stays open.
                if (t.code == Code.SUCCESS.code){
                    toast(getString(R.string.apply_withdrawal_success))
                    finish()
                }
            }

            // Network or parse failures also close the dialog, and the message is passed to
            // OkHttpUtil.errorToast.
            override fun error(msg: String) {
                dismissLoadingDialog()
                OkHttpUtil.errorToast(msg,this@WithDrawalActivity)
            }

        })
    }
}
