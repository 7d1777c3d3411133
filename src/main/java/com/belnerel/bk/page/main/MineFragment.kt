/*
 * Shows the current user's profile summary on the "mine" tab and sends taps on its menu rows to
 * other screens or dialogs. initView wires every row to the single onClick. lazyLoad fills the
 * header once through bindUserInfo, and afterViewCreated runs bindUserInfo again whenever a
 * SyncDataEvent arrives on the app event bus, so the header follows BkApp.currUser after a sync.
 * The VIP, data export and recycle bin rows send visitors to login instead of opening their page.
 */
package com.belnerel.bk.page.main

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.SyncDataEvent
import com.belnerel.bk.page.AboutUsActivity
import com.belnerel.bk.page.DataExportActivity
import com.belnerel.bk.page.LazyFragment
import com.belnerel.bk.page.RecyclerBinActivity
import com.belnerel.bk.page.SetupActivity
import com.belnerel.bk.page.UserCenterActivity
import com.belnerel.bk.page.remind.RemindListActivity
import com.belnerel.bk.page.trader.TraderActivity
import com.belnerel.bk.page.vip.VipActivity
import com.shengyi.bk.R
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.util.LoginNavigator
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer

/**
 * 我的
 */
class MineFragment : LazyFragment(), View.OnClickListener {
    override fun getLayoutRes() = R.layout.fragment_mine

    @SuppressLint("SetTextI18n")
    private fun bindUserInfo() {
        // Everything is read from the shared BkApp.currUser, so calling this again after a sync
        // shows the new values.
        val userInfo = BkApp.currUser

        val userImage = getLayoutView().findViewById<CircleImageView>(R.id.user_image)
        // The request is tied to this fragment, and the placeholder avatar shows while the icon
        // loads.
        Glide.with(this).load(userInfo.icon)
                .placeholder(R.drawable.ic_touxiang)
                .into(userImage)

        val userName = getLayoutView().findViewById<TextView>(R.id.user_name)
        // TextUtils.isEmpty covers both null and "", so either one shows the fixed default name.
        userName.text = if (TextUtils.isEmpty(userInfo.nickname)) "呱呱小王子" else userInfo.nickname

        val vipState = getLayoutView().findViewById<TextView>(R.id.vip_state)
        vipState.text = if (BkApp.currUser.isUserVip()) "已开通" else "未开通"

        val accCalendar = DateUtils.instance.getTodayCalendar().time

        val accTime = BkApp.currUser.addTime
        // Only the first ten characters of addTime are parsed as the date, so any time-of-day part
        // after them is ignored.
        val addTime = DateUtils.instance.parseDate(accTime.substring(0, 10))
        // 计算记账的天数
        val days = DateUtils.instance.daysBetween(accCalendar, addTime)
        // Adds one so the starting day counts as day one: a difference of 0 shows 第1天, and 29
        // shows 第30天.
        val trueDays = days + 1

        val bkDays = getLayoutView().findViewById<TextView>(R.id.bk_days)
        bkDays.text = "您记账的第${trueDays}天"
    }


    /**
     * 意见反馈
     */
    private fun showFeedbackDialog() {
        // The dialog is built again on every tap, and its button opens the about page before
        // dismissing it.
        val vipFeedbackDialog = LoginNavigator.createDialog(requireActivity(), layoutId = R.layout.dialog_feedback_vip)
        val knowAndPraise = vipFeedbackDialog.findViewById<TextView>(R.id.know_and_praise)
        knowAndPraise.setOnClickListener {
            startActivity(Intent(requireContext(), AboutUsActivity::class.java))
            vipFeedbackDialog.dismiss()
        }
        vipFeedbackDialog.show()
    }

    /**
     * 点赞
     */
    private fun showPraiseDialog() {
        val vipPraiseDialog = LoginNavigator.createDialog(requireActivity(), layoutId = R.layout.dialog_receive_vip)
        val knowAndPraise = vipPraiseDialog.findViewById<TextView>(R.id.know_and_praise)
        knowAndPraise.setOnClickListener {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse("market://details?id=com.shengyi.bk")
            startActivity(intent)
            vipPraiseDialog.dismiss()
        }
        vipPraiseDialog.show()
    }

    @SuppressLint("CheckResult")
    override fun afterViewCreated() {
        // Only SyncDataEvent triggers a refresh; any other event posted on the shared bus passes
        // through with no effect.
        BkApp.eventBus
                .observe().`as`(bindLifecycle()).subscribe(Consumer<Any> {
                    if (it is SyncDataEvent) {
                        bindUserInfo()
                    }
                })
    }

    override fun initView(rootView: View) {
        val toolbar = rootView.findViewById<RelativeLayout>(R.id.toolbar)
        // Moves the toolbar content down by the status bar height.
        toolbar.setPadding(0, com.blankj.utilcode.util.BarUtils.getStatusBarHeight(), 0, 0)

        // Every row registered here goes to onClick below, which picks the action by view id.
        rootView.findViewById<RelativeLayout>(R.id.user_msg).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.vip_layout).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.trader_layout).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.remind_layout).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.recycle_bin_layout).setOnClickListener(this)
        rootView.findViewById<LinearLayout>(R.id.data_export_layout).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.praise_layout).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.feedback_layout).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.about_us_layout).setOnClickListener(this)
        rootView.findViewById<RelativeLayout>(R.id.help_layout).setOnClickListener(this)
        val setup = rootView.findViewById<TextView>(R.id.setup)
        setup.setOnClickListener(this)
    }

    override fun lazyLoad() {
        // The header is first filled on the lazy load, not in initView.
        bindUserInfo()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.setup -> {
                // 跳转设置页面
                startActivity(Intent(activity, SetupActivity::class.java))
            }
            R.id.about_us_layout -> {
                startActivity(Intent(requireContext(), AboutUsActivity::class.java))
            }
            R.id.feedback_layout -> {
                showFeedbackDialog()
            }
            R.id.praise_layout -> {
                showPraiseDialog()
            }
            R.id.vip_layout -> {
                // A visitor is sent to login and the VIP page does not open; the same check guards
                // data export and the recycle bin.
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(requireActivity())
                    return
                }
                startActivity(Intent(activity, VipActivity::class.java))
            }
            R.id.trader_layout -> {
                // The intent comes from the target activity's own factory, called with false and
                // null.
                startActivity(TraderActivity.createIntent(false, null))
            }
            R.id.data_export_layout -> {
                // 跳转数据导出页面
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(requireActivity())
                    return
                }
                startActivity(Intent(activity, DataExportActivity::class.java))
            }
            R.id.user_msg -> {
                startActivity(Intent(activity, UserCenterActivity::class.java))
            }
            R.id.remind_layout -> {
                startActivity(Intent(activity, RemindListActivity::class.java))
            }
            R.id.recycle_bin_layout -> {
                if (BkApp.currUser.userIsVisitor()) {
                    LoginNavigator.toLogin(requireActivity())
                    return
                }
                startActivity(Intent(activity, RecyclerBinActivity::class.java))
            }
        }
    }
}
