/*
 * Lets the user create a new project or edit an existing one by choosing a name, memo and cover,
 * and saves it to the server and then to the local database. IntentFactory builds the launching
 * intent: PARAM_OP_TYPE is 0 for add, or 1 for edit together with the parcelable project. onCreate
 * reads the intent into editMode and mProject, sets up the toolbar, and then either fills the
 * views from the project or builds a fresh one. Saving sends mProject to the add or update
 * endpoint. On success it stores the returned project locally, posts a ProjectSyncEvent and closes
 * the screen.
 */
package com.belnerel.bk.page.project

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.bean.net.ProjectAddModifyResult
import com.belnerel.bk.bus.ProjectSyncEvent
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.dialog.CoverSelDialog
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.page.BaseActivity
import com.belnerel.bk.util.BookCoverPicker
import com.belnerel.bk.util.LoginNavigator
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.belnerel.bk.util.ToolbarHelper
import com.belnerel.bk.util.UuidGenerator
import com.belnerel.bk.view.ClearEditText
import com.shengyi.bk.R
import io.reactivex.functions.Consumer

class ProjectActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set once in parseIntent, it selects the toolbar title, the API call, the local write flag,
     * the toast text and the event code.
     */
    private var editMode = false

    /**
     * Created on the first cover tap and reused after that, so its initial selection is whatever
     * mProject.cover held at that first tap.
     */
    private var coverSelector: CoverSelDialog? = null

    /**
     * Assigned in onCreate, from the intent in edit mode or by initNewProject otherwise, before
     * any save or cover selection reads it.
     */
    private lateinit var mProject: Project

    companion object IntentFactory {
        fun createAddIntent(): Intent {
            return Intent(BkApp.appContext, ProjectActivity::class.java).apply {
                // Add intents carry no project, and parseIntent treats any value other than 1,
                // including its -1 default, as add mode.
                putExtra("PARAM_OP_TYPE", 0)
            }
        }

        fun createEditIntent(project: Project): Intent {
            return Intent(BkApp.appContext, ProjectActivity::class.java).apply {
                putExtra("PARAM_PROJECT", project)
                putExtra("PARAM_OP_TYPE", 1)
            }
        }
    }

    private fun saveProject() {
        val nameText = findViewById<EditText>(R.id.name)
        val projectName: String = nameText.text.toString()
        // The name is stored exactly as typed, while the memo below is trimmed before it is
        // stored.
        if (TextUtils.isEmpty(projectName)) {
            ToastUtils.showShort("请输入项目名称")
            return
        }
        mProject.projectName = projectName
        val memoText = findViewById<ClearEditText>(R.id.memo)
        val memo: String = memoText.text.toString().trim()
        mProject.memo = memo
        // The form values are copied into mProject before the connectivity check, so they stay on
        // it if the user saves again once online.
        if (!NetworkUtils.isConnected()) {
            showToast("请检查网络连接")
            return
        }
        // Edit mode calls updateProject and add mode calls addProject; both results are handled by
        // the same consumer.
        val observable = if (editMode) {
            BkApp.apiService
                .updateProject(mProject)
        } else {
            BkApp.apiService
                .addProject(mProject)
        }
        RxSchedulers.applyWorkerThreadSingle(observable)
            .`as`(bindAutoDispose())
            .subscribe(Consumer<ApiResult<ProjectAddModifyResult>> {
                if (!it.isResultOk()) {
                    showToast(it.desc)
                    return@Consumer
                }
                // A null data payload ends here with no message, and the screen stays open.
                it.data?.apply {
                    // When the server reports a name clash, nothing is written locally and the
                    // screen stays open so the user can rename the project.
                    if (this.hasSameNameProject) {
                        showToast("已存在同名项目")
                        return@Consumer
                    }
                    // Stores the project returned by the server, not mProject, and passes editMode
                    // through to the DAO.
                    BkDb.getInstance().projectDao()
                        .addModifyProject(project, editMode)
                    ToastUtils.showShort("${if (editMode) "修改" else "添加"}成功")
                    // Listeners receive code 1 for an edit and 0 for an add.
                    BkApp.eventBus.post(ProjectSyncEvent(this.project, if (editMode) 1 else 0))
                    finish()
                }
            }, {
                // Request errors only show a toast and a log entry, and the screen stays open for
                // another try.
                ToastUtils.showShort("${if (editMode) "修改" else "添加"}失败")
                LogUtils.e("addModify project failed->", it)
            })
    }

    private fun parseIntent(intent: Intent) {
        val opType = intent.getIntExtra("PARAM_OP_TYPE", -1)
        editMode = opType == 1
        if (editMode) {
            // In edit mode the project comes from the intent extra that createEditIntent sets.
            mProject = intent.getParcelableExtra<Project>("PARAM_PROJECT")
        }
    }

    private fun initNewProject() {
        val uuid = UuidGenerator.instance.newId()
        val userId = BkApp.currUserId
        val userExtra = BkApp.currUser.userExtra
        val groupId = userExtra.currGroupId
        val bookSetId = userExtra.currBookSetId
        val coverName = BookCoverPicker.instance.randomCoverName()
        // A new project gets a fresh id, an empty name and memo, a random cover, and the current
        // user's book set, group and user id; the other arguments start as zero, null or "".
        mProject =
            Project(
                uuid,
                "",
                0,
                coverName,
                null,
                0,
                bookSetId,
                groupId,
                userId,
                "",
                "",
                0,
                0
            )
        val cover = findViewById<ImageView>(R.id.cover)
        cover.setImageDrawable(ShapeDrawables.instance.getDrawableByName(mProject.cover))
    }

    private fun bindProjectToViews() {
        val name = findViewById<EditText>(R.id.name)
        name.setText(mProject.projectName)
        // Places the cursor at the end of the loaded name.
        findViewById<EditText>(R.id.name).setSelection(findViewById<EditText>(R.id.name).length())

        val memo = findViewById<ClearEditText>(R.id.memo)
        memo.setText(mProject.memo)
        val cover = findViewById<ImageView>(R.id.cover)
        cover.setImageDrawable(ShapeDrawables.instance.getDrawableByName(mProject.cover))
    }

    private fun initToolbar() {
        val toolbar = findViewById<RelativeLayout>(R.id.toolbar)
        setupToolbar(toolbar)
        // Relies on parseIntent having already set editMode.
        ToolbarHelper.instance.setTitle(if (editMode) "修改项目" else "添加项目")
        ToolbarHelper.instance.setSubTitle("保存")
        // Tapping the 保存 subtitle runs saveProject.
        ToolbarHelper.setSubTitleListener(object : ToolbarHelper.OnActionListener {
            override fun onAction() {
                saveProject()
            }
        })
        // 设置输入框最大长度
        val nameText = findViewById<EditText>(R.id.name)
        // Limits the name to 7 characters and the memo to 15.
        LoginNavigator.setMaxLength(nameText, 7)

        val signature = findViewById<ClearEditText>(R.id.memo)
        LoginNavigator.setMaxLength(signature, 15)

        findViewById<EditText>(R.id.name).requestFocus()

        // Only the cover tile, R.id.camera, is registered with this activity's onClick here.
        val save = findViewById<View>(R.id.camera)
        save.setOnClickListener(this)
    }

    private fun showCoverSelector() {
        if (coverSelector == null) {
            val name = mProject.cover
            coverSelector = CoverSelDialog(name)
                .apply {
                    setAnimEnabled(true)
                    setCoverListener(object : CoverSelDialog.OnCoverSelListener {
                        override fun onCoverSelected(coverName: String) {
                            val cover = findViewById<ImageView>(R.id.cover)
                            cover.setImageDrawable(
                                ShapeDrawables.instance.getDrawableByName(coverName)
                            )
                            mProject.cover = coverName
                        }
                    })
                }
        }
        coverSelector!!.show(supportFragmentManager, "CoverSelDialog")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.camera -> {
                showCoverSelector()
            }
            R.id.save -> {
                saveProject()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project)
        // Order matters: parseIntent must set editMode, and mProject when editing, before the
        // toolbar and views read them.
        parseIntent(intent)
        initToolbar()
        if (editMode) {
            bindProjectToViews()
        } else {
            initNewProject()
        }
    }
}
