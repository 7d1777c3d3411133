/*
 * Shows the signed-in user's membership status and a list of privileges, lets the user pick a plan
 * and starts a WeChat payment for it. A tap on a plan layout stores its code in vipType and
 * repaints the three plan backgrounds. The open button sends that code to the server, and the
 * reply is turned into a PayReq for the WeChat API registered in onCreate. The progress dialog
 * shown when payment starts is closed by app bus events: a SyncDataEvent rebuilds the views, and a
 * failed or cancelled BuyVipEvent only closes it.
 */
package com.belnerel.bk.page.vip

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.BuyVipEvent
import com.belnerel.bk.bus.BuyVipResultType
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.MoneyFormatter
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.shengyi.bk.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.belnerel.bk.wxapi.LocalWXApi
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_vip.*
import android.graphics.Color

class VipActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set by registerWxApi in onCreate; while it is null the safe call in startPayment sends
     * nothing.
     */
    private var wxApi: IWXAPI? = null
    // 1: monthly, 3: quarterly, 2: yearly
    private var vipType: Int = 1
    /**
     * A new adapter is created each time setupViews runs.
     */
    private var adapter: PrivilegeAdapter? = null

    override fun isLightStatusBarEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)

        // Views are filled before the bus subscription starts, because a SyncDataEvent calls
        // setupViews again.
        setupViews()

        registerWxApi()

        observeBusEvents()
    }

    private fun observeBusEvents() {
        // bindAutoDispose from BaseActivity scopes this subscription to the activity.
        BkApp.eventBus.observe()
                .`as`(bindAutoDispose())
                .subscribe(object : Consumer<Any> {
                    override fun accept(event: Any) {
                        if (event is SyncDataEvent) {
                            // Rebuilds the header and membership status from BkApp.currUser as it
                            // is now.
                            setupViews()

                            dismissProgressDialog()
                        } else if (event is BuyVipEvent) {
                            // Only failure and cancel close the dialog here; any other result type
                            // leaves it open until a SyncDataEvent arrives.
                            if (event.type == BuyVipResultType.FAIL ||
                                    event.type == BuyVipResultType.CANCEL) {
                                dismissProgressDialog()
                            }
                        }
                    }
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.vip_month_layout -> {
                // A plan click only records the code and repaints; nothing is sent until open_vip
                // is tapped.
                vipType = 1
                updateTypeSelection()
            }
            R.id.vip_quarterly_layout -> {
                vipType = 3
                updateTypeSelection()
            }
            R.id.vip_year_layout -> {
                vipType = 2
                updateTypeSelection()
            }
            R.id.open_vip -> {
                // Uses the plan chosen last, or 1 if no plan was tapped.
                startPayment(vipType)
            }
            else -> {
            }
        }
    }

    private fun startPayment(type: Int) {
        // The connection check comes before the dialog, so no dialog is opened for a request that
        // is never made.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        showDialog("正在支付中，请稍后...")
        // RxSchedulers moves the buyVip call onto a worker thread, and bindAutoDispose ties the
        // request to the activity.
        RxSchedulers.applyWorkerThreadSingle(
                BkApp.apiService.buyVip(BkApp.currUserId, type))
                .`as`(bindAutoDispose())
                .subscribe(object : Consumer<ApiResult<HashMap<String, String>>> {
                    override fun accept(result: ApiResult<HashMap<String, String>>) {
                        // The reply needs both a success flag and a body; otherwise the server's
                        // desc is shown and the dialog closed.
                        if (result.isResultOk() && result.data != null) {
                            val data = result.data!!
                            val request = PayReq()
                            // Keys are read by their lowercase names; a key missing from the map
                            // leaves that PayReq field null.
                            request.appId = data["appid"]
                            request.partnerId = data["partnerid"]
                            request.prepayId = data["prepayid"]
                            request.nonceStr = data["noncestr"]
                            request.timeStamp = data["timestamp"]
                            request.packageValue = data["package"]
                            request.sign = data["sign"]
                            // The dialog stays open after the request is sent; a later bus event
                            // closes it.
                            wxApi?.sendReq(request)

                            // Stored under a fixed preference key, so each new order id replaces
                            // the one saved before.
                            SPStaticUtils.put("SP_KEY_VIP_ORDER_ID", data["orderid"])

                            LogUtils.i("orderId is", data["orderid"])
                        } else {
                            showToast(result.desc)
                            dismissProgressDialog()
                        }
                    }
                }, object : Consumer<Throwable> {
                    // A failed call shows a toast and logs the error.
                    override fun accept(e: Throwable) {
                        showToast("购买失败")
                        LogUtils.e("buyVip failed->", e)
                    }
                })
    }

    private fun setupViews() {
        // Also runs on every SyncDataEvent; setPadding sets absolute values, so repeated calls do
        // not add up.
        setupToolbar(toolbar)
        toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        setTransparentStatusBar(this)

        val user = BkApp.currUser
        Glide.with(this)
                .load(user.icon)
                .into(user_image)
        // The fallback name is used when nickname is null or empty.
        user_name.text = if (TextUtils.isEmpty(user.nickname)) {
            "呱呱小王子"
        } else {
            user.nickname
        }
        val userVip = user.userVip
        // A vipType of 0 means no membership; any other value shows the end time and the renewal
        // label.
        if (userVip.vipType == 0) {
            vip_end_date.text = "会员暂未开通"
            open_vip.text = "立即开通"
        } else {
            // SpanUtils applies the color to the segment appended last, the end time, and create()
            // writes the result into vip_end_date.
            val endDate = SpanUtils.with(vip_end_date)
            endDate.append("会员截止日期：")
            endDate.append(userVip.endTime)
            endDate.setForegroundColor(Color.parseColor("#FFD98D0C"))
            endDate.create()
            open_vip.text = "立即续费"
        }

        vip_privilege_list.layoutManager = LinearLayoutManager(this)
        vip_privilege_list.setHasFixedSize(true)
        adapter = PrivilegeAdapter(R.layout.view_vip_privilege_list_item)
        vip_privilege_list.adapter = adapter
        val list = mutableListOf<VipPrivilege>()
        // Each entry must be "icon,label": "a,b" gives VipPrivilege("a", "b"). An entry with no
        // comma throws at dataArray[1], and text after a second comma is dropped.
        val array = resources.getStringArray(R.array.vip_privilege)
        for (privilege in array) {
            val dataArray = privilege.split(",")
            list.add(VipPrivilege(dataArray[0], dataArray[1]))
        }
        // setNewData replaces whatever list the adapter held.
        adapter?.setNewData(list)

        vip_month_layout.setOnClickListener(this)
        vip_quarterly_layout.setOnClickListener(this)
        vip_year_layout.setOnClickListener(this)
        open_vip.setOnClickListener(this)
    }

    private fun registerWxApi() {
        // Built with the application context, so the API object does not hold a reference to this
        // activity.
        wxApi = LocalWXApi.createWXAPI(applicationContext, "YOUR_WX_APP_ID")
        wxApi?.registerApp("YOUR_WX_APP_ID")
    }

    private fun updateTypeSelection() {
        // Exactly one layout gets the selected background; for example, vipType 3 highlights only
        // the quarterly layout.
        vip_month_layout.setBackgroundResource(if (vipType == 1) {
            R.drawable.bg_vip_type_sel
        } else {
            R.drawable.bg_vip_type_nor
        })
        vip_quarterly_layout.setBackgroundResource(if (vipType == 3) {
            R.drawable.bg_vip_type_sel
        } else {
            R.drawable.bg_vip_type_nor
        })
        vip_year_layout.setBackgroundResource(if (vipType == 2) {
            R.drawable.bg_vip_type_sel
        } else {
            R.drawable.bg_vip_type_nor
        })
    }

    /**
     * Binds each row: the icon drawable is looked up by name in ShapeDrawables, and the text is
     * set to the label.
     */
    private class PrivilegeAdapter(layoutId: Int) : BaseQuickAdapter<VipPrivilege, BaseViewHolder>(layoutId) {

        override fun convert(helper: BaseViewHolder, item: VipPrivilege) {
            helper.setImageDrawable(R.id.iv_vip_privilege, ShapeDrawables.instance.getDrawableByName(item.privilegeIcon))
            helper.setText(R.id.tv_vip_privilege, item.privilegeName)
        }
    }

    /**
     * One parsed entry of the vip_privilege array: a drawable name and its display label.
     */
    data class VipPrivilege(val privilegeIcon: String, val privilegeName: String)

}
