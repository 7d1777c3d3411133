/*
 * Drives a drag-sortable project list with one highlighted project. The selection is tracked both
 * as an index and as the Project itself. The index drives drawing, and the project lets the index
 * be found again by projectId after rows move. A drag move sets orderChanged, and drag end then
 * calls saveOrder. saveOrder renumbers orderNum by list position, sends the list to the server,
 * and stores the server's returned list through the project DAO when the result is ok. The add,
 * update, remove and set methods edit mData directly and send the matching notify call.
 */
package com.belnerel.bk.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.belnerel.bk.BkApp
import com.belnerel.bk.db.BkDb
import com.belnerel.bk.db.table.Project
import com.belnerel.bk.db.table.UserExtra
import com.belnerel.bk.net.ApiResult
import com.belnerel.bk.util.RxSchedulers
import com.belnerel.bk.util.ShapeDrawables
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.shengyi.bk.R
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class ProjectAdapter(layoutId: Int) : BaseItemDraggableAdapter<Project, BaseViewHolder>(layoutId, null) {
    /**
     * Highlighted row index, or -1 for none. convert compares it with each holder's adapter
     * position, so every change to mData has to keep it aligned.
     */
    private var selectedPosition = -1
    private var selectedProject: Project? = null
    /**
     * Set by any drag move inside the bounds and never cleared in this class. Once true, every
     * later drag end uploads the order again.
     */
    private var orderChanged = false

    init {
        setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // Enlarges the dragged row by 5% while it is held; onItemDragEnd restores the
                // scale to 1.0.
                viewHolder.itemView.scaleX = 1.05f
                viewHolder.itemView.scaleY = 1.05f
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
                // A move whose target lies beyond mData.size is not counted as an order change.
                if (to > mData.size) {
                    return
                }
                orderChanged = true
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.scaleX = 1.0f
                viewHolder.itemView.scaleY = 1.0f

                val data = data
                // Rows may have moved, so the selected index is found again by projectId. If no
                // match is found, the old index stays.
                if (selectedProject != null) {
                    val projectId = selectedProject!!.projectId
                    for (i in data.indices) {
                        if (data[i].projectId == projectId) {
                            selectedPosition = i
                            break
                        }
                    }
                }

                // Called on every drag end, but it only uploads after a move has been recorded.
                saveOrder()
            }
        })
    }

    @SuppressLint("CheckResult")
    fun saveOrder() {
        // Renumbers orderNum to each item's current index (0, 1, 2 …) before the whole list is
        // sent. The server therefore receives the on-screen order.
        if (orderChanged) {
            var pos = 0

            for (data in mData) {
                data.orderNum = pos
                pos++
            }

            // The mapper throws when the result isn't ok, so the error consumer runs instead
            // after ToastUtils.showShort gets result.desc.
            RxSchedulers.applyWorkerThreadSingle(BkApp.apiService.updateProjectOrder(mData)
                    .map(SaveOrderMapper))
                    .subscribe(SaveOrderSuccessConsumer, SaveOrderErrorConsumer)
        }
    }

    /**
     * Swaps in the entry with the same projectId at the same index and redraws only that row. An
     * unknown project is ignored, and selectedPosition is left as it is.
     */
    fun updateProject(project: Project) {
        val count = mData.size
        var pos = -1
        for (i in 0 until count) {
            if (mData[i].projectId == project.projectId) {
                pos = i
                break
            }
        }

        if (pos < 0) {
            return
        }

        mData.removeAt(pos)
        mData.add(pos, project)
        notifyItemChanged(pos)
    }

    /**
     * Appends at the end, so existing indices, including selectedPosition, do not shift.
     */
    fun addProject(project: Project) {
        mData.add(project)
        notifyItemInserted(mData.size - 1)
    }

    /**
     * Removes by projectId and keeps the selected index aligned. With selection at 3, removing
     * index 1 moves it to 2, removing 3 clears it and removing 5 leaves it at 3.
     */
    fun removeProject(project: Project) {
        val count = mData.size
        var pos = -1
        for (i in 0 until count) {
            if (mData[i].projectId == project.projectId) {
                pos = i
                break
            }
        }

        if (pos < 0) {
            return
        }

        mData.removeAt(pos)
        if (pos == selectedPosition) {
            selectedPosition = -1
            selectedProject = null
        } else if (pos < selectedPosition) {
            selectedPosition--
        }
        notifyItemRemoved(pos)
    }

    fun selectProject(project: Project) {
        this.selectedProject = project

        // indexOf uses equals. A project not in mData gives -1, so no row is marked even though
        // selectedProject is set.
        selectedPosition = mData.indexOf(project)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPosition = -1
        selectedProject = null
        notifyDataSetChanged()
    }

    /**
     * isAdd appends; otherwise the list is replaced. When currType is 2, the user's current
     * project becomes the selection; a replaced list keeps no earlier selection.
     */
    fun setProjects(projects: List<Project>, isAdd: Boolean) {
        val originalCount = mData.size
        if (!isAdd) {
            mData.clear()
            selectedPosition = -1
            selectedProject = null
        }
        mData.addAll(projects)
        // The projectId scan covers the whole list and not only the appended part. If no id
        // matches, an append keeps the earlier selection.
        if (BkApp.currUser.userExtra.currType == UserExtra.CURR_TYPE_PROJECT) {
            val currProjectId = BkApp.currUser.userExtra.currProjectId
            for (i in mData.indices) {
                if (mData[i].projectId == currProjectId) {
                    selectedPosition = i
                    selectedProject = mData[i]
                    break
                }
            }
        }
        if (isAdd) {
            // Only the new range is announced, starting at the old size; e.g. 4 existing items
            // plus 3 new ones gives an insert at 4 with a count of 3.
            notifyItemRangeInserted(originalCount, projects.size)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun convert(helper: BaseViewHolder, p: Project) {
        // The mark depends on the holder's position, not on the project, so it is correct only
        // while selectedPosition matches mData.
        val pos = helper.adapterPosition

        helper.setText(R.id.project_name, p.projectName)
        helper.setText(R.id.project_memo, p.memo)

        val projectMarkView = helper.getView<ImageView>(R.id.project_mark)
        projectMarkView.setImageResource(if (selectedPosition == pos) R.drawable.bg_card_book_mark_sel else R.drawable.bg_card_book_mark_nor)

        val projectFreezeView = helper.getView<View>(R.id.project_status)
        // The status view is visible only when projectState is 1.
        projectFreezeView.visibility = if (p.projectState == 1) View.VISIBLE else View.GONE

        helper.setImageDrawable(R.id.project_cover, ShapeDrawables.getDrawableByName(p.cover))

        val memoView = helper.getView<View>(R.id.project_memo)
        memoView.visibility = if (TextUtils.isEmpty(p.memo)) View.GONE else View.VISIBLE
    }

    /**
     * Maps the API result to Unit. An ok result writes the server's returned list through
     * projectDao().saveOrder, and the Single then reaches SaveOrderSuccessConsumer; a result that
     * is not ok ends in the error path described above.
     */
    private object SaveOrderMapper : Function<ApiResult<List<Project>>, Unit> {

        private fun saveOrderResult(result: ApiResult<List<Project>>) {
            if (result.isResultOk()) {
                val data = result.data
                BkDb.getInstance().projectDao().saveOrder(data)
            } else {
                ToastUtils.showShort(result.desc)
                throw RuntimeException(result.desc)
            }
        }

        override fun apply(result: ApiResult<List<Project>>) {
            saveOrderResult(result)
        }
    }

    /**
     * Runs only after the mapper has finished without throwing, and shows a success toast plus a
     * debug log.
     */
    private object SaveOrderSuccessConsumer : Consumer<Unit> {
        override fun accept(o: Unit) {
            ToastUtils.showShort("保存顺序成功")
            LogUtils.d("saveOrder ok")
        }
    }

    /**
     * Receives the mapper's RuntimeException as well as any request failure, so a server rejection
     * shows two toasts: the server's desc, then this one.
     */
    private object SaveOrderErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtils.showShort("保存顺序失败")
            LogUtils.e("saveOrder failed!", throwable)
        }
    }
}
