/*
 * Sets, changes or removes the user's PIN, depending on the op type passed in. Every completed
 * entry reaches onComplete, which uses pinVerified and firstPin to tell which step it is on.
 * Setting asks for the PIN twice. Changing first checks the old PIN against currUser's digitalPwd,
 * then asks for the new one twice. Removing checks the old PIN once, then saves an empty PIN.
 * saveDigitalPwd writes the updated extra to the database off the main thread. On success it posts
 * DigitalPwdUpdateEvent and finishes.
 */
package com.belnerel.bk.page

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bus.DigitalPwdUpdateEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.view.pinLockView.IndicatorDots
import com.belnerel.bk.view.pinLockView.PinLockListener
import com.belnerel.bk.view.pinLockView.PinLockView
import com.shengyi.bk.R
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_pin_lock.*

class PinLockActivity : BaseActivity() {

	// Set once the old PIN matches in change mode. From then on, entries are taken as the new PIN.
	private var pinVerified: Boolean = false
	// 0: set a password, 1: change it, otherwise: remove it
	private var opType: Int = 0
	// New PIN awaiting confirmation. While it is empty, the next completed entry is a first entry
	// or a check of the old PIN.
	private var firstPin: String = ""

	companion object {
		/**
		 * op_type follows the values listed on opType.
		 */
		fun newIntent(op_type:Int): Intent {
			val intent = Intent(BkApp.appContext,PinLockActivity::class.java)
			intent.putExtra("PARAM_OP_TYPE", op_type)
			return intent
		}
	}

	private fun readIntent(intent: Intent) {
		// A missing extra means setting a new PIN.
		opType = intent.getIntExtra("PARAM_OP_TYPE", 0)
	}

	private fun setupPinLock() {
		StatusBarUtil.setColor(this, ContextCompat.getColor(this,R.color.white),0)
		StatusBarUtil.setLightMode(this)
		pin_lock_view.attachIndicatorDots(indicator_dots)
		pin_lock_view.setPinLockListener(object : PinLockListener {
			override fun onComplete(pin: String) {
				if (TextUtils.isEmpty(firstPin)) {
					when (opType) {
						0 -> {
							firstPin = pin
							title_hint.text = "再次输入密码"
							pin_lock_view.clear()
						}
						1 -> {
							if (!pinVerified) {
								if (TextUtils.equals(pin,BkApp.currUser.userExtra.digitalPwd)) {
									pinVerified = true
									title_hint.text = "输入新密码"
									pin_lock_view.clear()
								} else {
									pin_lock_view.clear()
									error_hint.text = "密码错误，请重试"
									error_hint.visibility = View.VISIBLE
								}
							} else {
								firstPin = pin
								pin_lock_view.clear()
								title_hint.text = "再次输入新密码"
							}
						}
						else -> {
							if (TextUtils.equals(pin,BkApp.currUser.userExtra.digitalPwd)) {
								// Removal stores an empty string as the PIN.
								saveDigitalPwd("")
							} else {
								pin_lock_view.clear()
								error_hint.text = "密码错误，请重试"
								error_hint.visibility = View.VISIBLE
							}
						}
					}

				} else {
					// Second entry. A match saves it. A mismatch goes back to the first-entry
					// step, and in change mode pinVerified stays true, so the old PIN is not asked
					// for again. Example: change mode, old 1234 matches, then 5678 and 5678 saves
					// "5678".
					if (TextUtils.equals(firstPin, pin)) {
						saveDigitalPwd(pin)
					} else {
						title_hint.text = "输入密码"
						error_hint.text = "两次输入不一致，请重试"
						error_hint.visibility = View.VISIBLE
						pin_lock_view.clear()
						firstPin = ""
					}
				}
			}

			override fun onEmpty() {

			}

			override fun onPinChange(pinLength: Int,intermediatePin: String) {
				// Hides the last error as soon as a new entry starts.
				if (pinLength>0) {
					error_hint.visibility = View.INVISIBLE
				}
			}
		})
		pin_lock_view.pinLength = 4
		indicator_dots.setIndicatorType(0)
	}

	@SuppressLint("AutoDispose", "CheckResult")
	private fun saveDigitalPwd(pwd: String) {
		// Changes the shared in-memory user extra before the write. The new value therefore stays
		// in memory even if the database update fails.
		val extra = BkApp.currUser.userExtra
		extra.digitalPwd = pwd
		RxSchedulers.applyWorkerThreadSingle(BkDb.instance.userExtraDao().updateUserExtra(extra)).subscribe({
			// The toast wording follows opType, matching the three branches of onComplete.
			showToast(when (opType) {
				          0 -> "密码设置成功"
				          1 -> "密码修改成功"
				          else -> "密码删除成功"
			          })
			BkApp.eventBus.post(DigitalPwdUpdateEvent())
			finish()
		},{
			showToast(when (opType) {
				          0 -> "密码设置失败"
				          1 -> "密码修改失败"
				          else -> "密码删除失败"
			          })
			LogUtils.e("savePinLockPwd failed->", it)
		})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pin_lock)

		readIntent(intent)
		setupPinLock()
	}
}
