/*
 * Shows the device's contacts in a list and returns the one the user taps to the calling screen as
 * the activity result. `onCreate` builds the views and adapter first, then loads contacts off the
 * main thread and hands the list to the adapter. A tap on a contact row puts its `ContactInfo`
 * under `PARAM_CONTACT`, sets `RESULT_OK` and finishes. The letter slide bar scrolls the list to
 * the adapter's position for the chosen letter.
 */
package com.belnerel.bk.page.trader

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.adapter.ContactListAdapter
import com.belnerel.bk.bean.db.ContactInfoData
import com.belnerel.bk.bean.db.ContactInfo
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.view.LetterSlideBar
import com.shengyi.bk.R
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_contact_info.toolbar
import com.belnerel.bk.util.ContactHelper
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ToolbarHelper

class ContactInfoActivity : BaseActivity() {
  private lateinit var mAdapter: ContactListAdapter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_contact_info)
    // `initViews` must run before `loadContacts`, because the load callback uses the lateinit
    // `mAdapter`, which would throw if it were not yet set.
    initViews()
    loadContacts()
  }

  private fun initViews() {
    setupToolbar(toolbar)
    ToolbarHelper.setTitle("选择联系人")
    // Moves the toolbar content down by the status bar height.
    toolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
    val contactList = findViewById<RecyclerView>(R.id.contact_list)
    val layoutManager = LinearLayoutManager(this)
    contactList.layoutManager = layoutManager
    contactList.setHasFixedSize(true)
    // The adapter starts empty, so the empty view shows until `setContactList` fills it.
    mAdapter = ContactListAdapter(arrayListOf())
    contactList.adapter = mAdapter
    mAdapter.setEmptyView(R.layout.view_list_empty, contactList)
    mAdapter.setOnItemClickListener { adapter, _, position ->
      val data = adapter.getItem(position) as ContactInfoData?
      if (data == null) {
        return@setOnItemClickListener
      }
      // item type 0 is a letter header, not a contact
      if (data.itemType == 0) {
        return@setOnItemClickListener
      }
      val intent = Intent()
      // Callers read the picked contact from this extra by the `PARAM_CONTACT` key.
      intent.putExtra(PARAM_CONTACT, data.contactInfo)
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
    findViewById<LetterSlideBar>(R.id.slide_bar).setOnTouchLetterListener(object : LetterSlideBar.OnLetterTouchListener {
      override fun onLetterSelected(s: String) {
        // An offset of 0 puts the letter's first row at the top of the list.
        layoutManager.scrollToPositionWithOffset(mAdapter.findPositionByLetter(s), 0)
      }
    })
  }

  private fun loadContacts() {
    // Any exception thrown while reading inside `Single.create` reaches the error handler below,
    // not the caller.
    val single = Single.create<List<ContactInfo>> { emitter ->
      emitter.onSuccess(ContactHelper.getContactInfo(this))
    }
    RxSchedulers.applyWorkerThreadSingle(single)
      .`as`(bindAutoDispose())
      .subscribe({ contactList ->
        mAdapter.setContactList(contactList)
      }, {
        // On failure the list stays empty.
        showToast("读取联系人失败")
        LogUtils.e("loadContacts failed->", it)
      })
  }

  companion object {
    const val PARAM_CONTACT = "PARAM_CONTACT"
  }
}
