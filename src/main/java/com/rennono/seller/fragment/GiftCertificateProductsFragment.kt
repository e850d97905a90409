/*
 * Shows a paged, searchable list of gift-certificate products in a RecyclerView inside a
 * SmartRefreshLayout. View creation, pull-to-refresh and search text all go through refresh(),
 * which calls post(true); load-more calls post(false). post builds a form request from param3's
 * status, the search name and the current page, and sends it through OkHttpUtil tagged with this
 * fragment. On success it rewrites or extends the shared data list that the adapter reads. The
 * host activity must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.rennono.seller.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.calnelor.baselibrary.BaseUserInterface
import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.contentState.ContentState
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.progressactivity.ProgressLayout

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.bean.PticketList
import com.rennono.seller.progressactivity.ProgressFrameLayout
import com.rennono.user.myapplication.BaseFragment
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.FormBody
import okhttp3.Request

/**
 * A simple [Fragment] subclass.
 * Use the [GiftCertificateProductsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GiftCertificateProductsFragment : BaseFragment(), OnRefreshListener , OnLoadMoreListener, ContentState, SearchView.OnQueryTextListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Status filter read from the arguments. Its status string is sent as "status" only when
     * non-empty, so SEARCH, whose status is empty, sends no status field.
     */
    private var param3: GiftCertificateProducts? = null
    /**
     * Built in onViewCreated over the same list object as data, so changing data and calling
     * notifyDataSetChanged is how the screen updates.
     */
    private lateinit var adapter:com.rennono.seller.adapter.GiftCertificateProducts
    private var listener: OnFragmentInteractionListener? = null
    /**
     * Cleared on a successful refresh and appended to on each non-empty page; it is lateinit, so
     * post must not run before onViewCreated.
     */
    private lateinit var data: java.util.ArrayList<PticketList.DataBean>
    /**
     * Next page number to request. A refresh sets it to 1, and a non-empty reply moves it to 2, so
     * the next load-more asks for page 2.
     */
    var page = 1
    /**
     * Search text sent as "name". Null leaves the field out, but an empty string after clearing
     * the search box is still sent as an empty name.
     */
    var name:String? = null
    override fun onQueryTextSubmit(query: String?): Boolean {
        name = query
        refresh()
        // Returning false leaves the SearchView to do its default handling of the submit.
        return false
    }

    /**
     * Every text change starts a fresh refresh; the cancel in post drops the request that was
     * still running.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        name = newText
        refresh()
        return false
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * Load-more keeps the current page and does not cancel earlier requests.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        post(false)
    }

    override fun onBeginLoadmore(srl: SmartRefreshLayout, progressL: ProgressLayout) {
        super.onBeginLoadmore(srl, progressL)
    }

    override fun onBeginRefresh(srl: SmartRefreshLayout, progressL: ProgressLayout) {
        super.onBeginRefresh(srl, progressL)
    }

    override fun onBeginRefresh(srl: SmartRefreshLayout, progressL: ProgressLayout, isRefresh: Boolean) {
        super.onBeginRefresh(srl, progressL, isRefresh)
    }

    override fun onPostError(srl: SmartRefreshLayout, progressL: ProgressLayout, isRefresh: Boolean, baseUserInterface: BaseUserInterface) {
        super.onPostError(srl, progressL, isRefresh, baseUserInterface)
    }

    override fun onPostSuccessAfterDataHandle(srl: SmartRefreshLayout, progressLayout: ProgressLayout, isRefresh: Boolean) {
        super.onPostSuccessAfterDataHandle(srl, progressLayout, isRefresh)
    }

    override fun onPostSuccessBeforeDataHandle(srl: SmartRefreshLayout, progressL: ProgressLayout, isRefresh: Boolean) {
        super.onPostSuccessBeforeDataHandle(srl, progressL, isRefresh)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
            // A missing argument gives null here, which means no status filter is sent.
            param3 = it.getSerializable(ARG_PARAM3) as GiftCertificateProducts?
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new list and adapter are made each time the view is created, so the old list is not
        // reused after the view is rebuilt.
        data = arrayListOf()
        adapter = com.rennono.seller.adapter.GiftCertificateProducts(context,data)
        val layoutManager = LinearLayoutManager(context)
        this.view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        this.view!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        this.view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(this)
        this.view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener(this)
        //添加分割线
        this.view!!.findViewById<RecyclerView>(R.id.rv)?.let {
            val divider = DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
            // Throws if the divider drawable cannot be loaded.
            divider.setDrawable(ContextCompat.getDrawable(context!!,R.drawable.divider_main_b)!!)
            it.addItemDecoration(divider)
        }
        // First load happens as soon as the list and its listeners are in place.
        refresh()
    }

    override fun refresh() {
        super.refresh()
        post(true)
    }
    /**
     * @param isRefresh 是刷新还是加载更多
     */
    fun post(isRefresh:Boolean){
        if (isRefresh){
            page = 1
            // A load still in flight is dropped, so that only the newest refresh lands and
            // advances the page.
            OkHttpUtil.cancle(this)
            onBeginRefresh(view!!.findViewById<SmartRefreshLayout>(R.id.srl),view!!.findViewById<ProgressFrameLayout>(R.id.progressL))
        }
        // Fields are added in order: status, then name, then page.
        val body = FormBody.Builder()
        param3?.let {
            if (!TextUtils.isEmpty(it.status)){
                body.add("status",it.status)
            }
        }
        if (name != null){
            body.add("name",name!!)
        }
        body.add("page",page.toString())
        // The fragment is the request tag, which is what OkHttpUtil.cancle(this) matches when a
        // refresh drops earlier calls.
        val request = Request.Builder()
            .url(UrlConst.pticket_list)
            .tag(this)
            .addHeader("token", UserManager.instance.token)
            .post(body.build()).build()
        OkHttpUtil.post(activity,request,object :ResultCallBack<PticketList>(){
            override fun success(t: PticketList) {
                if (isRefresh){
                    // On a refresh the list is cleared before the reply code is checked, so a
                    // refresh whose code is not SUCCESS leaves the list empty.
                    data.clear()
                }
                onPostSuccessBeforeDataHandle(view!!.findViewById<SmartRefreshLayout>(R.id.srl),view!!.findViewById<ProgressFrameLayout>(R.id.progressL),isRefresh)
                if (t.code == Code.SUCCESS.code){
                    t.data?.let {
                        // An empty page does not move page forward, and it tells the refresh
                        // layout that there is no more data.
                        if (it.isNotEmpty()){
                            data.addAll(it)
                            page++
                        }else{
                            view!!.findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                // The third argument passed here is whether the list is empty after this reply was
                // handled.
                onPostSuccessAfterDataHandle(view!!.findViewById<SmartRefreshLayout>(R.id.srl),view!!.findViewById<ProgressFrameLayout>(R.id.progressL),data.isEmpty())
                adapter.notifyDataSetChanged()
            }

            // On failure the list and page stay as they were.
            override fun error(msg: String) {
                onPostError(view!!.findViewById<SmartRefreshLayout>(R.id.srl),view!!.findViewById<ProgressFrameLayout>(R.id.progressL),isRefresh,this@GiftCertificateProductsFragment)
            }
        })
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_gift_certificate_products, container, false)
    }

    fun onButtonPressed(uri: Uri) {
        listener?.onGiftCertificateProductsFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the interface makes attaching fail with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the fragment holds no reference to the activity after that.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onGiftCertificateProductsFragmentInteraction(uri: Uri)
    }

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val ARG_PARAM3 = "param3"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @param param3 Parameter 3.
         * @return A new instance of fragment GiftCertificateProductsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String,param3:GiftCertificateProducts) =
                GiftCertificateProductsFragment().apply {
                    // Passing values through arguments lets onCreate read them again after the
                    // fragment is recreated, and the enum goes in as a Serializable.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                        putSerializable(ARG_PARAM3,param3)
                    }
                }
    }
}
