/*
 * Shows a paged, searchable list of a seller's products, loaded by POST from the product list
 * endpoint. Requests are filtered by an optional status from the fragment arguments and an
 * optional name from the search box. View creation, pull-to-refresh and every search text change
 * go through refresh(), which restarts at page 1 and cancels requests tagged with this fragment;
 * load-more calls post(false) to append the next page. Each response updates data, page, the
 * refresh and progress layouts and the adapter. The host context must implement
 * OnFragmentInteractionListener, or attaching throws.
 */
package com.rennono.seller.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.contentState.ContentState
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.util.RecyclerViewUtil

import com.rennono.seller.R
import com.rennono.seller.UrlConst
import com.rennono.seller.activity.ProductDetailsActivity
import com.rennono.seller.bean.ProductList
import com.rennono.seller.progressactivity.ProgressFrameLayout
import com.rennono.user.myapplication.BaseFragment
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import okhttp3.FormBody
import okhttp3.Request

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val ARG_PARAM3 = "param3"

class GoodsSubmittedFragment : BaseFragment(),
	OnRefreshListener,
	OnLoadMoreListener,
	SearchView.OnQueryTextListener,
	ContentState {


	/**
	 * Submitting and typing both reset the filter and reload from page 1, so each keystroke starts
	 * a fresh request; returning false leaves the SearchView's default handling in place.
	 */
	override fun onQueryTextSubmit(query: String?): Boolean {
		name = query
		refresh()
		return false
	}

	override fun onQueryTextChange(newText: String?): Boolean {
		name = newText
		refresh()
		return false
	}

	override fun onRefresh(refreshLayout: RefreshLayout) {
		refresh()
	}

	override fun onLoadMore(refreshLayout: RefreshLayout) {
		post(false)
	}

	/**
	 * Next page to request. It starts at 1 and is raised only after a successful, non-empty page,
	 * so a failed or empty load asks for the same page again.
	 */
	var page = 1
	private var param1: String? = null
	private var param2: String? = null
	private var param3: GoodsSubmitted? = null
	private var listener: GoodsSubmittedFragment.OnFragmentInteractionListener? = null


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.let {
			param1 = it.getString(ARG_PARAM1)
			param2 = it.getString(ARG_PARAM2)
			param3 = it.getSerializable(ARG_PARAM3) as GoodsSubmitted?
		}
	}

	/**
	 * Search filter; while null, the name field is left out of the form.
	 */
	var name: String? = null

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_goods_submitted, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The list and adapter must exist before refresh() runs, because post's callbacks read and
		// write them.
		data = ArrayList()
		adapter = com.rennono.seller.adapter.GoodsSubmitted(context, data)
		val layoutManager = LinearLayoutManager(context)
		this.view!!.findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
		this.view!!.findViewById<RecyclerView>(R.id.rv).adapter = adapter
		this.view!!.findViewById<RecyclerView>(R.id.rv)?.addItemDecoration(
			DividerItemDecoration(
				context,
				DividerItemDecoration.VERTICAL
			).apply{
				setDrawable(ContextCompat.getDrawable(context!!, R.drawable.divider_main_b)!!)
			}
		)
		RecyclerViewUtil(context, this.view!!.findViewById<RecyclerView>(R.id.rv)).setOnItemClickListener(object : RecyclerViewUtil.OnItemClickListener {
			override fun onItemClick(position: Int, view: View?) {
				if(context!=null){
					context!!.startActivity(Intent(context, ProductDetailsActivity::class.java).apply {
						// The position indexes the same list the adapter shows, so the tapped
						// row's id is the one sent to the details screen.
						putExtra("id", this@GoodsSubmittedFragment.data[position].id)
					})
				}
			}


		})
		this.view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(this)
		this.view!!.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadMoreListener(this)
		refresh()
	}

	private lateinit var adapter: com.rennono.seller.adapter.GoodsSubmitted
	private lateinit var data: ArrayList<ProductList.DataBean>

	override fun refresh() {
		super.refresh()
		post(true)
	}

	// Loads one page of products; a refresh starts again from the first page
	fun post(isRefresh: Boolean) {
		if (isRefresh) {
			page = 1
			// A load still in flight is dropped, so that only the newest refresh lands and
			// advances the page.
			OkHttpUtil.cancle(this)
			onBeginRefresh(
				view!!.findViewById<SmartRefreshLayout>(R.id.srl),
				view!!.findViewById<ProgressFrameLayout>(R.id.progressL)
			)
		}
		val formBuilder = FormBody.Builder()
		param3?.let {
			formBuilder.add("status", "${it.status}")
		}
		name?.let {
			formBuilder.add("name", it)
		}
		// For example, after pages 1 and 2 both returned rows, page is 3 and that is what is sent
		// here.
		formBuilder.add("page", page.toString())
		val request = Request.Builder()
			.url(UrlConst.product_list)
			.tag(this)
			.addHeader("token", UserManager.instance.token)
			.post(formBuilder.build())
			.build()
		OkHttpUtil.post(
			activity, request,
			object : ResultCallBack<ProductList>() {

				override fun success(t: ProductList) {
					if (isRefresh) {
						// The list is cleared only when the response arrives, so old rows stay
						// visible while a refresh is loading.
						data.clear()
					}
					// Runs on every response, including ones with a failure code.
					onPostSuccessBeforeDataHandle(
						view!!.findViewById<SmartRefreshLayout>(R.id.srl),
						view!!.findViewById<ProgressFrameLayout>(R.id.progressL),
						isRefresh
					)
					// On a non-success code nothing is added and page stays put. An empty data
					// list marks the end, so load-more stops asking.
					if (t.code == Code.SUCCESS.code) {
						if (t.data != null) {
							if (!t.data!!.isEmpty()) {
								data.addAll(t.data!!)
								page++
							} else {
								view!!.findViewById<SmartRefreshLayout>(R.id.srl)
									.finishLoadMoreWithNoMoreData()
							}
						}
					}
					// Reports whether the whole list is still empty after this page. For example,
					// a refresh with no matches passes true.
					onPostSuccessAfterDataHandle(
						view!!.findViewById<SmartRefreshLayout>(R.id.srl),
						view!!.findViewById<ProgressFrameLayout>(R.id.progressL),
						data.isEmpty()
					)
					adapter.notifyDataSetChanged()
				}

				// On failure, data and page keep their values, so a later load retries the same
				// page.
				override fun error(msg: String) {
					onPostError(
						view!!.findViewById<SmartRefreshLayout>(R.id.srl),
						view!!.findViewById<ProgressFrameLayout>(R.id.progressL),
						isRefresh,
						this@GoodsSubmittedFragment
					)
				}
			})
	}

	fun onButtonPressed(uri: Uri) {
		listener?.onGoodsSubmittedFragmentInteraction(uri)
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The listener is taken from the attaching context, and any other context is rejected at
		// once.
		if (context is GoodsSubmittedFragment.OnFragmentInteractionListener) {
			listener = context
		} else {
			throw RuntimeException(
				context.toString()
						+ " must implement OnFragmentInteractionListener"
			)
		}
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	interface OnFragmentInteractionListener {
		fun onGoodsSubmittedFragmentInteraction(uri: Uri)
	}

	companion object {
		@JvmStatic
		fun newInstance(param1: String, param2: String, params3: GoodsSubmitted) =
			GoodsSubmittedFragment().apply {
				arguments = Bundle().apply {
					putString(ARG_PARAM1, param1)
					putString(ARG_PARAM2, param2)
					putSerializable(ARG_PARAM3, params3)
				}
			}
	}
}
