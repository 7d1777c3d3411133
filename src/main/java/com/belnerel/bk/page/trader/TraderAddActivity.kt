/*
 * Builds a form screen that creates a new trader or edits an existing one, and can also delete it.
 * The launch intent sets the mode. onCreate then either copies the passed Trader or builds a fresh
 * one into the shared `trader` field. The form fields and three picker dialogs write straight into
 * `trader` and into its on-screen label. On save, visitor users store the record through the local
 * DAO. Everyone else sends it to the API and caches the server's copy in BkDb. Every successful
 * path posts a TraderEvent and closes the screen.
 */
package com.belnerel.bk.page.trader

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.shengyi.bk.R
import com.belnerel.bk.bus.TraderEvent
import com.belnerel.bk.util.Optional
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.util.DateUtils
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Trader
import com.belnerel.bk.dialog.DatePickerDialog
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.ClearEditText

import java.util.Calendar

class TraderAddActivity : BaseActivity(), View.OnClickListener {

  /**
   * Lateinit, so readIntent (edit) or initNewTrader (add) must assign it before any click handler
   * runs; dialog listeners and saveTrader mutate this same object in place.
   */
  private lateinit var trader: Trader
  /**
   * True only when PARAM_OP_TYPE is 1; it picks the toolbar title, the delete action, the
   * update-or-add API call and the event code (1 or 0).
   */
  private var editMode: Boolean = false
  /**
   * Each dialog is built on first open and kept, so its check marks and listeners survive later
   * opens.
   */
  private var genderDialog: Dialog? = null
  private var datePickerDialog: DatePickerDialog? = null
  private var traderTypeDialog: Dialog? = null

  companion object {

    /**
     * Op type 0 means add; the trader type becomes both the new record's type and its initial
     * label.
     */
    fun newAddIntent(traderType: Int): Intent {
      val intent = Intent(BkApp.appContext, TraderAddActivity::class.java)
      intent.putExtra("PARAM_OP_TYPE", 0)
      intent.putExtra("PARAM_TRADER_TYPE", traderType)
      return intent
    }

    /**
     * Op type 1 means edit; the whole Trader travels as a Parcelable extra and is edited in place.
     */
    fun newEditIntent(trader: Trader): Intent {
      val intent = Intent(BkApp.appContext, TraderAddActivity::class.java)
      intent.putExtra("PARAM_TRADER", trader)
      intent.putExtra("PARAM_OP_TYPE", 1)
      return intent
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_trader_add)

    val intent = intent
    // Must come before initToolbar and the fill/init branch, since both read editMode and the
    // branch needs `trader` set.
    readIntent(intent)
    initToolbar()
    if (editMode) {
      fillTraderFields()
    } else {
      initNewTrader()
    }
  }

  private fun readIntent(intent: Intent) {
    // A missing extra gives -1, which is not 1, so any intent without an op type opens in add
    // mode.
    val opType = intent.getIntExtra("PARAM_OP_TYPE", -1)
    editMode = opType == 1
    if (editMode) {
      trader = intent.getParcelableExtra("PARAM_TRADER")
    }
  }

  private fun initNewTrader() {
    // Defaults to 1, the same code the type dialog assigns for its supplier_layout option.
    val traderType = intent.getIntExtra("PARAM_TRADER_TYPE", 1)
    // Gender -1 marks "not chosen" and later renders as an empty label; the id is generated on the
    // device before any save.
    trader = Trader(
      traderId = UuidGenerator.newId(),
      gender = -1,
      traderType = traderType,
      userId = BkApp.currUserId,
      groupId = BkApp.currGroupId
    )

    // Only codes 0 and 1 have their own labels; every other code, including the 2 the type dialog
    // uses, gets the third label.
    findViewById<TextView>(R.id.trader_type).text = when (traderType) {
      0 -> "客户"
      1 -> "供应商"
      else -> "其他"
    }
  }

  private fun fillTraderFields() {
    findViewById<ClearEditText>(R.id.name).setText(trader.name)
    // Moves the cursor to the end of the prefilled name so typing appends.
    findViewById<ClearEditText>(R.id.name).setSelection(findViewById<ClearEditText>(R.id.name).length())
    findViewById<TextView>(R.id.trader_type).text = when (trader.traderType) {
      0 -> "客户"
      1 -> "供应商"
      else -> "其他"
    }
    // -1 shows blank, 0 the first label, and any other value the second; the gender dialog only
    // ever writes 0 or 1.
    findViewById<TextView>(R.id.gender).text = when (trader.gender) {
      -1 -> ""
      0 -> "男"
      else -> "女"
    }
    findViewById<ClearEditText>(R.id.phone).setText(trader.phone)
    findViewById<ClearEditText>(R.id.weixin).setText(trader.weiXin)
    findViewById<TextView>(R.id.birthday).text = trader.birthday
  }

  private fun initToolbar() {
    setupToolbar(findViewById<RelativeLayout>(R.id.toolbar))
    // In edit mode the toolbar subtitle becomes a delete button that goes through a confirm dialog
    // first.
    ToolbarHelper.setTitle(if (editMode) "编辑交易方" else "添加交易方")
    if (editMode) {
      ToolbarHelper.setSubTitle("删除")
      ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
        override fun onAction() {
          showDeleteConfirm()
        }
      })
    }
    findViewById<ClearEditText>(R.id.name).requestFocus()
    findViewById<RelativeLayout>(R.id.trader_type_layout).setOnClickListener(this)
    findViewById<RelativeLayout>(R.id.gender_layout).setOnClickListener(this)
    findViewById<RelativeLayout>(R.id.birthday_layout).setOnClickListener(this)
    findViewById<TextView>(R.id.save).setOnClickListener(this)
  }

  private fun showBirthdayPicker() {
    if (datePickerDialog == null) {
      // The first build presets January 1, 1990; month numbers are zero-based, like
      // Calendar.MONTH.
      datePickerDialog = DatePickerDialog().apply {
        setAnimEnabled(true)
        setDateListener(object : DatePickerDialog.OnDateSelListener {
          override fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
            // Starts from today and overwrites only year, month and day; for example, a pick of
            // (1995, 4, 20) becomes May 20, 1995 before formatting.
            val c = DateUtils.getTodayCalendar()
            c.set(year, month, dayOfMonth)
            val birthdayStr = DateUtils.formatDate(c.time)
            findViewById<TextView>(R.id.birthday).text = birthdayStr
            trader.birthday = birthdayStr
          }
        })
        setDate(1990, 0, 1)
      }
    }
    // preselect the stored birthday, if any
    if (!TextUtils.isEmpty(trader.birthday)) {
      // The birthday is stored as a formatted string, so it is parsed back and split into
      // zero-based Calendar fields to preselect it on every open.
      val birthdayDate = DateUtils.parseDate(trader.birthday!!)
      val c = DateUtils.getTodayCalendar()
      c.time = birthdayDate
      datePickerDialog?.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
    }
    datePickerDialog?.show(supportFragmentManager, "DatePickerDialog")
  }

  private fun showDeleteConfirm() {
    AlertDialog.Builder(this)
      .setTitle("温馨提示")
      .setMessage("该交易方信息将被删除，相关交易记录会保留，确定删除吗？")
      .setPositiveButton("删除") { dialog, _ ->
        dialog.dismiss()
        // Deletion runs only after the user confirms; cancelling leaves the record untouched.
        deleteTrader()
      }
      .setNegativeButton("取消", null)
      .show()
  }

  private fun showGenderDialog() {
    if (genderDialog == null) {
      genderDialog = Dialog(this, R.style.dialog1)
      genderDialog?.setContentView(R.layout.dialog_gender_sel)

      val wm = this.windowManager
      val d = wm.defaultDisplay
      val dialogWindow = genderDialog?.window
      if (dialogWindow != null) {
        val lp = dialogWindow.attributes
        // The dialog is 80% of the display width; on a 1080px-wide display that is 864px.
        lp.width = (d.width * 0.8).toInt()
        dialogWindow.attributes = lp
      }

      // Each option writes the gender code into `trader`, updates the form label, moves the check
      // mark and closes the dialog.
      genderDialog?.findViewById<FrameLayout>(R.id.man_layout)!!.setOnClickListener {
        findViewById<TextView>(R.id.gender).text = "男"
        trader.gender = 0
        genderDialog?.findViewById<ImageView>(R.id.man_sel)!!.visibility = View.VISIBLE
        genderDialog?.findViewById<ImageView>(R.id.women_sel)!!.visibility = View.INVISIBLE
        genderDialog?.dismiss()
      }
      genderDialog?.findViewById<FrameLayout>(R.id.women_layout)!!.setOnClickListener {
        findViewById<TextView>(R.id.gender).text = "女"
        trader.gender = 1
        genderDialog?.findViewById<ImageView>(R.id.man_sel)!!.visibility = View.INVISIBLE
        genderDialog?.findViewById<ImageView>(R.id.women_sel)!!.visibility = View.VISIBLE
        genderDialog?.dismiss()
      }
    }
    genderDialog?.show()
  }

  private fun showTraderTypeDialog() {
    if (traderTypeDialog == null) {
      traderTypeDialog = Dialog(this, R.style.dialog1)
      traderTypeDialog?.setContentView(R.layout.dialog_trader_type_sel)

      val wm = this.windowManager
      val d = wm.defaultDisplay
      val dialogWindow = traderTypeDialog?.window
      if (dialogWindow != null) {
        val lp = dialogWindow.attributes
        lp.width = (d.width * 0.8).toInt()
        dialogWindow.attributes = lp
      }

      // Check marks are seeded from traderType only when the dialog is first built; after that,
      // only the click handlers change them.
      val selectedTraderType = trader.traderType
      traderTypeDialog?.findViewById<ImageView>(R.id.supplier_sel)!!.visibility = if (selectedTraderType == 1) View.VISIBLE else View.INVISIBLE
      traderTypeDialog?.findViewById<ImageView>(R.id.customer_sel)!!.visibility = if (selectedTraderType == 0) View.VISIBLE else View.INVISIBLE
      traderTypeDialog?.findViewById<ImageView>(R.id.other_sel)!!.visibility = if (selectedTraderType == 2) View.VISIBLE else View.INVISIBLE

      traderTypeDialog?.findViewById<FrameLayout>(R.id.supplier_layout)!!.setOnClickListener {
        findViewById<TextView>(R.id.trader_type).text = "供应商"
        trader.traderType = 1
        traderTypeDialog?.findViewById<ImageView>(R.id.supplier_sel)!!.visibility = View.VISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.customer_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.other_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.dismiss()
      }
      traderTypeDialog?.findViewById<FrameLayout>(R.id.customer_layout)!!.setOnClickListener {
        findViewById<TextView>(R.id.trader_type).text = "客户"
        trader.traderType = 0
        traderTypeDialog?.findViewById<ImageView>(R.id.supplier_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.customer_sel)!!.visibility = View.VISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.other_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.dismiss()
      }
      traderTypeDialog?.findViewById<FrameLayout>(R.id.other_layout)!!.setOnClickListener {
        findViewById<TextView>(R.id.trader_type).text = "其他"
        trader.traderType = 2
        traderTypeDialog?.findViewById<ImageView>(R.id.supplier_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.customer_sel)!!.visibility = View.INVISIBLE
        traderTypeDialog?.findViewById<ImageView>(R.id.other_sel)!!.visibility = View.VISIBLE
        traderTypeDialog?.dismiss()
      }
    }
    traderTypeDialog?.show()
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.save -> {
        saveTrader()
      }
      R.id.gender_layout -> {
        showGenderDialog()
      }
      R.id.birthday_layout -> {
        showBirthdayPicker()
      }
      R.id.trader_type_layout -> {
        showTraderTypeDialog()
      }
    }
  }

  private fun saveTrader() {
    // strips spaces and control characters at both ends
    val name = findViewById<ClearEditText>(R.id.name).text.toString().trim { it <= ' ' }
    // The name is the only required field; phone and weiXin are stored exactly as typed, even when
    // empty.
    if (TextUtils.isEmpty(name)) {
      showToast("姓名不能为空哦")
      return
    }
    trader.name = name
    trader.phone = findViewById<ClearEditText>(R.id.phone).text.toString()
    trader.weiXin = findViewById<ClearEditText>(R.id.weixin).text.toString()
    // Visitor users skip the network entirely and save through the local DAO.
    if (BkApp.currUser.userIsVisitor()) {
      addVisitorTrader()
    } else {
      submitTrader()
    }
  }

  private fun submitTrader() {
    // With no connection nothing is sent or stored, and the form stays open.
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    val traderOb = if (editMode) {
      BkApp.apiService.updateTrader(trader)
    } else {
      BkApp.apiService.addTrader(trader)
    }
    // Turns the response into an Optional. An OK response with data is cached and returned; an OK
    // response without data returns empty. Any other response shows its desc and returns empty.
    val singleResult = traderOb.map<Optional<Trader>> {
      if (it.isResultOk()) {
        if (it.data == null) {
          return@map Optional.empty<Trader>()
        } else {
          // The DAO also receives editMode along with the server's copy of the trader.
          BkDb.getInstance().traderDao().addModifyTrader(it.data, editMode)
          return@map Optional.of(it.data)
        }
      }
      showToast(it.desc)
      return@map Optional.empty<Trader>()
    }
    // An empty Optional does nothing here, so the screen stays open; a thrown error from the API
    // or DB shows the failure toast and logs it.
    RxSchedulers.applyWorkerThreadSingle(singleResult)
      .`as`(bindAutoDispose())
      .subscribe({
        if (it.isPresent()) {
          showToast(if (editMode) "修改成功" else "添加成功")
          // Event codes seen in this class: 0 after add, 1 after edit, 2 after delete.
          BkApp.eventBus.post(TraderEvent(it.get(), if (editMode) 1 else 0))
          finish()
        }
      }, {
        showToast(if (editMode) "修改失败" else "添加失败")
        LogUtils.e("addModifyTrader failed->", it)
      })
  }

  private fun deleteTrader() {
    if (!NetworkUtils.isConnected()) {
      showToast("请检查网络连接")
      return
    }
    // The whole trader is sent; the local row is removed only when the server reports OK and
    // returns data.
    val singleResult = BkApp.apiService.deleteTrader(trader)
        .map<Optional<Trader>> {
          if (it.isResultOk()) {
            if (it.data == null) {
              return@map Optional.empty<Trader>()
            } else {
              BkDb.getInstance().traderDao().deleteTrader(it.data)
              return@map Optional.of(it.data)
            }
          }
          showToast(it.desc)
          return@map Optional.empty<Trader>()
        }
    RxSchedulers.applyWorkerThreadSingle(singleResult)
    .`as`(bindAutoDispose())
        .subscribe({
          if (it.isPresent()) {
            showToast("删除成功")
            BkApp.eventBus.post(TraderEvent(it.get(), 2))
            finish()
          }
        }, {
          showToast("删除失败")
          LogUtils.e("deleteTrader failed->", it)
        })
  }

  private fun addVisitorTrader() {
    // The DAO returns a Single that emits the stored trader, which becomes the event payload; the
    // event code still follows editMode.
    RxSchedulers.applyWorkerThreadSingle(BkDb.getInstance().traderDao().addVisitorUserTrader(trader))
      .`as`(bindAutoDispose())
      .subscribe({
        showToast("添加成功")
        BkApp.eventBus.post(TraderEvent(it, if (editMode) 1 else 0))
        finish()
      }, {
        showToast("添加失败")
        LogUtils.e("addVisitorUserTrader failed->", it)
      })
  }
}
